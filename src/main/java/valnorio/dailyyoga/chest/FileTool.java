/*
 * Static helpers that find and load the app's content. Most readers use either the APK's assets
 * under "My Yoga" or the same tree on external storage, and dirIsSdcard picks which one. The
 * static context must be set before getBitmap, getIconBitmap, or getActManagerPathName with
 * dirIsSdcard false, is called. copyAssetsTosdcard copies the asset tree to storage and reports
 * each file's size to a Handler, while getAssetsSize adds up the sizes of the same tree. The audio
 * path helpers rebuild MUSIC_ROOT_PATH from the current locale through PathManager.
 */
package valnorio.dailyyoga.chest;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import junit.framework.Assert;

public class FileTool {

	public static final String filesystem = "My Yoga";
	public static final String ACT_ASSETS_ROOT_PATH = "My Yoga/actions/";
	public static final String ACT_L_SDCARD_PATH = "/sdcard/My Yoga/classes/default/";
	public static String MUSIC_ROOT_PATH = "/sdcard/mm/myyoga_Music/musics/";
	public static final String CLASS_MANAGER_PATH = "/sdcard/My Yoga/classmanager/classesmanager.xml";
	public static final String SESSION_DOWNLOAD_PATH = "/sdcard/My Yoga/classmanager";
	public static final String SESSION_DOWNLOAD_PATH_FILE = "/sdcard/My Yoga/classmanager/download_manager.xml";
	public static final String SESSION_DOWNLOAD_PATH_ZIP_FILE = "/sdcard/My Yoga/classmanager/yoga_classmanager_extr.zip";
	public static final String IMAGES_ROOT_PATH = "/sdcard/My Yoga/images/";
	/**
	 * When true, the readers open files under /sdcard/My Yoga; when false, they open assets with
	 * the same relative path.
	 */
	public static boolean dirIsSdcard = true;
	/**
	 * Used only by the methods that take no Context, so it must be assigned before any of them is
	 * called.
	 */
	public static Context context; 
	public static final String ACT_SDCARD_ROOT_PATH = "/sdcard/My Yoga/actions/";

