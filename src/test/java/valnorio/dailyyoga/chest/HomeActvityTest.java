/*
 * Drives one fresh start of the home screen under Robolectric and checks what it leaves behind. It
 * looks at the featured screen launched first, the session files written under AppRun.CARD_FILES,
 * the progress bar, and the activity or effect each button produces. AppRun.clean runs after each
 * test.
 */
package valnorio.dailyyoga.chest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActvityTest {

	@After
	public void tearDown() {
		AppRun.clean();
	}

	@Test
	public void firstRunCopiesTheFilesAndTheButtonsOpenEachScreen() throws Exception {
		// getNextStartedActivity pops intents in the order they were queued. The featured-screen
		// intent from the launch must be taken off first, before any click's intent can be read.
		HomeActvity home = AppRun.startHome();
		ShadowActivity shadow = shadowOf(home);
		assertEquals(FreatureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(AppRun.CARD_FILES, "classes/default/class_abs.xml").exists());
		assertTrue(new File(AppRun.CARD_FILES, "laug/default/class_g_l.xml").exists());
		// By the time startHome returns, the bar is hidden but still carries a positive maximum.
		assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());
		assertTrue(((ProgressBar) home.findViewById(R.id.progressbar)).getMax() > 0);

		home.findViewById(R.id.study).performClick();
		Intent study = shadow.getNextStartedActivity();
		assertEquals(SessionActvity.class.getName(), study.getComponent().getClassName());
		// The two list buttons start the same screen and differ only in the session file named in
		// this extra: class_abs here, class_g below.
		assertEquals("class_abs", study.getStringExtra("sessione_XML_Name"));
		home.findViewById(R.id.userControl).performClick();
		assertEquals("class_g", shadow.getNextStartedActivity().getStringExtra("sessione_XML_Name"));
		home.findViewById(R.id.enter).performClick();
		assertEquals(ExerciseActvity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.yogaseries).performClick();
		assertEquals(shopActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Exit is checked only by the home screen finishing, not by any started intent.
		home.findViewById(R.id.exit).performClick();
		assertTrue(home.isFinishing());
	}
}
