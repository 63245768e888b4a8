/*
 * Shows a fixed text at the first tick whose count times 100 reaches the trigger time, then
 * removes itself so it fires only once.
 */
package brinetec;

import android.util.Log;
import android.widget.TextView;

public class MomentState extends ShowRunningTimeState {
	
	
	public MomentState(long triggertime,TextView showMommentInfo,String showRunningInfo) { 
		super(0, triggertime, showMommentInfo);
		rendercontext=showRunningInfo;
	}


	@Override
	public void running(long runningCount,RunningStateManege manege) {
		// Running time is 0, so only the trigger time matters here.
		if(runningCount*100>=mTriggerTime){
			updateRender();
			manege.removeRunningState( this);//remove self;
			Log.d("liu", this.getClass().toString()+"\u027e\ufffd\ufffd\ufffd\u053c\ufffd");
			
		}
	}


	

}
