package valnorio.dailyyoga.chest;

import android.app.Activity;

/**
 * Stand-in for the ad banner: ads are an outside service that is not rebuilt here. It shows no
 * ads and does nothing.
 */
public class ComAd {
	public ComAd(Activity activity) {
	}
}
