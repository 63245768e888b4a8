/*
 * Drives ExerciseActvity end to end on Robolectric. Each test sets shared preferences (ticked
 * class_g rows, music or voice settings), starts the home screen and presses enter through AppRun,
 * and then moves the main looper's clock forward so the acts play. Cues are recorded through the
 * file descriptor transform: each cue file handed to the player becomes a line naming the act on
 * screen, the cue file and the act's progress. tearDown stops the screen and wipes the card, so
 * the static tick count and the copied files do not carry over into the next test.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActvityTest {
	/** Each cue as it is set on the player: the act name shown, the cue file, the act's progress. */
	final List<String> cues = new ArrayList<String>();
	/**
	 * Kept so that tearDown can pause and stop the screen that start created.
	 */
	ActivityController<ExerciseActvity> controller;
	ExerciseActvity exercise;

	@After
	public void tearDown() {
		// onStop releases the tick loop, whose count is static
		if (controller != null) {
			controller.pause().stop();
		}
		AppRun.clean();
	}

	/** From the home screen, with the class_g rows given ticked, as the enter button starts it. */
	ExerciseActvity start(String... ticked) throws Exception {
		HomeActvity home = AppRun.startHome();
		// SharedSelect holds one boolean per ticked class_g row, keyed by the row number written
		// as a string. It is committed before enter is pressed so that the exercise sees it.
		SharedPreferences.Editor select = home.getSharedPreferences("SharedSelect", 0).edit();
		for (String row : ticked) {
			select.putBoolean(row, true);
		}
		select.commit();
		// the cues are bundled assets: the offset in the apk names the file
		final Map<Long, String> files = new HashMap<Long, String>();
		for (String file : home.getAssets().list("My Yoga/musics")) {
			files.put(home.getAssets().openFd("My Yoga/musics/" + file).getStartOffset(), file);
		}
		// Runs whenever the player is given a file descriptor. It builds the cue from the shown
		// act name, the asset file and the progress bar as a whole percent; for example, progress
		// 3 of max 6 gives 50%.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ProgressBar progress = (ProgressBar) exercise.findViewById(R.id.progress);
			String cue = text(R.id.actname) + " " + files.get(offset) + " " + progress.getProgress() * 100 / progress.getMax() + "%";
			// Robolectric's Gallery.setSelection calls the listener itself before the framework does
			if (cues.isEmpty() || !cues.get(cues.size() - 1).equals(cue)) {
				cues.add(cue);
			}
			// The returned cue becomes the data source, so AppRun's media info provider gives each
			// cue the 200 ms length, because a cue never equals the music source.
			return cue;
		});
		// exercise is assigned before setup because the transform above reads exercise's views,
		// and setup may already hand a cue to the player.
		controller = AppRun.startExercise(home);
		exercise = controller.get();
		controller.setup();
		return exercise;
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs each message that falls due within
		// that span, which is how the exercise's timers advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	String text(int id) {
		return ((TextView) exercise.findViewById(id)).getText().toString();
	}

	static SharedPreferences prefs(String name) {
		// Reads the app's named preferences from the application context, the same store the
		// activity writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void playsEveryActWithItsCuesAndTheTickedPosesBeforeTheLast() throws Exception {
		start("1", "3");
		// 150 seconds is enough for all 21 acts to play and for the end dialog to show.
		idle(150000);
		Resources res = exercise.getResources();
		String[] names = res.getStringArray(R.array.actnames);
		String[] poses = res.getStringArray(R.array.g_actnames);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 21; i++) {
			// class_abs: act_1..act_4 in turn, its last act act_4; class_g rows 1 and 3 are act_3 and act_1
			String name = i < 18 ? names[i] : i == 18 ? poses[1] : i == 19 ? poses[3] : names[18];
			int act = i < 18 ? i % 4 + 1 : i == 18 ? 3 : i == 19 ? 1 : 4;
			// Every act gives a start cue at 0% and an end cue at 100%, so the list holds 42
			// entries in all.
			expected.add(name + " start_act_" + act + ".ogg 0%");
			expected.add(name + " end_act_" + act + ".ogg 100%");
		}
		assertEquals(expected, cues);
		// The background music is still playing after the last act.
		assertTrue(exercise.mBackAudio.isPlaying());
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(end.isShowing());
		assertEquals(exercise.getString(R.string.Top_Rated), shadowOf(end).getTitle());
		// The end dialog is the only dialog shown during the whole run.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		// The neutral button starts an activity whose data is the rating page.
		end.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertEquals("http://www.vendor.example/daily-yoga.php", shadowOf(exercise).getNextStartedActivity().getDataString());
	}

	@Test
	public void withVoiceCuesOffTheEndDialogShowsAfterTheLastAct() throws Exception {
		// With voice cues off, no player is given a cue file, so cues must stay empty.
		prefs("MediaPlay").edit().putBoolean("MediaPlayOn", false).commit();
		start();
		((Gallery) exercise.findViewById(R.id.gallerycontrol)).setSelection(17);
		idle(7000);
		assertEquals(exercise.getResources().getStringArray(R.array.actnames)[18], text(R.id.actname));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(7000);
		assertEquals(exercise.getString(R.string.Top_Rated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(cues.isEmpty());
	}

	/**
	 * Opens the info dialog with the i button and reads its title and content. It then cancels the
	 * dialog so the next call gets a new one.
	 */
	String info() {
		exercise.findViewById(R.id.ibutton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String info = ((TextView) dialog.findViewById(R.id.title)).getText() + ": " + ((TextView) dialog.findViewById(R.id.content)).getText();
		dialog.cancel();
		return info;
	}

	@Test
	public void theInfoDialogShowsTheCurrentActsInstructions() throws Exception {
		start("1", "3");
		Resources res = exercise.getResources();
		Gallery gallery = (Gallery) exercise.findViewById(R.id.gallerycontrol);
		assertEquals(res.getStringArray(R.array.actnames)[0] + ": " + res.getStringArray(R.array.actinstructions)[0], info());
		// With rows 1 and 3 ticked, index 19 is class_g row 3, so the text comes from the g_
		// arrays; index 20 is back on the class_abs arrays at names[18].
		gallery.setSelection(19);
		idle(100);
		assertEquals(res.getStringArray(R.array.g_actnames)[3] + ": " + res.getStringArray(R.array.g_actinstructions)[3], info());
		gallery.setSelection(20);
		idle(100);
		assertEquals(res.getStringArray(R.array.actnames)[18] + ": " + res.getStringArray(R.array.actinstructions)[18], info());
	}

	@Test
	public void theVolumeDialogSetsTheVoiceAndMusicSettings() throws Exception {
		start();
		AudioManager audio = (AudioManager) exercise.getSystemService(Context.AUDIO_SERVICE);
		// The device bar must start at the music stream's current volume, 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		exercise.findViewById(R.id.volumsize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar device = (SeekBar) dialog.findViewById(R.id.volumset_divic);
		assertEquals(7, device.getProgress());
		// A volume-down key in the dialog lowers both the bar and the stream by one step, from 7
		// to 6.
		dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(6, device.getProgress());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		((SeekBar) dialog.findViewById(R.id.volumset_audio)).setProgress(40);
		((SeekBar) dialog.findViewById(R.id.volumset_back)).setProgress(60);
		// Each click unticks a check box: voice cues off and music off. Both bar values are saved,
		// and mBackAudio is dropped.
		dialog.findViewById(R.id.volumset_audio_check).performClick();
		dialog.findViewById(R.id.volumset_back_check).performClick();
		assertEquals(40, prefs("FrontVolumSet").getInt("FrontAudioSize", 0));
		assertEquals(60, prefs("backVolumSet").getInt("backAudioSize", 0));
		assertFalse(prefs("MediaPlay").getBoolean("MediaPlayOn", true));
		assertFalse(prefs("backVolumSet").getBoolean("backVolumSet", true));
		assertNull(exercise.mBackAudio);
		// Ticking music again creates a new player at the saved level, so a bar value of 60 gives
		// a volume of 0.6.
		dialog.findViewById(R.id.volumset_back_check).performClick();
		assertTrue(prefs("backVolumSet").getBoolean("backVolumSet", false));
		assertTrue(exercise.mBackAudio.isPlaying());
		assertEquals(0.6f, shadowOf(exercise.mBackAudio).getLeftVolume(), 0.001f);
		dialog.findViewById(R.id.dailog_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aMissingChosenMusicFileSwitchesToNoMusic() throws Exception {
		SharedPreferences music = prefs("backMusic");
		// The chosen music path points at a file that is not on the card.
		music.edit().putBoolean("defultMusic", false).putBoolean("selectMusic", true).putString("musicpath", "/sdcard/My Yoga/gone.ogg").commit();
		start();
		// The missing file switches the settings to no music, clears the selection and shows the
		// toast below.
		assertTrue(music.getBoolean("noMusic", false));
		assertFalse(music.getBoolean("selectMusic", true));
		assertNull(exercise.mBackAudio);
		assertEquals("此音频文件被删除 请重新选择", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNeitherMusicChosenTheExerciseRunsWithoutMusic() throws Exception {
		// Default music is off and no file is chosen, yet the exercise still opens on the first
		// act.
		prefs("backMusic").edit().putBoolean("defultMusic", false).commit();
		start();
		assertNull(exercise.mBackAudio);
		assertEquals(exercise.getResources().getStringArray(R.array.actnames)[0], text(R.id.actname));
	}

	@Test
	public void aRingingCallUnticksPlayAndPausesUntilTheCallEnds() throws Exception {
		start();
		CheckBox play = (CheckBox) exercise.findViewById(R.id.play);
		TelephonyManager phone = (TelephonyManager) exercise.getSystemService(TelephonyManager.class);
		// While the phone rings, the timer text does not change for a whole second and the music
		// is paused.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(1000);
		String shown = text(R.id.timerText);
		idle(1000);
		assertFalse(play.isChecked());
		assertEquals(shown, text(R.id.timerText));
		assertFalse(exercise.mBackAudio.isPlaying());
		// When the call returns to idle, play is ticked again and both the timer and the music
		// resume.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(2000);
		assertTrue(play.isChecked());
		assertFalse(shown.equals(text(R.id.timerText)));
		assertTrue(exercise.mBackAudio.isPlaying());
	}

	@Test
	public void aCallWhileTheScreenIsStoppedLeavesItToRunOnComingBack() throws Exception {
		start();
		idle(3000);
		// Here the call rings and ends while the screen is stopped; after restart and resume the
		// timer must keep moving.
		controller.pause().stop();
		TelephonyManager phone = (TelephonyManager) exercise.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		controller.restart().resume();
		idle(2000);
		String shown = text(R.id.timerText);
		idle(2000);
		assertFalse(shown.equals(text(R.id.timerText)));
	}

	@Test
	public void theMenuShowsAboutAndOpensTheProductsPage() throws Exception {
		start();
		Menu menu = new RoboMenu(exercise);
		exercise.onCreateOptionsMenu(menu);
		// Item ids 5 and 8 are the about entry and the more-apps entry.
		assertEquals(exercise.getString(R.string.about_Name), menu.findItem(5).getTitle().toString());
		assertEquals(exercise.getString(R.string.MoreApps), menu.findItem(8).getTitle().toString());
		exercise.onOptionsItemSelected(menu.findItem(5));
		assertEquals(exercise.getString(R.string.about_Name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		exercise.onOptionsItemSelected(menu.findItem(8));
		// The more-apps item starts an activity whose data is the products page.
		assertEquals("http://vendor.example/products.php", shadowOf(exercise).getNextStartedActivity().getDataString());
	}
}
