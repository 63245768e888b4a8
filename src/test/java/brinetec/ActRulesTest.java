package brinetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valnorio.dailyyoga.chest.FileTool;

/** The rules the acts rest on: time shared in allotTime, the repeat cycles, revs_proper. */
@RunWith(RobolectricTestRunner.class)
public class ActRulesTest {
	Activity activity;
	ImageView view;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileTool.context = activity;
		view = new ImageView(activity);
	}

	/** The number of the frame of the given folder that the view shows. */
	String shown(String folder) {
		int colour = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
		for (int i = 0; i < 4; i++) {
			if (FileTool.getBitmap(folder + "_" + i, ".jpg").getPixel(0, 0) == colour) {
				return "" + i;
			}
		}
		return "?";
	}

	/** Runs the ticks from..to-1 and gives the frame shown after each. */
	String run(RunningStateManege manege, int from, int to, String folder) {
		StringBuilder frames = new StringBuilder();
		for (int count = from; count < to; count++) {
			manege.runningManage(count);
			frames.append(shown(folder));
		}
		return frames.toString();
	}

	static String[] frames(String folder, int... numbers) {
		String[] names = new String[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			names[i] = folder + "_" + numbers[i];
		}
		return names;
	}

	@Test
	public void allotTimeSharesTheSpareTimeByWeightAndChainsTheTriggers() {
		RunningStateManege manege = new RunningStateManege();
		BaseRunningState[] states = {
				new ProperState(0, 0, null, view, frames("Bow", 0, 1, 2, 3)),
				new RepeatState(0, 0, view, 200, 200, frames("Bow", 2, 3)),
				new SimpleRepeat(0, 0, view, 100, 100, frames("Bow", 1, 2)),
				new ProperState(0, 0, null, view, frames("Bow", 3, 0)) };
		int[] weights = { 1, 2, 1, 1 };
		for (int i = 0; i < states.length; i++) {
			states[i].setTimeWeight(weights[i]);
			manege.addRunningState(states[i]);
		}
		// minimums 400 + 800 + 400 + 200, spare 2500 over weight 5: 500 a unit;
		// the repeats are cut to whole cycles (1800 to 1600, 900 to 800)
		manege.allotTime(4300);
		long[] times = { 900, 1600, 800, 700 };
		long[] triggers = { 0, 900, 2500, 3300 };
		for (int i = 0; i < states.length; i++) {
			assertEquals(times[i], states[i].getRunningTime());
			assertEquals(triggers[i], states[i].getTriggerTime());
		}
		assertEquals(4000, manege.mRunningTimeLenght);
	}

	@Test
	public void repeatsCycleThroughTheirFramesAndLeaveAtTheirEnd() {
		view.setImageBitmap(FileTool.getBitmap("Bow_0", ".jpg"));
		// repeat: start offset 1 tick, forward, last frame held 3 ticks, back to frame 0
		RunningStateManege manege = new RunningStateManege();
		manege.addRunningState(new RepeatState(2000, 0, view, 100, 300, frames("Bow", 0, 1, 2)));
		assertEquals("0122222100" + "0122222100" + "00", run(manege, 0, 22, "Bow"));
		assertNull(manege.getRunningState(0));

		// a start offset longer than the frames
		manege.addRunningState(new RepeatState(1600, 2200, view, 300, 100, frames("Bow", 2, 3)));
		assertEquals("000" + "33322" + "222" + "33322" + "2", run(manege, 22, 39, "Bow"));

		// simple repeat: forward only, from the frame after the index it finds
		manege.addRunningState(new SimpleRepeat(600, 3900, view, 100, 200, frames("Bow", 1, 2, 3)));
		assertEquals("231231" + "1", run(manege, 39, 46, "Bow"));
		assertNull(manege.getRunningState(0));

		// two simple repeats built together, as an act builds them, each with its own index
		manege.addRunningState(new SimpleRepeat(200, 4600, view, 0, 0, frames("Bow", 1, 2, 3)));
		manege.addRunningState(new SimpleRepeat(200, 4800, view, 0, 0, frames("Bow", 0, 1)));
		assertEquals("23" + "10", run(manege, 46, 50, "Bow"));
	}

	@Test
	public void progressCountsFromItsTrigger() {
		ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		RunningStateManege manege = new RunningStateManege();
		manege.addRunningState(new ProgressState(1000, 500, bar));
		manege.runningManage(5);
		assertEquals(0, bar.getProgress());
		manege.runningManage(15);
		assertEquals(10, bar.getMax());
		assertEquals(10, bar.getProgress());
	}

	@Test
	public void revsProperPlaysAnEarlierProperBackwards() {
		Act act = new Act("act_1", activity, view, new Handler(), new TextView(activity),
				new ProgressBar(activity), 3000);
		for (int i = 0; i < 30; i++) {
			act.run();
		}
		// proper 0-3, held; repeat of 2 and 3 from tick 8; revs_proper of id 0 from tick 16
		StringBuilder frames = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			act.run();
			frames.append(shown("Opener"));
		}
		assertEquals("0123" + "3333" + "333333" + "22" + "3210", frames.toString());
	}
}
