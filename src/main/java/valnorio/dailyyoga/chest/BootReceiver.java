/*
 * Receives broadcasts but takes no action, because onReceive has an empty body.
 */
package valnorio.dailyyoga.chest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
