/*
 * Screen that promotes another app. It shows a banner and two buttons only when that app isn't
 * installed and the launch counter allows it; otherwise it finishes at once. The banner and the
 * get button open the app's store page in a viewer, and the later button closes the screen.
 */
package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class FreatureActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because && stops early, the counter is read and raised only on launches where the
		// package is missing.
		if(!checkFreatureApkInstalled()&&isDisplayFreatureActivity()){
			this.setContentView(R.layout.featured_layout);
			this.init();
		}else{
			finish();
		}
	}
	
	private boolean checkFreatureApkInstalled() {
		try {
			// GET_UNINSTALLED_PACKAGES also finds a package that was removed but kept its data,
			// which then counts as installed.
			ApplicationInfo info = this.getPackageManager().getApplicationInfo("imoblife.brainwavestus", PackageManager.GET_UNINSTALLED_PACKAGES);
			if(info!=null){
				System.out.println("checkFreatureApkInstalled >> true ");
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("checkFreatureApkInstalled >> false ");
		return false;
	}

	// shown on the first launch and then every fifth launch
	private boolean isDisplayFreatureActivity(){
		boolean isDisplayFeautreActivity = false;
		// The count rises on every check, whether or not the screen is shown. Example: counts 0, 5
		// and 10 show it, and counts 1 to 4 don't.
		SharedPreferences countDisplay = getSharedPreferences("countDisplay", MODE_WORLD_READABLE);
		int displayCount = countDisplay.getInt("count", 0);
		if(displayCount%5==0){
			countDisplay.edit().putInt("count", displayCount + 1).commit();
			isDisplayFeautreActivity =  true;
		}else{
			countDisplay.edit().putInt("count", displayCount + 1).commit();
			isDisplayFeautreActivity = false;
		}
		return isDisplayFeautreActivity;
	}
	
	private void searchFreatrueApp() {
		String url = "https://market.android.com/details?id=imoblife.brainwavestus&feature=search_result";
		// If no installed app can view the URL, startActivity throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}
	
	private void init(){
		ImageView freatureBanner = (ImageView)this.findViewById(R.id.brainwave_banner);
		Button freeGetButton = (Button) findViewById(R.id.get_free);
		Button try_laterButton = (Button) findViewById(R.id.try_later);
		freatureBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFreatrueApp();
			}
		});
		freeGetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFreatrueApp();
			}
		});
		try_laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreatureActivity.this.finish();
			}
		});
	}
}
