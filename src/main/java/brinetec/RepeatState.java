/*
 * Plays an image sequence forward and back in a loop, pausing at each end, until trigger plus
 * running time has passed; then it removes itself and drops its paths. A state machine in running
 * walks start (waiting mStartOffset ticks), repeat (one frame per tick, with the direction in
 * step) and end (waiting mEndOffset ticks before reversing).
 */
package brinetec;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import valnorio.dailyyoga.chest.FileTool;

public class RepeatState extends BaseRunningState{

	 int state;
	 final static int start=0,repeat=1,end=2; 
	long mStartOffset;
	long mEndOffset;
	/**
	 * The frame index of this state alone, reset by its constructor.
	 */
	int mIndex;
	ImageView mupdateView; 
	int step=1;

	RepeatState(long runingtime, long triggertime,ImageView updateImageView,long startOffset,long endOffset,String[] resPaths) {
		super( runingtime, triggertime );
		// Offsets are kept in ticks, so 300 becomes 3.
		mStartOffset=startOffset/100;
		mEndOffset=endOffset/100;
		mupdateView=updateImageView;
		state=start;
		mResPaths=resPaths;
		this.setResPaths(resPaths);
		mIndex=0;
	}
	

	RepeatState(ImageView updateImageView,long startOffset,long endOffset,String[] resPaths) {
		super( 0, 0 );
		mStartOffset=startOffset/100;
		mEndOffset=endOffset/100;
		mupdateView=updateImageView;
		state=start;
		mResPaths=resPaths;
		this.setResPaths(resPaths);
		mIndex=0;

	}


	public void setResPaths(String[] resPaths) {
		this.mResPaths = resPaths;
	}



	String[] mResPaths;


	/**
	 * Static, so every RepeatState and SimpleRepeat shares this bitmap, and release on any of them
	 * clears it for all.
	 */
	static Bitmap mRender;

	@Override
	public void running(long runningCount,RunningStateManege manege) {

		if (runningCount*100>=mTriggerTime) {
			if (runningCount*100>=mRuningTime+mTriggerTime) {
				Log.d("RepeatState", this.getClass().toString()+">>>mRuningTime="+mRuningTime);
				manege.removeRunningState( this);//remove self;
				mResPaths=null;
			}
			else {
				// Example with 4 paths and start offset 2: start ticks raise mIndex to 2. Repeat
				// then shows frames 1, 2 and 3, and hitting 4 shows frame 3 again and enters end.
				// After the end offset, step -1 shows 2, 1 and 0, and -1 shows 0 and returns to
				// start.
				switch (state) {
				case start:
					Log.d("RepeatState", "repaet  start offset>>>>>>>>>>>>>>>>>"+mIndex);	
					if (mIndex==0) {
						step=1;	
					}
					mIndex+=step;
					if (mIndex>=mStartOffset) {
						state=repeat;
						mIndex=0;
					}
					break;
				case repeat:
					mIndex+=step;
					if (mIndex==mResPaths.length) {
						mIndex=mResPaths.length-1;
						state=end;
					}
					else if (mIndex==-1) {
						state=start;
						mIndex=0;
					}
					mRender=FileTool.getBitmap(mResPaths[mIndex], ".jpg");
					updateRender();
					Log.d("RepeatState", "repaet>>>>>>>>>>>>>>>>>"+mIndex);

					break;
				case end:
					Log.d("RepeatState", "repaet  end offset>>>>>>>>>>>>>>>>>"+mIndex);
					mIndex+=step;
					if (mIndex>=mResPaths.length-1+mEndOffset) {
						mIndex=mResPaths.length-1;
						step=-1;
						state=repeat;
					}
					break;

				default:
					break;
				}
			}
		}

	}

	@Override
	public void updateRender() {
		RenderImageView.recycleRender(mRender, mupdateView);
	}
	@Override
	public long updateT() {
		// One full cycle: a forward pass, a backward pass and both offsets. For example, 10 paths
		// with offsets of 3 and 2 ticks give (20+2+3)*100 = 2500.
		return (mResPaths.length*2+mEndOffset+mStartOffset)*100;
	}



	@Override
	public void release() {
		mResPaths=null;
		mRender=null;

	}
}
