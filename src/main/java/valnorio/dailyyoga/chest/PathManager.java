/*
 * Maps a locale tag to a language audio pack: its download URL, its name and the folder on
 * external storage that holds its audio. The constructor fills the fields in order, because each
 * step uses the one before.
 */
package valnorio.dailyyoga.chest;

import android.os.Environment;
import android.util.Log;

public class PathManager {
	
	String HttpURL = "";
	String MusicPath = "";
	String FileName = null;
	String FilePath = "";

	PathManager(String Languagetag){
		HttpURL = getnetMusicUrl(Languagetag);
		FileName = getFileName(HttpURL);
		FilePath = Environment.getExternalStorageDirectory()+"/yogabackLanguage/";
		MusicPath  = getMusicPath();
	}
	
	public String getMusicPath () {
	 MusicPath = FilePath + FileName + "/";
		return MusicPath;
	}
	
	public String  getnetMusicUrl(String Languagetag){
		Log.v("net", Languagetag+"");  
		// Only zh, ko and ja match, so any other tag keeps HttpURL empty. A tag shorter than two
		// characters makes substring throw.
		if(Languagetag.substring(0,2).equals("zh")){
			HttpURL = "https://downloads.example/download/DailyYogaBack/CH-language.zip";
			}else if(Languagetag.substring(0,2).equals("ko")){
			HttpURL = "https://s3.amazonaws.com/DailyYogaforBackAudios/KO-language.zip";
			}else if(Languagetag.substring(0,2).equals("ja")){
			HttpURL = "https://s3.amazonaws.com/DailyYogaforBackAudios/JA-language.zip";
			}
		return HttpURL;
	}
	
	public static String getFileName(String Url){
		String FileName = null;
		Log.v("net", Url+"-----");  
		// An unmatched tag returns the field's "" literal, which this check rejects, so FileName
		// stays null and MusicPath ends in "null/".
		if(Url!=""&&Url!=null){
			int n  = Url.lastIndexOf("/");
			int m   = Url.lastIndexOf(".");
			// Example: ".../KO-language.zip" takes the text between the last slash and the last
			// dot, giving "KO-language".
			FileName  = Url.substring(n+1,m);
		}
		return FileName;
	}

}