	/**
	 * Copies every file under assetDir into dir and recurses into any entry with no dot in its
	 * name, treating it as a folder. Each copied file sends a Handler message whose what is its
	 * size in KB, and the call for the root FileTool.filesystem sends -1 at the end.
	 */
	public static void copyAssetsTosdcard(Context context, String assetDir,
			String dir, Handler han) {
		String[] files;
		try {
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		// Any target inside an "images/" path is cut back to that folder, so nested image folders
		// are merged into one. Example: "/sdcard/My Yoga/images/icons/" becomes "/sdcard/My
		// Yoga/images/".
		int imagesIndex = dir.indexOf("images/");
		if (imagesIndex != -1) {
			Log.d("dir", dir);
			dir = dir.substring(0, imagesIndex) + "images/";
		}
		Log.d("dir", dir);
		Log.d("dir", assetDir);
		File mWorkingPath = new File(dir);
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				

				if (fileName.contains(".")) {
					
					String temp = fileName;
					// Copies are renamed on disk: .png becomes .icon, .jpg becomes .act and .ogg
					// becomes .m. replace swaps every occurrence of those letters in the name, not
					// only the extension.
					if(fileName.contains(".png")){
						temp = temp.replace("png", "icon");
					}else if(fileName.contains(".jpg")){
						temp = temp.replace("jpg", "act");
					}else if(fileName.contains(".ogg")){
						temp = temp.replace("ogg","m");
					}
					
					File outFile = new File(mWorkingPath, temp);
					// Some asset managers list nested files as "folder/name" in one call.
					outFile.getParentFile().mkdirs();
					Log.d("dir", outFile.getAbsolutePath());
					
					// Any earlier copy is deleted first, so each run overwrites the target.
					if (outFile.exists())
						outFile.delete();
					InputStream in;
					// At the asset root the name is opened without a leading slash.
					if (assetDir.length() != 0) {
						in = context.getAssets().open(
								assetDir + "/" + fileName);
					} else {
						in = context.getAssets().open(fileName);
					}
					OutputStream out = new FileOutputStream(outFile);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					
					// The copy stops on a read of 0 bytes as well as at end of stream.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						
					}
					in.close();
					out.close();
					// If the sleep is interrupted, the success log and the progress message for
					// that file are skipped, although the file was already copied.
					Thread.sleep(10);
					Log.d("suc", outFile.getAbsolutePath());
					// Size is rounded to the nearest KB. Example: 1536 bytes give 1.5, which
					// rounds to 2.
					han.sendEmptyMessage((int) Math.round(outFile.length()/1024.0));
				} else {
					if (assetDir.length() == 0) {
						Log.d("dana", "assetDir.length()=0 ===========" + fileName);
						copyAssetsTosdcard(context, fileName, dir + fileName + "/",han);
					} else {
						Log.d("dana",">>>>>>>>>>>>>>>" + assetDir + "/" + fileName);
						copyAssetsTosdcard(context, assetDir + "/" + fileName,
								dir + fileName + "/", han);
					}
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only the call for the top folder sends -1, so recursive calls don't end the progress
		// early.
		if (assetDir.equals(FileTool.filesystem)) {
			Log.d("dana", "拷贝结束");
			han.sendEmptyMessage(-1);
		}
	}

	public static void copyAssetsToSdard(Context context, Runnable r) {
	}

	public static void copyAssetsToSdard(Context inContext, Context outContext,
			Runnable r) {
		
	}

	/**
	 * 获取assets下的图片资源
	 */

	public static Bitmap getBitmap(String bitMapName, String fomat) {
		Bitmap bitmap = null;
		String path;
		long now = System.currentTimeMillis();
		try {

			String subPath;
			// For ".jpg" the subfolder is the part of the name before its last underscore, so
			// "Cat_Pose_1" is read from images/Cat_Pose/Cat_Pose_1.jpg. Any other format is read
			// from Sun_Salutation_icons. A ".jpg" name with no underscore makes substring throw
			// StringIndexOutOfBoundsException, which the IOException handler doesn't catch.
			if (fomat.equals(".jpg")) {
				subPath = bitMapName.substring(0, bitMapName.lastIndexOf("_"));
			} else {
				subPath = "Sun_Salutation_icons";
			}
			path = FileTool.filesystem + "/images/" + subPath + "/"
					+ bitMapName + fomat;
			Log.d("dana", subPath);
			// Uses the static context; a missing asset is logged and gives null.
			InputStream is = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			Log.d("ddddd", "shi jian " + (System.currentTimeMillis() - now));
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 只返回图标
	 */
	public static Bitmap getIconBitmap(String bitMapName) {
		Bitmap bitmap = null;
		try {
			String path = FileTool.filesystem + "/images/icons/" + bitMapName
					+ ".png";
			Log.d("xxxxx", bitMapName);
			InputStream is = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Always reads from assets, whatever dirIsSdcard says, and returns null when the asset is
	 * missing.
	 */
	public static InputStream getActFile(String actName, Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open(
					FileTool.filesystem + "/actions/" + actName + ".xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	

	
	public static InputStream getDefualtClassStream(String className,Context context){
		InputStream is = null;
		try {
			System.out.println("className="+ className);
			Log.d("dana","className=" + className);
			is = context.getAssets().open(filesystem+"/classes/default/"+className+".xml");
			Log.d("dana","className="+ className);
			if(is == null)
				Log.d("dana","is == null");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	public static InputStream getActLaug(String actname,Context context){
		InputStream is=null;
		
		// On a missing file the IOException is thrown before the assertion runs, so the error is
		// logged and null is returned.
		if(dirIsSdcard){
			try{
				String path1 = FileTool.filesystem + "/laug/default/" + actname
						+ ".xml";
				path1 = "/sdcard/" + path1;
				Log.d("dana", path1);
				is = new FileInputStream(path1);
				Assert.assertNotNull(is);
			}catch(IOException e){
				e.printStackTrace();
			}
			
		}else{
			try{
				String path1 = FileTool.filesystem + "/laug/default/" + actname
						+ ".xml";
				Log.d("dana",path1);
				AssetManager am = context.getAssets();
				is = am.open(path1);
				Assert.assertNotNull(is);
			}catch(IOException e){
				e.printStackTrace();
			}
			
		}
		return is;
	}
	
	
	
	public static String[] getSessionsPath(Context context) {
		String[] manager = null;
		if (dirIsSdcard) {
			// File.list returns null when the folder is missing or can't be read, so callers must
			// handle null as well as an empty array.
			File f = new File("/sdcard/My Yoga/classes/default");
			manager = f.list();
		} else {
			try {
				manager = context.getResources().getAssets().list(FileTool.filesystem+"/classes/default");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return manager;
	}

	public static String[] getActManagerPathName() {
		String[] manager = null;
		if (dirIsSdcard) {
			File f = new File("/sdcard/My Yoga/actmanager");
			manager = f.list();
		} else {
			try {
				manager = context.getResources().getAssets().list(FileTool.filesystem+"/actmanager");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return manager;
	}

	/**
	 * Each branch returns the stream as soon as it opens; a failure in either branch falls through
	 * to null.
	 */
	public static InputStream getActManagerIS(String actManegerPath,Context context) {
		InputStream is = null;
		if (dirIsSdcard) {
			
			try {
				is = new FileInputStream("/sdcard/My Yoga/actmanager"
						+ "/" + actManegerPath);
				return is;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				is = context.getResources().getAssets().open(FileTool.filesystem+"/actmanager" + "/" + actManegerPath);
				return is;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static InputStream getActManagerIS(String actManegerPath) {
		FileInputStream is=null;
		try {
			is = new FileInputStream("/sdcard/My Yoga/actmanager"
					+ "/" + actManegerPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return is;
	}

	// 根据路径 得到 assets下的文件大小
	public static void getAssetsSize(Context context, String assetDir,
			long[] outsize) {
		Log.d("dana", ">>>>>>=" + assetDir);
		String[] files;
		try {
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			Log.d("dana", files[i]);
			try {
				String fileName = files[i];
				// 如果没有点号 则为目录
				if (!fileName.contains(".")) {
					if (assetDir.length() == 0) {
						Log.d("dana", "assetDir.length()=0 ===========" + fileName);
						getAssetsSize(context, fileName, outsize);
					} else {
						Log.d("dana", ">>>>>>>>>>>>>>>" + assetDir + "/" + fileName);
						getAssetsSize(context, assetDir + "/" + fileName,outsize);
					}
				} else {
					InputStream in;
					if (assetDir.length() != 0) {
						in = context.getAssets().open(assetDir + "/" + fileName);
					} else {
						in = context.getAssets().open(fileName);
					}
					// Adds the byte count from available() to outsize[0]. The array is one total
					// shared by all recursive calls, so it needs at least one element and is never
					// reset here.
					outsize[0] += in.available();
					in.close();
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isSdCardAvailableWrite() {
		boolean canWrite = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable, so storage mounted read-only gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			canWrite = true;
		}
		return canWrite;
	}

	public static boolean isFileSystemCreated() {
		// Checks only that the root folder exists, not its contents.
		File f = new File("/sdcard/My Yoga");
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static InputStream getClassesManagerIs() {
		InputStream is = null;
		try {
			is = new FileInputStream(CLASS_MANAGER_PATH);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return is;
	}
	public static InputStream getClassesDownLoadIs() {
		InputStream is = null;
		try {
			is = new FileInputStream(SESSION_DOWNLOAD_PATH_FILE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return is;
	}
	public static String getActMediaplayerPath(String act){
		// Builds a PathManager from the locale, for example "zh_CN", and stores its music folder
		// in MUSIC_ROOT_PATH on each call, replacing the default folder. The result is that folder
		// plus act plus ".ogg".
		String  LanguageTag = Locale.getDefault().toString();
		PathManager PM = new PathManager(LanguageTag);
		MUSIC_ROOT_PATH = PM.MusicPath;
	return MUSIC_ROOT_PATH + act +".ogg";
	}
	public static String getActEndMediaPlayerPath(String act){
	   String LanguageTag = Locale.getDefault().toString();
	   PathManager PM = new PathManager(LanguageTag);
	   MUSIC_ROOT_PATH = PM.MusicPath;
	  return MUSIC_ROOT_PATH + act +".ogg";
		
	}
	
	public static String getMusicPath(String musicName){
		// Gives a path relative to the asset root, not a storage path.
		String musicPath = FileTool.filesystem+"/musics/"+musicName+".ogg";
		Log.d("musicPath", musicPath);
		return  musicPath;
	}
}
