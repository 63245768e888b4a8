/*
 * Manages act files and act categories. Static helpers copy act XML from assets to "/sdcard/My
 * Yoga/actions" and raise or lower its instance_count attribute by plain text search. Other
 * helpers read the title, instructions, categories and icons of an act. Constructing an instance
 * replaces the static category list and fills it by pull-parsing every manager file through
 * initFile; categories with the same name are merged, so all of these files feed one shared list.
 * release() drops that list.
 */
package brinetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import valnorio.dailyyoga.chest.FileTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActManager {
	/**
	 * Static, so every instance and caller shares one list. It is replaced on construction and set
	 * to null by release().
	 */
	public static Vector<ActCategories> mActCategories;
	
	/**
	 * Flips on every getCategoriesIcon call, shared by all callers.
	 */
	private static boolean isTrueIcon = false;
	
	public ActManager(Context context) {
		mActCategories = new Vector<ActCategories>();
		updateActCategories(context);
	}
	
	/**
	 * Lowers the stored file's instance_count by one and rewrites the file. Returns false only
	 * when opening, reading or writing the file throws IOException.
	 */
	public static boolean delete(Context context,String act_name) {//要删除命令的实现
		//第一步：先找到文件
		String act_xml;
		FileInputStream fileInputStream;
		DataInputStream dataInputStream;
		try {
			fileInputStream = new FileInputStream("/sdcard/My Yoga/actions/" + act_name + ".xml");
			dataInputStream = new DataInputStream(fileInputStream);
			byte[]tmp = new byte[dataInputStream.available()];
			dataInputStream.read(tmp);
			act_xml = new String(tmp);
			dataInputStream.close();
			Log.d("d", act_xml);
			// Scans from the attribute name for the first quote and then the next one; the text
			// between them is the value. For instance_count="3", index_2 points at 3 and index_3
			// at the closing quote.
			int index = act_xml.indexOf("instance_count");
			int index_1 = index;
			int index_2 = 0;
			int index_3;
			String instanceNumberStr ;
			while (true) {
				if (index_2 == 0) {
					if (act_xml.substring(index_1, index_1 +1).equals("\"")) {
						Log.d("liu", act_xml.substring(index_1, index_1 +1));
						index_2 = index_1 + 1;//获取开头左“ 的位置 
					}
				}else{
					if (act_xml.substring(index_1, index_1 +1).equals("\"")) {
						Log.d("liu", act_xml.substring(index_1, index_1 +1));
						index_3 = index_1;//获取结尾右” 的位置 
						break;
					}
				}
				index_1 ++;
			}
			//取得instance_count的数值即是act_xml.substring(index_2, index_3).trim(); 
			//要修改掉 我要number - 1;
			instanceNumberStr = act_xml.substring(index_2, index_3).trim();
			String attributeStr =  act_xml.substring(index, index_3 + 1);
			String will_delete = attributeStr;
			int instance_count = Integer.parseInt(instanceNumberStr) - 1;
			String instance_count_str = String.valueOf(instance_count);//我要number
			// The attribute name has no digits, so the first match of the number inside the
			// attribute text is its value: instance_count="3" becomes instance_count="2".
			attributeStr =  attributeStr.replaceFirst(instanceNumberStr, instance_count_str);
			// Only the first occurrence of the old attribute text in the document is replaced.
			act_xml = act_xml.replaceFirst(will_delete, attributeStr);
			//删除原来的xml文件, 写入处理好的
			File outFile = new File("/sdcard/My Yoga/actions/", act_name +".xml");
			if (outFile.exists()) {
				outFile.delete();
			}			
			FileOutputStream fileOutputStream = new FileOutputStream(outFile);
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
			dataOutputStream.write(act_xml.getBytes());
			dataOutputStream.close();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Installs an act from assets onto external storage. If a copy already exists, the asset
	 * version replaces it, carrying over the stored instance_count plus one. Otherwise the asset
	 * file is copied unchanged.
	 */
	public static void addAct(String act_name, Context context) {
		//第一步：先找到文件
		File file = new File("/sdcard/My Yoga/actions/", act_name +".xml");
		FileInputStream fileInputStream;
		DataInputStream dataInputStream;
		try {
			DataInputStream dataInputStream2;
			byte[]xmlByte;
			String xmlStr;
			File outFile;
			FileOutputStream fileOutputStream;
			DataOutputStream dataOutputStream;
			InputStream actIs;
			if (file.exists()) {
				fileInputStream = new FileInputStream("/sdcard/My Yoga/actions/" + act_name + ".xml");
				dataInputStream = new DataInputStream(fileInputStream);
				byte[]tmp = new byte[dataInputStream.available()];
				dataInputStream.read(tmp);
				String act_xml = new String(tmp);
				Log.d("d", act_xml);
				int index = act_xml.indexOf("instance_count");
				int index_1 = index;
				int index_2 = 0;
				int index_3;
				String instanceNumberStr ;
				while (true) {
					if (index_2 == 0) {
						if (act_xml.substring(index_1, index_1 +1).equals("\"")) {
							Log.d("liu", act_xml.substring(index_1, index_1 +1));
							index_2 = index_1 + 1;//获取开头左“ 的位置 
						}
					}else{
						if (act_xml.substring(index_1, index_1 +1).equals("\"")) {
							Log.d("liu", act_xml.substring(index_1, index_1 +1));
							index_3 = index_1;//获取结尾右” 的位置 
							break;
						}
					}
					index_1 ++;
				}
				//取得instance_count的数值即是act_xml.substring(index_2, index_3).trim(); 
				instanceNumberStr = act_xml.substring(index_2, index_3).trim();
				// Stored count plus one, e.g. 2 becomes 3.
				int instance_count = Integer.parseInt(instanceNumberStr)+1;
				dataInputStream.close();
				fileInputStream.close();
				//再在asset中取出 act_name 的文件
				
				actIs = context.getAssets().open("My Yoga/actions/" + act_name + ".xml");
				DataInputStream actInputStream = new DataInputStream(actIs);
				byte[] actxmldata = new byte[actInputStream.available()];
				actInputStream.read(actxmldata);
				String actXml = new String(actxmldata);
				int actIndex = actXml.indexOf("instance_count");
				int actIndex_1 = actIndex;
				int actIndex_2 = 0;
				int actIndex_3;
				while (true) {
					if (actIndex_2 == 0) {
						if (actXml.substring(actIndex_1, actIndex_1 +1).equals("\"")) {
							Log.d("liu", actXml.substring(actIndex_1, actIndex_1 +1));
							actIndex_2 = actIndex_1 + 1;//获取开头左“ 的位置 
						}
					}else{
						if (actXml.substring(actIndex_1, actIndex_1 +1).equals("\"")) {
							Log.d("liu", actXml.substring(actIndex_1, actIndex_1 +1));
							actIndex_3 = actIndex_1;//获取结尾右” 的位置 
							break;
						}
					}
					actIndex_1 ++;
				}
				String actInstanceNumberStr = actXml.substring(actIndex_2, actIndex_3).trim();
				String actTmp =  actXml.substring(actIndex, actIndex_3 + 1);
				String actWill_delete = actTmp;
				// Sets the asset's own count value to the carried one, e.g. the asset's 1 becomes
				// 3.
				actTmp = actTmp.replaceFirst(actInstanceNumberStr, String.valueOf(instance_count));	
				actXml = actXml.replaceFirst(actWill_delete, actTmp);
				
				actInputStream.close();
				//删除原来的xml文件, 写入处理好的
				outFile = new File("/sdcard/My Yoga/actions/", act_name +".xml");
				if (outFile.exists()) {
					outFile.delete();
				}			
				fileOutputStream = new FileOutputStream(outFile);
				dataOutputStream = new DataOutputStream(fileOutputStream);
				dataOutputStream.write(actXml.getBytes());
				dataOutputStream.close();
				fileOutputStream.close();
			}else 
			{	
				actIs = context.getAssets().open("My Yoga/actions/" + act_name + ".xml");
				dataInputStream2 = new DataInputStream(actIs);
				xmlByte = new byte [dataInputStream2.available()];			
				dataInputStream2.read(xmlByte);
				dataInputStream2.close();
				outFile = new File("/sdcard/My Yoga/actions/", act_name +".xml");
				if (outFile.exists()) {
					outFile.delete();
				}			
				fileOutputStream = new FileOutputStream(outFile);
				dataOutputStream = new DataOutputStream(fileOutputStream);
				dataOutputStream.write(xmlByte);
				dataOutputStream.close();
				fileOutputStream.close();				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text of the first title element in the act's language file ("<name>_l"). Returns
	 * null if that file is missing, has no title, or fails to parse.
	 */
	public static String getActTitle(String act_name, Context context) {
		XmlPullParser pullParser = Xml.newPullParser();
		InputStream fileInputStream;
		try {
			Log.d("liu", act_name + "_l");
			fileInputStream = FileTool.getActLaug(act_name+"_l", context);
			if (fileInputStream == null) {
				return null;
			}
			pullParser.setInput(fileInputStream, "UTF-8");
			int pros = pullParser.getEventType();
			while (pros != XmlPullParser.END_DOCUMENT) {
				switch (pros) {
				case XmlPullParser.START_TAG:
					if("title".equals(pullParser.getName())){
						
						// nextText reads the element's text. The method stops at the first match,
						// so later title elements are never read.
						String tmp = pullParser.nextText();
						Log.d("liu", ">>>>>" + tmp);
						
						fileInputStream.close();
						return tmp;
					}
					break;
				}
				pros = pullParser.next();
			}
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same lookup as getActTitle, but for the first element named exactly "Instructions"; the
	 * match is case-sensitive.
	 */
	public static String getActInstructions(String act_name, Context context) {
		XmlPullParser pullParser = Xml.newPullParser();
		InputStream fileInputStream;
		try {
			fileInputStream = FileTool.getActLaug(act_name+"_l", context);
			if (fileInputStream == null) {
				return null;
			}
			pullParser.setInput(fileInputStream, "UTF-8");
			int pros = pullParser.getEventType();
			while (pros != XmlPullParser.END_DOCUMENT) {
				switch (pros) {
				case XmlPullParser.START_TAG:
					if("Instructions".equals(pullParser.getName())){
						String tmp = pullParser.nextText();
						fileInputStream.close();
						return  tmp;
					}
					break;
				}
				pros = pullParser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Bitmap getActIcon(String act_name) {
		return FileTool.getIconBitmap(act_name);
	}
	
	/**
	 * Returns the categories attribute of the first yoga_act element. Returns null if that element
	 * has none, without looking any further, or if the act file is missing.
	 */
	public static String getActCategories(String act_name, Context context) {
		InputStream inputStream = FileTool.getActFile( act_name , context);
		if (inputStream == null) {
			return null;
		}
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int pros = pullParser.getEventType();
			while (pros != XmlPullParser.END_DOCUMENT) {
				switch (pros) {
				case XmlPullParser.START_TAG:
					if("yoga_act".equals(pullParser.getName())){
						for (int i = 0; i < pullParser.getAttributeCount(); i++) {
							if (pullParser.getAttributeName(i).equals("categories")) {
								String category = pullParser.getAttributeValue(i);
								inputStream.close();
								return category;
							}
						}
						inputStream.close();
						return null;
					}
					break;
				}
				pros = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Every manager file is merged into the same list, so a category in several files collects the
	 * acts of all of them.
	 */
	public void updateActCategories(Context context) {
		String files[] = FileTool.getActManagerPathName();
		for (String filePaht : files) {
			initFile(filePaht, context);
		}
	}
	
	/**
	 * Alternates the suffix on each call: the first call gives "_true", the next "_false". For
	 * "arm" the first call loads icon_categories_arm_true.png.
	 */
	public  static Bitmap getCategoriesIcon(String file_categories_name) {
		Log.d("liu",file_categories_name);
		isTrueIcon = !isTrueIcon;
		String suffix;
		if (isTrueIcon) {
			suffix ="_true";
		}else
		{
			suffix = "_false";
		}
		String dst = "icon_categories_" + file_categories_name + suffix;
		return FileTool.getBitmap(dst, ".png");
	}

	/**
	 * Inner class, not static, so each instance is tied to an ActManager. mActNameList holds act
	 * names with no duplicates.
	 */
	public class ActCategories {
		public String mCategories;
		public String mTitle;
		public ArrayList<String> mActNameList;		
		public ActCategories(String categories, String title) {
			mCategories = categories;
			mTitle = title;
			mActNameList = new ArrayList<String>();
		}
	}
	
	/**
	 * Linear search by category name; returns null when no category has that name.
	 */
	private ActCategories getAddCategories(String name) {
		assert mActCategories != null;

		Iterator<ActCategories> iter = mActCategories.iterator();
		ActCategories actCategoriesTmp;
		while(iter.hasNext()) 
		{
			actCategoriesTmp = iter.next();
			if (actCategoriesTmp.mCategories.equals(name)) {
				return actCategoriesTmp;
			}
		}
		return  null;
	}
	
	/**
	 * Category titles come from the language file named "categories_<name>_l".
	 */
	private String getCategoriesTitle(String file_categories_name, Context context) {
		return getActTitle("categories_"+file_categories_name, context);
	}
	
	/**
	 * Pull-parses one manager file. Each categories element starts a new name list and act
	 * elements append their text to it. At the end tag the list is merged into the category with
	 * that name, which is created with its title if it is not yet there.
	 */
	private void initFile(String filePaht, Context context)	{
		InputStream inputStream = FileTool.getActManagerIS(filePaht, context);
		XmlPullParser pullParser = Xml.newPullParser();
		String name = null;
		ArrayList<String> arrayLists = null;
		try {
			pullParser.setInput(inputStream, "UTF-8");
			int pros = pullParser.getEventType();
			while (pros != XmlPullParser.END_DOCUMENT) {
				switch (pros) {
				case XmlPullParser.START_TAG:
					
					if("categories".equals(pullParser.getName())){

						// The name is only read when it is the first attribute of the element.
						if ("name".equals(pullParser.getAttributeName(0))) {
							name = pullParser.getAttributeValue(0);
						}
						arrayLists = new ArrayList<String>();
					}else if ("act".equals(pullParser.getName())){

						// An act outside any categories element still gets a list to go into.
						if (arrayLists == null) {
							arrayLists = new ArrayList<String>();
						}
						arrayLists.add(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("categories".equals(pullParser.getName())) {

						// A category without a usable name attribute fails here with
						// AssertionFailedError.
						Assert.assertNotNull(name);
						ActCategories actCategories = getAddCategories(name);
						if (actCategories == null) {
							
							actCategories = new ActCategories(name, getCategoriesTitle(name, context));
							mActCategories.addElement(actCategories);
						}
						
						// Act names already in the category are skipped, so repeated files do not
						// add duplicates.
						for (String item : arrayLists) {
							if (!actCategories.mActNameList.contains(item)) {
								actCategories.mActNameList.add(item);
							}
						}
						arrayLists = null;
					}
					break;
				}
				pros = pullParser.next();
			}
			inputStream.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the shared static list for every holder. Constructing a new ActManager creates it
	 * again.
	 */
	public void release() {
		mActCategories = null;
		System.gc();
	}
}
