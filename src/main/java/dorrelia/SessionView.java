/*
 * Builds the act list screen for one yoga session. initViewPragrams parses the session's XML into
 * ActItem vectors, and the constructor turns the shared static mActItems into list rows. Each
 * row's icon comes from the act's name and its title from a string array at the same index. In the
 * class_g session each row also gets a checkbox; its state is saved in the SharedSelect
 * preferences under the row position and copied into the item's isExercise flag. Tapping a row
 * starts StudyActvity with the row index and session name. Static fields are shared by every
 * instance, so building a second view or calling release changes the list the first one reads.
 */
package dorrelia;

import brinetec.ActItem;
import brinetec.ActManager;
import brinetec.SessionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import valnorio.dailyyoga.chest.FileTool;
import valnorio.dailyyoga.chest.R;
import valnorio.dailyyoga.chest.StudyActvity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SessionView {
	public ListView mlistView;
	String session_name;
	int viewId;
	Activity mActvity;

	/**
	 * Shared by all instances and other classes. It holds the acts of the latest parse with tag 1,
	 * and list row positions index straight into it.
	 */
	public static Vector<ActItem> mActItems = new Vector<ActItem>();
	/**
	 * Scratch vector that each parse clears and refills before copying into mActItems or
	 * ExercisemActItems.
	 */
	public static Vector<ActItem> TempActItems = new Vector<ActItem>();
	/**
	 * Target of parses with tag 2, so it can hold a different session's acts than mActItems.
	 */
	public static Vector<ActItem> ExercisemActItems = new Vector<ActItem>();
	/**
	 * Set from the yoga_class element attributes of the last parsed file; a value stays unchanged
	 * when its attribute is absent.
	 */
	static String mName, mCategories, mIcon_path;
	static String mTitle;
	static String mSessionName;
	int[] select_tag = new int[5];
	
	/**
	 * Per-row checkbox store: the key is the row position as a string, e.g. "3", and the value is
	 * whether that act is selected; missing keys read as unchecked.
	 */
	SharedPreferences SharedSelect;

	public SessionView(Activity activity, final String sessionName,
			String sessionTitle) {
		Log.d("session", "sessionName=" + sessionName);
		session_name = sessionName;
		Log.d("session", "sessionTitle=" + sessionTitle);
		// Parsing must come first, since the rows below are built from mActItems, which tag 1
		// refills from this session's file.
		SessionView.initViewPragrams(activity, sessionName, 1);

		for (ActItem item : mActItems)
			Log.d("d", item.mActname);

		activity.setContentView(R.layout.session_appear);
		activity.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayInfo();
			}
		});

		// FileTool keeps this context in a static field, so the view built most recently supplies
		// it.
		FileTool.context = activity;
		mActvity = activity;
		// Stored statically so displayInfo can look up the instructions for this session.
		mTitle = sessionTitle;
		mSessionName = sessionName;
		Log.v("mTitle", mTitle + "--------->" + mSessionName);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		String[] actname;
		// The class_g session uses a row layout with a checkbox and its own title array; every
		// other session shares the default layout and titles.
		if (sessionName.equals("class_g")) {
			viewId = R.layout.actitem_g;
			actname = mActvity.getResources().getStringArray(R.array.g_actnames);
			
		} else {
			viewId = R.layout.actitem;
			actname = mActvity.getResources().getStringArray(R.array.actnames);
			
		}
		
		
		Log.d("d", "actTitles.length=" + actname.length);

		Log.d("d", "mActItems.size()" + mActItems.size());

		// Row c pairs the c-th parsed act with the c-th title string, so titles are matched by
		// position, not by act name.
		for (int c = 0; c < mActItems.size(); c++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			// The act name is bound to the image slot; setViewImage below turns it into an icon
			// name.
			map.put("itemicon", mActItems.elementAt(c).mActname);
			Log.v("itemicon", mActItems.elementAt(c).mActname);
			String name = actname[c];
			map.put("ItemTitle", name);
			listItem.add(map);
		}

		// Opened before the adapter is created because addListener reads it for every row it
		// binds.
		SharedSelect = activity.getSharedPreferences("SharedSelect", Activity.MODE_PRIVATE);
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(activity, listItem,
				viewId, new String[] { "itemicon", "ItemTitle" }, new int[] {
						R.id.itemicon, R.id.actname }) {
			
			boolean isFirst = true;
			
			@Override
			public void setViewImage(ImageView v, String value) {
				
				// Every "act_" in the name becomes "icon_act_", e.g. "act_bow" gives
				// "icon_act_bow", which ActManager turns into a bitmap.
				String  iconPath = value.replace("act_", "icon_act_");
				Log.d("d", iconPath);
				v.setImageBitmap(ActManager.getActIcon(iconPath));
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				View row = super.getView(position, convertView, parent);
				
				// Checkbox binding runs on each getView, including recycled rows, so a reused view
				// takes the state and listener of its new position.
				if(session_name.equals("class_g")){
						addListener(row, position);		
				}

				return row;
			}

			public void addListener(View convertView, final int n) {

				final CheckBox che = (CheckBox) convertView.findViewById(R.id.rightCheck);
				final TextView text = (TextView) convertView.findViewById(R.id.actname);

				// 初始化勾选状态
				Boolean isSelect = SharedSelect.getBoolean(n + "", false);
				che.setChecked(isSelect);
				mActItems.elementAt(n).isExercise = che.isChecked();
				mActItems.elementAt(n).positino = n;
				Log.v("addlist", n + "  " + isSelect);
				// The title color marks the selection: one color when checked, another when not.
				if (isSelect) {
					text.setTextColor(0xFF63B8FF);
				} else {
					Log.v("tag", "on");
					text.setTextColor(0xFFFFFFF0);
				}

				// 点击事件
				che.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// commit writes synchronously, so the choice is stored before the item and
						// title are updated.
						SharedPreferences.Editor editor = SharedSelect.edit();

						// 把checkBox保持在SharedSelect
						editor.putBoolean(n + "", che.isChecked());
						editor.commit();
						mActItems.elementAt(n).isExercise = che.isChecked();
						mActItems.elementAt(n).positino = n;
						Log.v("Listener", n + "" + che.isChecked() + "   " + che.isChecked());

						// The toast joins the act title with the add or delete string to confirm
						// the change.
						if (che.isChecked()) {
							text.setTextColor(0xFF63B8FF);
							Toast.makeText(
									mActvity,
									text.getText().toString() + " "
											+ mActvity.getResources().getString(R.string.add),
									Toast.LENGTH_SHORT).show();

						} else {
							Log.v("tag", "on");
							text.setTextColor(0xFFFFFFF0);
							Toast.makeText(
									mActvity,
									text.getText().toString()
											+ " "
											+ mActvity
													.getResources()
													.getString(
															R.string.delete),
									Toast.LENGTH_SHORT).show();

						}

					}
				});

			}
		};

		mlistView = (ListView) activity.findViewById(R.id.sessionlist);
		mlistView.setAdapter(listItemAdapter);
		mlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list position doubles as the act index in StudyActvity, matching the order
				// of mActItems.
				Intent intent = new Intent(mActvity, StudyActvity.class);
				intent.putExtra("ActIndex", position);
				intent.putExtra("sessionName", sessionName);
				mActvity.startActivity(intent);

			}
		});

		Log.d("0", mlistView.getItemAtPosition(0).getClass().toString());

	}

	/**
	 * Clears the shared static list, which also empties it for every other class that reads
	 * mActItems.
	 */
	public void release() {
		mActItems.removeAllElements();
	}

	/**
	 * Parses the class file for sessonName into TempActItems, then copies the result into
	 * mActItems when tag is 1 or into ExercisemActItems when tag is 2. Any other tag parses
	 * without storing the acts. The copy runs only after the whole document has been read. On a
	 * parse or read error the target vector keeps its earlier contents, while TempActItems may
	 * hold a partial list.
	 */
	public static void initViewPragrams(Context context, String sessonName,
			int tag) {
		Log.v("ExerciseActvity", (mActItems.size()) + " is  initViewPragrams1 tag==1");
		TempActItems.removeAllElements();
		Log.v("ExerciseActvity", (mActItems.size()) + " is  initViewPragrams2 tag==1");
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			// name and time carry over between acts. Each closing act tag uses the latest values,
			// so an act without runningTime reuses the previous act's time, or -1 if none has been
			// read yet.
			String name = "";
			long time = -1;
			InputStream fis = FileTool.getDefualtClassStream(sessonName,context);
			
			pullParser.setInput(fis, "UTF-8");
			int eventType = pullParser.getEventType();
			Log.v("ExerciseActvity", (mActItems.size()) + " is  initViewPragrams3 tag==1");
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:

					// Only the three listed attributes are kept; any others on yoga_class are
					// ignored.
					if ("yoga_class".equals(pullParser.getName())) {
						for (int i = 0; i < pullParser.getAttributeCount(); i++) {
							String attrName = pullParser.getAttributeName(i);
							if ("mName".equals(attrName)) {
								mName = pullParser.getAttributeValue(i);
								Log.v("iconPath", mName + "----->name");

							} else if ("categories".equals(attrName)) {
								mCategories = pullParser.getAttributeValue(i);

							} else if ("icon_path".equals(attrName)) {
								mIcon_path = pullParser.getAttributeValue(i);
								Log.v("iconPath", mIcon_path);

							}
						}
					} else if ("act_name".equals(pullParser.getName())) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the following next call moves past that tag.
						name = pullParser.nextText();

					} else if ("runningTime".equals(pullParser.getName())) {
						// Non-numeric text makes Long.parseLong throw NumberFormatException, which
						// is not among the exceptions caught below, so it leaves this method.
						time = Long.parseLong(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("act".equals(pullParser.getName())) {
						// An ActItem is built at the end of each act element, after its child
						// elements have been read.
						TempActItems.addElement(new ActItem(name, time));
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = pullParser.next();
				Log.v("ExerciseActvity", (mActItems.size()) + " is  initViewPragrams4 tag==1");
			}
			fis.close();
			Log.v("ExerciseActvity", (mActItems.size()) + " is  out1 tag==1");
			// The vector is cleared and refilled with the same ActItem objects held by
			// TempActItems, not with copies.
			if (tag == 1) {
				mActItems.removeAllElements();

				for (int i = 0; i < TempActItems.size(); i++) {
					mActItems.add(TempActItems.elementAt(i));
				}
				Log.v("ExerciseActvity", (mActItems.size()) + " is  tag==1");
			} else if (tag == 2) {
				ExercisemActItems.removeAllElements();
				for (int i = 0; i < TempActItems.size(); i++) {
					ExercisemActItems.add(TempActItems.elementAt(i));
				}
			}
			Log.v("ExerciseActvity", (mActItems.size()) + " is  out2 tag==1");

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the session's instructions, taken from SessionManager for mSessionName, in a
	 * full-screen dialog without a title.
	 */
	private void displayInfo() {
		final Dialog dialog = new Dialog(mActvity,
				android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawable(
				mActvity.getResources().getDrawable(R.drawable.info_bg));
		LayoutInflater factory = LayoutInflater.from(mActvity);
		final View DialogView = factory.inflate(R.layout.dialog, null);
		// requestFeature has to run before setContentView; the window rejects a feature request
		// made after content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(DialogView);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.ins);
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText(SessionManager.getSessionInstructions(mSessionName,
				mActvity));
		dialog.show();
	}

	/**
	 * For the class_g session, copies the checkbox state of the rows on screen into isExercise;
	 * other sessions are left untouched.
	 */
	public void intiListView() {

		// getChildCount and getChildAt cover only rows currently laid out, counted from the first
		// visible one, so each row's item is found from that position.
		Log.v("getChildCount", mlistView.getChildCount() + "--");
		if (session_name.equals("class_g")) {
			for (int i = 0; i < mlistView.getChildCount(); i++) {
				View view = mlistView.getChildAt(i);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.rightCheck);
				mActItems.elementAt(mlistView.getFirstVisiblePosition() + i).isExercise = checkBox.isChecked();

				Log.v("SessionView", checkBox.isChecked() + "" + i);

			}
		}

	}

}
