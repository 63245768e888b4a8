package valnorio.dailyyoga.chest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the launcher does, with a mounted card, and cleans the card's folders after.
 */
public class AppRun {
	public static final File CARD_FILES = new File("/sdcard/My Yoga");
	public static final File LANGUAGE_PACKS = new File("/sdcard/.chestAcssets");

	/** Starts HomeActvity and waits until its first-run copy to /sdcard/My Yoga is done. */
	public static HomeActvity startHome() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActvity home = Robolectric.buildActivity(HomeActvity.class).setup().get();
		View progress = home.findViewById(R.id.progressbar);
		for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	/**
	 * Plays cues for 200 ms through Robolectric's MediaPlayer and the looping music for an hour (a
	 * looping player that completes floods the looper), then presses the home screen's enter.
	 */
	public static ActivityController<ExerciseActvity> startExercise(HomeActvity home) {
		final DataSource music = DataSource.toDataSource("android.resource://valnorio.dailyyoga.chest/" + R.drawable.backgroud);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(music) ? 3600000 : 200, 0));
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.enter).performClick();
		return Robolectric.buildActivity(ExerciseActvity.class, shadowOf(home).getNextStartedActivity());
	}

	public static void clean() {
		delete(CARD_FILES);
		delete(LANGUAGE_PACKS);
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
