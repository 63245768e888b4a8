/*
 * Drives a progress bar: from the trigger time it sets progress to the ticks elapsed since the
 * trigger. It removes itself once past trigger plus running time.
 */
package brinetec;

import android.widget.ProgressBar;

public class ProgressState extends BaseRunningState{
	ProgressBar mProgressBar;

    public ProgressState(long runingtime, long triggertime,ProgressBar progressBar) {
		super(runingtime, triggertime);
		mProgressBar=progressBar;
		// Max is in ticks: 5000 gives 50.
		mProgressBar.setMax((int)runingtime/100);
	}


	@Override
	public void updateRender() {
	}

	

	


	@Override
	public void running(long runningCount,RunningStateManege manege) {
		if (runningCount*100>=mTriggerTime) {
			mProgressBar.setProgress((int) (runningCount - mTriggerTime/100));
		}
		if (runningCount*100>mTriggerTime+mRuningTime) {
			manege.removeRunningState( this);//remove self;
		}
		
	}
}
