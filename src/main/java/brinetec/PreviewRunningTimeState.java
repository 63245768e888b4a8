/*
 * Animates a text view from the trigger time: until the end it shows the info text plus a cycling
 * dot suffix. At the end it shows the end text once and removes itself.
 */
package brinetec;

import android.util.Log;
import android.widget.TextView;

public class PreviewRunningTimeState extends ShowRunningTimeState{
	String mInfo;
	String mEnd;
    public PreviewRunningTimeState(long runingtime, long triggertime,
			TextView showRunningInfo,String info,String endinfo) {
		super(runingtime, triggertime, showRunningInfo);
		mInfo=info;
		mEnd=endinfo;
		Log.d("liu", mEnd);
	}




	



	@Override
	public void running(long runningCount,RunningStateManege manege) {
		// The end test comes first and compares against the running time alone, so once it is
		// reached it wins over the dot animation.
		if (runningCount*100>=mRuningTime) {
			Log.d("liu", this.getClass().toString()+"delete self");
			rendercontext=mEnd;
			updateRender();
			manege.removeRunningState( this);//remove self;
		}
		else if(runningCount*100>=mTriggerTime){
			// animated dots cycle every 8 ticks
			String sub="";
			// For example, count 20 gives 20/8=2 and 2%4=2, so three dots; count 32 gives 4%4=0,
			// so one dot.
			switch ((int)((runningCount/8)%4)) {
			case 0:
				sub="  \u00b7      ";
				break;
			case 1:
				sub="  \u00b7  \u00b7   ";
				break;
			case 2:
				sub="  \u00b7  \u00b7  \u00b7";
				break;
			case 3:
				sub="         ";
				break;

			default:
				break;
			}
			rendercontext=mInfo+sub;
			updateRender();
		}
		
	}
}
