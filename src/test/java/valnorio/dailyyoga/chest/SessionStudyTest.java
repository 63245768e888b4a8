/*
 * Walks from the home screen into the session lists and the study screen, checking what each shows
 * and starts. Robolectric records started activities instead of launching them, so the helpers
 * build each next activity from the intent the previous one queued and idle the main looper so
 * posted work runs. The study countdown is driven by virtual time through idleFor, so timing is
 * checked without real waiting. Other tests cover pose ticks stored in the SharedSelect
 * preferences, the study screen's wake lock, and the options menus that the list and study screens
 * share.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import dorrelia.SessionView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The session lists, the study screen and their menus, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionStudyTest {

	@After
	public void tearDown() {
		AppRun.clean();
	}

	static SessionActvity openList(HomeActvity home, int button) {
		home.findViewById(button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// On the first launch the home screen also queues the featured-screen intent. Intents are
		// skipped until one for SessionActvity turns up.
		while (!SessionActvity.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(home).getNextStartedActivity();
		}
		SessionActvity list = Robolectric.buildActivity(SessionActvity.class, intent).setup().get();
		// Idling lets the list lay out its rows so getChildAt returns views.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static StudyActvity openStudy(SessionActvity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.sessionlist)).performItemClick(row);
		// The shadow's item click goes through the list's click listener, which queues the study
		// intent read here.
		return Robolectric.buildActivity(StudyActvity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper's virtual clock by ms, running each task that falls due on the way.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void sessionListsShowTheActsTickPosesAndOpenTheStudyScreen() throws Exception {
		HomeActvity home = AppRun.startHome();
		SessionActvity abs = openList(home, R.id.study);
		ListView list = abs.findViewById(R.id.sessionlist);
		// The class_abs session lists 19 acts.
		assertEquals(19, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("Chest opener", ((TextView) row.findViewById(R.id.actname)).getText().toString());
		// The row icon must hold a decoded bitmap, not an empty drawable.
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.itemicon)).getDrawable()).getBitmap());
		abs.findViewById(R.id.info).performClick();
		assertEquals("Follow each pose of the session in turn; the timer shows the time left for each pose.",
				text(ShadowDialog.getLatestDialog(), R.id.content));
		shadowOf(list).performItemClick(2);
		Intent study = shadowOf(abs).getNextStartedActivity();
		assertEquals(StudyActvity.class.getName(), study.getComponent().getClassName());
		// The study screen receives the row index and the session file name as extras.
		assertEquals(2, study.getIntExtra("ActIndex", -1));
		assertEquals("class_abs", study.getStringExtra("sessionName"));

		SessionActvity g = openList(home, R.id.userControl);
		CheckBox tick = ((ListView) g.findViewById(R.id.sessionlist)).getChildAt(1).findViewById(R.id.rightCheck);
		tick.performClick();
		// A tick stores the row index as a boolean key in SharedSelect and toasts the pose's name.
		assertTrue(g.getSharedPreferences("SharedSelect", 0).getBoolean("1", false));
		assertEquals("Extra bow added to the exercise", ShadowToast.getTextOfLatestToast());
		tick.performClick();
		// Reading with default true proves the second tick writes false rather than leaving the
		// key unset.
		assertFalse(g.getSharedPreferences("SharedSelect", 0).getBoolean("1", true));
		assertEquals("Extra bow removed from the exercise", ShadowToast.getTextOfLatestToast());
		g.findViewById(R.id.tips).performClick();
		assertEquals(g.getString(R.string.g_tipsmassege), text(ShadowDialog.getLatestDialog(), R.id.content));
	}

	@Test
	public void studyScreenCountsDownPlaysTheActAndSteps() throws Exception {
		StudyActvity study = openStudy(openList(AppRun.startHome(), R.id.study), 0);
		ViewFlipper pages = study.findViewById(R.id.studyView);
		ImageView picture = study.findViewById(R.id.studycanvers);
		ProgressBar progress = study.findViewById(R.id.progress);
		View play = study.findViewById(R.id.play);
		assertEquals("Chest opener", text(study, R.id.actname));
		assertEquals("Ready", text(study, R.id.timerText));
		assertSame(picture, pages.getCurrentView());

		study.findViewById(R.id.ins).performClick();
		assertTrue(pages.getCurrentView().findViewById(R.id.actInc) != null);
		assertEquals(study.getResources().getStringArray(R.array.actinstructions)[0], text(study, R.id.actInc));
		// This first press only flips back from the instructions page; the next press starts the
		// countdown.
		play.performClick();
		assertSame(picture, pages.getCurrentView());

		play.performClick();
		idle(1500);
		// The count reads Set 1.5 s after the first press and again 1.5 s after the second; 1 s
		// after the third it reads Start.
		assertEquals("Set", text(study, R.id.timerText));
		play.performClick();
		idle(1500);
		assertEquals("Set", text(study, R.id.timerText));
		play.performClick();
		idle(1000);
		assertEquals("Start", text(study, R.id.timerText));
		Set<Integer> frames = new HashSet<Integer>();
		Set<String> times = new HashSet<String>();
		int most = 0;
		// Samples every 100 ms of virtual time, at most 40 times (4 s), stopping once the count is
		// back at Ready.
		for (int i = 0; i < 40 && !"Ready".equals(text(study, R.id.timerText)); i++) {
			// The top-left pixel serves as a fingerprint of the frame shown; four distinct values
			// mean four frames were drawn.
			frames.add(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
			times.add(text(study, R.id.timerText));
			most = Math.max(most, progress.getProgress());
			idle(100);
		}
		assertEquals(4, frames.size());
		assertTrue(times.contains("0:01"));
		// During the act progress must climb past 20, then be back at 0 when it ends.
		assertTrue(most > 20);
		assertEquals(0, progress.getProgress());
		// Ready must return within 1.5 s after sampling stops.
		idle(1500);
		assertEquals("Ready", text(study, R.id.timerText));

		play.performClick();
		idle(1500);
		// Pressing replay during the countdown resets it to Ready.
		study.findViewById(R.id.replay).performClick();
		assertEquals("Ready", text(study, R.id.timerText));
		// next and prev step through the same session's acts; Cobra is the one after Chest opener.
		study.findViewById(R.id.next).performClick();
		assertEquals("Cobra", text(study, R.id.actname));
		study.findViewById(R.id.prev).performClick();
		assertEquals("Chest opener", text(study, R.id.actname));

		study.findViewById(R.id.about).performClick();
		Intent chooser = shadowOf(study).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// about shares through a chooser that wraps a send intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		study.finish();
	}

	@Test
	@Config(qualifiers = "w320dp-h200dp")
	public void leavingAScrolledListKeepsEachTickOnItsOwnPose() throws Exception {
		HomeActvity home = AppRun.startHome();
		// Pose 0 is ticked before the list opens, so its row must load ticked.
		home.getSharedPreferences("SharedSelect", 0).edit().putBoolean("0", true).commit();
		SessionActvity g = openList(home, R.id.userControl);
		ListView list = g.findViewById(R.id.sessionlist);
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		g.finish();
		// Finishing while scrolled must leave the first shared act item still flagged as in the
		// exercise, with the tick kept on pose 0.
		assertTrue(SessionView.mActItems.elementAt(0).isExercise);
	}

	@Test
	public void aStudyScreenRebuiltWithoutFinishLetsGoOfItsLockAndTicksOnce() throws Exception {
		SessionActvity list = openList(AppRun.startHome(), R.id.study);
		shadowOf((ListView) list.findViewById(R.id.sessionlist)).performItemClick(0);
		ActivityController<StudyActvity> screen = Robolectric.buildActivity(StudyActvity.class, shadowOf(list).getNextStartedActivity()).setup();
		// The latest wake lock is the one the study screen has just taken.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// recreate destroys this instance without finish and builds a new one. The old lock must
		// be released, and the new screen's countdown must still read Set after 1.5 s, as in a
		// fresh start.
		screen.recreate();
		assertFalse(lock.isHeld());
		StudyActvity study = screen.get();
		study.findViewById(R.id.play).performClick();
		idle(1500);
		assertEquals("Set", text(study, R.id.timerText));
		study.finish();
	}

	@Test
	public void menusShowAboutAndOpenTheProductsPage() throws Exception {
		SessionActvity list = openList(AppRun.startHome(), R.id.study);
		StudyActvity study = openStudy(list, 0);
		for (Activity screen : new Activity[] { list, study }) {
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			// Both screens must put about under item id 5 and the products page under id 8.
			screen.onOptionsItemSelected(menu.findItem(5));
			AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(about.isShowing());
			assertEquals(screen.getString(R.string.about_message), shadowOf(about).getMessage().toString());
			about.dismiss();
			screen.onOptionsItemSelected(menu.findItem(8));
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("http://yogaapp.example/products.php", page.getDataString());
		}
		study.finish();
	}
}
