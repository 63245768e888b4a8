/*
 * Writes debug messages to Logcat at debug level while isDebug is true.
 */
package valnorio.dailyyoga.chest;

import android.util.Log;

public class DebugTool {
	private static final boolean isDebug = true;
	public static void debug(String tag,String debugInfo){
		if(isDebug){
			Log.d(tag, debugInfo);
		}
	}
}
