/*
 * Plays a sequence of images once. From the trigger time, each tick loads the ".jpg" bitmap at the
 * current path, shows it in this state's image view and moves on. After the last path it removes
 * itself and resets the index, so a reused instance starts again at the first image. The loaded
 * bitmap sits in a static field shared by all instances.
 */
package brinetec;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import valnorio.dailyyoga.chest.FileTool;

public class ProperState extends  BaseRunningState{
	int mIndex;
	/**
	 * Each ProperState draws into the view passed to its own constructor.
	 */
	ImageView mUpdateView;
	String[] mResPaths;

	ProperState(long runingtime, long triggertime,Handler updateHandler,ImageView updateView,String[] resPaths) {
		super(runingtime, triggertime );
		mUpdateView=updateView;
		mResPaths=resPaths;
	}

	ProperState(Handler updateHandler,ImageView updateView,String[] resPaths) {
		super( 0, 0 );
		mUpdateView=updateView;
		mResPaths=resPaths;
	}


	static Bitmap mCreatBitMap;

	@Override
	public void running(long runningCount,RunningStateManege manege) {
		if (runningCount*100>=mTriggerTime) {
			mCreatBitMap=FileTool.getBitmap(mResPaths[mIndex], ".jpg");
			updateRender();
			mIndex++;
			if (mIndex==mResPaths.length) {
				manege.removeRunningState( this);//remove self;
				mIndex=0;
				Log.d("liu", this.getClass().toString()+"\u027e\ufffd\ufffd\ufffd\u053c\ufffd");
			}
		}
	}

	@Override
	public void updateRender() {
		RenderImageView.recycleRender(mCreatBitMap, mUpdateView);
	}
	public String[] getResPaths() {
		return mResPaths;
	}

	public void setResPaths(String[] resPaths) {
		this.mResPaths = resPaths;
	}


	@Override
	public long updateT() {
		// Fixed part of 100 per image, used by the manager's allotTime; for example, 12 paths give
		// 1200.
		return 100*mResPaths.length;
	}
	@Override
	public void release() {
		mResPaths=null;
	}
}
