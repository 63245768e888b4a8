/*
 * Loops an image sequence forward only, wrapping to the first frame, until trigger plus running
 * time has passed, then removes itself. It reuses RepeatState's fields and shared static bitmap
 * but not its state machine, so the offsets affect only updateT.
 */
package brinetec;

import android.util.Log;
import android.widget.ImageView;

import valnorio.dailyyoga.chest.FileTool;

public class SimpleRepeat extends RepeatState {
	SimpleRepeat(ImageView updateImageView,long startOffset,long endOffset,String[] resPaths) {
		super( updateImageView, startOffset, endOffset, resPaths );
	}
	SimpleRepeat(long runingtime, long triggertime,
			ImageView updateImageView,long startOffset,long endOffset,String[] resPaths) {
		super( runingtime, triggertime, updateImageView, startOffset, endOffset, resPaths );
	}
	@Override
	public void running(long runningCount,RunningStateManege manege) {
		if (runningCount*100>=mTriggerTime) {
			if (runningCount*100>=mRuningTime+mTriggerTime) {
				Log.d("RepeatState", this.getClass().toString()+">>>mRuningTime="+mRuningTime);
				manege.removeRunningState( this);//remove self;
				mResPaths=null;
			}
			else {
				mIndex++;
				if (mIndex==mResPaths.length) {
					mIndex=0;
				}
				mRender=FileTool.getBitmap(mResPaths[mIndex], ".jpg");
				updateRender();
			}
		}
	}
	@Override
	public long updateT() {
		// One cycle is a single forward pass plus both offsets: 10 paths with offsets of 3 and 2
		// give 1500.
		return (mResPaths.length+mEndOffset+mStartOffset)*100;
	}

}
