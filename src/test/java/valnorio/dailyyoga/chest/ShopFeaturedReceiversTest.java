/*
 * Covers the screens and receivers reached outside the session flow: the shop list of other apps,
 * the featured screen the home screen queues on launch, and the package-added, connectivity and
 * boot receivers. Installed packages and network state are set through Robolectric's
 * package-manager and connectivity shadows. Broadcasts are delivered by idling the main looper.
 * Launch counts are read back from the countDisplay preferences.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The more-apps list, the featured screen and the three receivers. */
@RunWith(RobolectricTestRunner.class)
public class ShopFeaturedReceiversTest {
	/**
	 * The store link that both the featured banner and the get-free button must open.
	 */
	static final String FEATURED = "https://market.android.com/details?id=imoblife.brainwavestus&feature=search_result";
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		AppRun.clean();
	}

	@Test
	public void shopListsSixAppsAndATapOpensThatRowsLink() throws Exception {
		HomeActvity home = AppRun.startHome();
		// Drops the featured-screen intent the first launch queued, so the next intent read is the
		// shop's.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.yogaseries).performClick();
		Activity shop = Robolectric.buildActivity(shopActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.actionlist);
		assertEquals(6, list.getAdapter().getCount());
		// getView with no recycled view builds row 4 directly, without waiting for the list to lay
		// out.
		View row = list.getAdapter().getView(4, null, list);
		assertEquals(R.drawable.a5, shadowOf(((ImageView) row.findViewById(R.id.action_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("Chest yoga full", ((TextView) row.findViewById(R.id.action_title)).getText().toString());
		assertEquals("Every chest pose.", ((TextView) row.findViewById(R.id.action_text)).getText().toString());

		// A tap on a row opens a view intent for that row's own store link, told apart here by the
		// package id in the query.
		list.performItemClick(row, 4, 4);
		Intent view = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://market.android.com/details?id=valnorio.dailyyoga.chest.full&feature=search_result", view.getDataString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(shadowOf(shop).getNextStartedActivity().getDataString().contains("id=valnorio.dailyyoga.hips&"));
	}

	@Test
	public void featuredScreenOnTheFirstLaunchLinksToTheStoreOrCloses() throws Exception {
		FreatureActivity featured = featured(AppRun.startHome());
		assertFalse(featured.isFinishing());
		featured.findViewById(R.id.brainwave_banner).performClick();
		assertEquals(FEATURED, shadowOf(featured).getNextStartedActivity().getDataString());
		featured.findViewById(R.id.get_free).performClick();
		Intent store = shadowOf(featured).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(FEATURED, store.getDataString());
		featured.findViewById(R.id.try_later).performClick();
		assertTrue(featured.isFinishing());
	}

	@Test
	public void featuredShowsOnLaunchesOneAndSixAndNeverWhileItsAppIsInstalled() throws Exception {
		install("imoblife.brainwavestus");
		// With the featured app installed, the screen finishes at once and the launch count stays
		// at 0.
		assertTrue(featured(AppRun.startHome()).isFinishing());
		assertEquals(0, app.getSharedPreferences("countDisplay", 0).getInt("count", 0));

		shadowOf(app.getPackageManager()).removePackage("imoblife.brainwavestus");
		List<Boolean> shown = new ArrayList<Boolean>();
		for (int launch = 1; launch <= 6; launch++) {
			// Each pass builds a new home screen as one more launch. The featured screen must stay
			// open on launches 1 and 6 only, and the count reaches 6.
			shown.add(!featured(Robolectric.buildActivity(HomeActvity.class).setup().get()).isFinishing());
		}
		assertEquals(List.of(true, false, false, false, false, true), shown);
		assertEquals(6, app.getSharedPreferences("countDisplay", 0).getInt("count", 0));
	}

	@Test
	public void packageAddedAnnouncesOnlyAnInstalledYogaPlug() {
		install("valnorio.yogaplug.x");
		install("com.other.app");
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED);
		// The manifest must route the package-added action to AddPlugBroadcast.
		assertEquals(AddPlugBroadcast.class, shadowOf(app).getReceiversForIntent(added).get(0).getClass());
		// Three cases: an installed plug, an installed app with another prefix, and a plug name
		// that is not installed. Only the first may be announced.
		for (String name : new String[] { "valnorio.yogaplug.x", "com.other.app", "valnorio.yogaplug.gone" }) {
			// Robolectric registers manifest receivers by action alone (no data scheme), so it delivers
			// an intent with data only when the intent names the receiver's class
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)).setClass(app, AddPlugBroadcast.class));
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> announced = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// The three incoming intents are in this list too, so only those with the plug-update
			// action are counted.
			if (AddPlugBroadcast.PLUGS_DATE_UPDATE_ACT.equals(sent.getAction())) {
				announced.add(sent.getStringExtra(AddPlugBroadcast.ADD_PLUG_PACKAGE_NAME));
			}
		}
		assertEquals(List.of("valnorio.yogaplug.x"), announced);
	}

	@Test
	public void connectivityChangeSetsTheFlagWithWifiAndClearsItWithNothing() {
		// The flag is static and outlives each test, so it is set to a known value first.
		staticData.conntentNet = false;
		// A mobile disconnect leaves the flag false, a wifi connection sets it, and a wifi
		// disconnect with no other network up clears it.
		connect(ConnectivityManager.TYPE_MOBILE, false);
		connect(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(staticData.conntentNet);
		connect(ConnectivityManager.TYPE_WIFI, false);
		assertFalse(staticData.conntentNet);
	}

	@Test
	public void bootBroadcastReachesBootReceiver() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(BootReceiver.class, shadowOf(app).getReceiversForIntent(boot).get(0).getClass());
		app.sendBroadcast(boot);
		// Only delivery is checked: the receiver must handle the broadcast without throwing on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the FreatureActivity that this launch of the home screen asked for. */
	static FreatureActivity featured(HomeActvity home) {
		// Consumes the next queued intent, which must be the featured one. setup runs its
		// creation, during which it may already finish.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(FreatureActivity.class, intent).setup().get();
	}

	void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Registers the package with the shadow package manager so lookups by name find it, until
		// removePackage takes it away.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	void connect(int type, boolean connected) {
		// The coarse and detailed states are set to match and stored for that network type before
		// the broadcast is sent.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
				.setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
		// The broadcast carries no extras, so the change shows only through the network info
		// stored on the shadow.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
