/*
 * Holds one app-wide static flag, conntentNet, initially false.
 */
package valnorio.dailyyoga.chest;

public class staticData {
	public static boolean conntentNet = false;
}
