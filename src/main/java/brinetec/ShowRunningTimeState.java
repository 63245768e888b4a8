package brinetec;

import android.widget.TextView;

/**
 * Shows rendercontext in its TextView. On its own it counts down the time left as m:ss from its
 * trigger until trigger + running time, then leaves the manager.
 */
public class ShowRunningTimeState extends BaseRunningState {
	TextView mShowRunningInfo;
	String rendercontext;

	public ShowRunningTimeState(long runingtime, long triggertime, TextView showRunningInfo) {
		super(runingtime, triggertime);
		mShowRunningInfo = showRunningInfo;
	}

	@Override
	public void running(long runningCount, RunningStateManege manege) {
		if (runningCount*100>=mTriggerTime) {
			long left = (mTriggerTime+mRuningTime-runningCount*100)/1000;
			rendercontext = left/60+":"+(left%60<10?"0":"")+left%60;
			updateRender();
		}
		if (runningCount*100>=mTriggerTime+mRuningTime) {
			manege.removeRunningState( this);//remove self;
		}
	}

	@Override
	public void updateRender() {
		mShowRunningInfo.setText(rendercontext);
	}
}
