/*
 * Shows a full-screen list whose icons, titles and texts come from the actionIcons table and two
 * string arrays, and opens a web address for the tapped row. getActionList fills the actionlist
 * view of whatever activity it is given, so it can be reused outside this screen.
 */
package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class shopActivity extends Activity {

	ListView actionListView;
	
	
	
	/**
	 * Read by row position in getActionList, so its order has to match the title and text arrays,
	 * and it needs at least as many entries as there are titles.
	 */
	public static int[] actionIcons = {

		R.drawable.a1,
		R.drawable.a2,
		R.drawable.a4,
		R.drawable.a6,
		R.drawable.a5,
		R.drawable.a3

			
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why initWindowsStyle
		// runs first.
		initWindowsStyle();

		setContentView(R.layout.shop);

		actionListView = getActionList(this);
		setClickListView();

	}
	
	

	/**
	 * Builds one map per title, using the keys listed in the adapter's from array, and binds the
	 * result to R.id.actionlist of the given activity. That activity must already have a content
	 * view containing the list.
	 */
	public static ListView getActionList(Activity activity) {
		ListView mList = (ListView) activity.findViewById(R.id.actionlist);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		String[] actionTitle = activity.getResources().getStringArray(R.array.acton_Title_array);
		String[] actionText = activity.getResources().getStringArray(R.array.acton_Text_array);

		// 生成ActionList內容，文字與圖片
		for (int i = 0; i < actionTitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			// SimpleAdapter binds an integer value to an ImageView as a drawable resource id.
			map.put("ItemIcon", actionIcons[i]);
			map.put("ItemTitle", actionTitle[i]);
			map.put("ItemText", actionText[i]);
			Log.v("123", String.valueOf(listItem.size()));

			listItem.add(map);

		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(activity, listItem,
				R.layout.actionitem, new String[] { "ItemIcon", "ItemTitle",
						"ItemText" }, new int[] { R.id.action_icon,
						R.id.action_title, R.id.action_text });
		Log.v("123", listItemAdapter.toString());
		mList.setAdapter(listItemAdapter);
		return mList;
	}

	private void initWindowsStyle() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}



	private void setClickListView() {

		actionListView.setOnItemClickListener(new OnItemClickListener() {  
            
            
            // Each position from 0 to 5 picks a store page address. The result is opened with
            // ACTION_VIEW, which lets the system choose an app to handle it.
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) { 
            	
            	String http = "";
                switch (position) {  
                case 0:  
                    http= "https://market.android.com/details?id=valnorio.dailyyoga.hips&feature=search_result";
                    break;  
                case 1:  
                	http= "https://market.android.com/details?id=valnorio.dailyyoga.chest&feature=search_result";
                    break;  
                case 2:  
                	http= "https://market.android.com/details?id=valnorio.dailyyoga.chest&feature=search_result";
                    break;  
                case 3:  
                	http= "https://market.android.com/details?id=valnorio.dailyyoga.chest&feature=search_result";
                    break;  
                case 4:  
                	http= "https://market.android.com/details?id=valnorio.dailyyoga.chest.full&feature=search_result";
                    break;  
                case 5:  
                	http= "https://market.android.com/details?id=valnorio.dailyyoga.chest.tab&feature=search_result";
                    break;  
               
                default:  
                break;  
                        } 
                
                startActivity(new Intent(Intent.ACTION_VIEW,  
                Uri.parse(http))); 
            } 

		}); 
	}

}
