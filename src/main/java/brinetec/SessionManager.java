/*
 * Loads a list of session parameter entries from an XML stream, keeps the root's version
 * attribute, and can write both back to a fixed file path. The constructor parses at once: each
 * class_pragrams start tag goes to a SessionPragrams built from the parser, and classes_manager
 * supplies versionCode. Static helpers fetch session icons, titles, instructions and paths through
 * FileTool and ActManager.
 */
package brinetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import valnorio.dailyyoga.chest.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SessionManager {
	public static final String STATE_UPGRADE = "upgrade";
	public static final String STATE_INTALLED = "installed";
	public static final String STATE_UNINITE = "uninite";
	public static final String STATE_UNDOWMLOAD = "undownload";
	public static final String STATE_ERROR = "error";
	public static final int CON_UPGRADE= 2;
	public static final int CON_INTALLED= 3;
	public static final int CON_UNINITE = 1;
	public static final int CON_ERROR = 4;
	public static final int CON_UNDOWMLOAD = 0;
	
	
	public  String versionCode=null;
	Vector<SessionPragrams> mSessionPragrams;

	public SessionManager(){
		mSessionPragrams=new Vector<SessionPragrams>();
		XmlPullParser pullParser = Xml.newPullParser();
        InputStream inputStream = getInputStream();
        if (inputStream!=null) {
			Log.d("SessionPragrams", "inputStream != null");
		} else {
			Log.d("SessionPragrams", "inputStream == null");
			// With no stream the list stays empty and versionCode stays null.
			return;
		}
		// A setInput failure is only printed; the loop below still runs on the same parser.
		try {
			pullParser.setInput(inputStream, "utf-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			for (int eventType = pullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = pullParser.next()) {
				if (XmlPullParser.START_TAG == eventType
						&& "class_pragrams".equals(pullParser.getName())) {
					// The entry gets the parser positioned at this start tag, and the loop then
					// calls next() from wherever the parser stands.
					mSessionPragrams.add(new SessionPragrams(pullParser));
					Log.d("SessionPragrams", pullParser.getName());
				}
				else if (XmlPullParser.START_TAG == eventType
						&& "classes_manager".equals(pullParser.getName())) {
					// Takes the first attribute by position, not by name, which matches the save
					// below writing versionCode as the only attribute.
					versionCode =pullParser.getAttributeValue(0);
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			 try {
				inputStream.close();
				} catch (IOException ex) {
				ex.printStackTrace();
				}
		}
	}
	public Vector<SessionPragrams> getSessionPragrams(){
		Assert.assertNotNull(mSessionPragrams);
		return mSessionPragrams;
	}
	/**
	 * The constructor calls this, so a subclass can override it to parse another stream.
	 */
	protected InputStream getInputStream(){
		return FileTool.getClassesManagerIs();
	}
	public static Bitmap getSessionIcon(String sessionName){
		return FileTool.getBitmap(sessionName, ".png");
	}
	public static String getSessionTitle(String sessionName,Context context){
		return ActManager.getActTitle(sessionName,context);
	}
	public static String getSessionInstructions(String sessionName,Context context){
		return ActManager.getActInstructions(sessionName, context);
	}

	
	/**
	 * One title per path, in the same order; an empty array gives an empty result.
	 */
	public static String[] getSessionTitles(Context context,String[] paths){
		String[] titles = new String[paths.length]; 
		for (int i = 0; i < titles.length; i++) {
			titles[i]=ActManager.getActTitle(paths[i],context);
			Log.d("session", "titles="+titles[i]);
		}
		return titles;
	}
	public static String[] getSessionPaths(Context context){
		String[] strings=FileTool.getSessionsPath(context);
		for (int i = 0; i < strings.length; i++) {
			// Only the ".xml" at the end goes. For example, "a.xml" becomes "a". The array from
			// FileTool is changed in place.
			strings[i]=strings[i].replaceFirst("\\.xml$", "");
			Log.d("session", strings[i]);
		}
		return strings;
	}
    /**
     * Returns false when the file could not be written; the old file is then kept.
     */
    public boolean serializerXMLSave(){
		// The whole document is built in a StringWriter first, so a serializer error returns false
		// before any file is touched.
		XmlSerializer serializer = Xml.newSerializer(); 
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "classes_manager");
			serializer.attribute("", "versionCode", versionCode);
			// Each entry writes its own elements into the same serializer, in list order.
			for (SessionPragrams SP : mSessionPragrams) {
				SP.serializerPragrams(serializer);
			}
			serializer.endTag("", "classes_manager");
			serializer.endDocument();
			File classesmanager=new File("/sdcard/My Yoga/classmanager/classesmanager.xml");
			// The new content is written beside the old file, which is replaced only after that.
			File written=new File(classesmanager.getPath()+".new");
				OutputStreamWriter streamWriter=new OutputStreamWriter( new FileOutputStream( written));
				streamWriter.write(writer.toString());
				streamWriter.close();
			if (classesmanager.exists()) {
				classesmanager.delete();
			}		
			// The result is whether the rename succeeded; an IOException or a serializer argument
			// or state error ends up in the catches and returns false.
			return written.renameTo(classesmanager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
    /**
     * Linear search by package name: the first match wins, and null comes back if there is none.
     */
    public SessionPragrams getSessionPragrams(String pakageName){
    	for (SessionPragrams sessionPragrams : mSessionPragrams) {
			if (sessionPragrams.mPakagename.equals(pakageName)) {
				return sessionPragrams;
			}
		}
    	return null;
    }
}
