/*
 * Stores network reachability in staticData.conntentNet on each broadcast: false when neither
 * mobile nor wifi reports connected, true otherwise.
 */
package valnorio.dailyyoga.chest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class content extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conManager=(ConnectivityManager)
		
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only mobile and wifi are checked, so any other connection type counts as no network.
		NetworkInfo mobileInfo=conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo=conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// a device may lack a mobile or wifi interface, in which case its info is null
		if((mobileInfo==null||!mobileInfo.isConnected())&&(wifiInfo==null||!wifiInfo.isConnected())){
			staticData.conntentNet=false;
			Log.v("net", "\ufffd\u03ff\ufffd");
		}else{
			Log.v("net", "l\ufffd\ufffd");
		staticData.conntentNet=true;
		 }
	}

}
