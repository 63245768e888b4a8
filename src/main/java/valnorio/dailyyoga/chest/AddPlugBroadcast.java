/*
 * Listens for newly installed packages and, for names containing the plug prefix, looks up the
 * package's info and re-broadcasts its name under PLUGS_DATE_UPDATE_ACT. The lookup results are
 * also written to the debug log.
 */
package valnorio.dailyyoga.chest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AddPlugBroadcast extends BroadcastReceiver {
	public static final String PLUGS_DATE_UPDATE_ACT = "PLUGS_DATE_UPDATE_ACT";
	public static final String ADD_PLUG_PACKAGE_NAME = "ADD_PLUG_PACKAGE_NAME";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// data string is "package:<name>"
			String packageName = intent.getDataString().substring(8);
			// Any other installed package is ignored.
			if (packageName.contains("valnorio.yogaplug")) {
				PackageManager mpm = context.getPackageManager();
				try {
					PackageInfo pksInfo = mpm.getPackageInfo(packageName,
							PackageManager.GET_ACTIVITIES);
					// The version code is passed in but not put into the outgoing intent.
					savePlugsInfo(context, pksInfo.packageName, pksInfo.versionCode);
					DebugTool.debug("Broadcast", pksInfo.packageName);
					DebugTool.debug("Broadcast", pksInfo.sharedUserId);
					DebugTool.debug("Broadcast", pksInfo.versionCode+"");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sends the package name as an ADD_PLUG_PACKAGE_NAME extra on a PLUGS_DATE_UPDATE_ACT
	 * broadcast.
	 */
	private void savePlugsInfo(Context context,String packName,int versionCode) {
		Intent intent = new Intent(PLUGS_DATE_UPDATE_ACT);
		intent.putExtra(ADD_PLUG_PACKAGE_NAME, packName);
		context.sendBroadcast(intent);
	}
}
