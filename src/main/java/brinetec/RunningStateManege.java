/*
 * Holds the active states in a growable array, ticks each one per count and lays them out on a
 * timeline. A state removes itself from inside running, which only nulls its slot, so the loop in
 * runningManage keeps going over the same array. allotTime must run after all states are added and
 * before ticking, because it sets each base state's running and trigger times.
 */
package brinetec;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;

import junit.framework.Assert;

public class RunningStateManege {
	long mRunningTimeLenght;
	RunningState[] mRunningStates;
	Activity mActivity;
	public RunningStateManege (){
		mRunningStates=new RunningState[10];
    }
	public void addRunningState(RunningState runningState){
		Assert.assertNotNull(mRunningStates);
		boolean isMangeFull=true;
		RunningState [] tmp;
		int i;
		// The first free slot wins, so a slot emptied earlier is reused and that changes the order
		// allotTime sees.
		for (i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]==null) {
				mRunningStates[i]=runningState;
				isMangeFull=false;
				break;
			}
		}
		if (isMangeFull) {
			// When every slot is full the array doubles: 10 full slots become 20, with the new
			// state at index 10.
			tmp=new RunningState[mRunningStates.length*2];
			for (i = 0; i < mRunningStates.length; i++) {
				tmp[i]=mRunningStates[i];
			}
			tmp[mRunningStates.length]=runningState;
			mRunningStates=tmp;
			System.gc();
		}
	}
	public void removeRunningState(RunningState inRunningState){
		for (int i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]==inRunningState) {
				mRunningStates[i]=null;
			}
		}
	}
	public RunningState getRunningState(int id){
		return mRunningStates[id];
	}
	public void runningManage(long runnningCount){
		for (int i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]!=null) {
				mRunningStates[i].running(runnningCount,this);
			}
		}
		
	}
	public void allotTime(long alltime){
		int weightAll=0;
		double p;
		long allupdate=0;
		Vector<BaseRunningState> timeList=new Vector<BaseRunningState>();
		for (int i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]!=null&&mRunningStates[i] instanceof BaseRunningState) {
				weightAll+=((BaseRunningState)mRunningStates[i]).getTimeWeight();
				allupdate+=((BaseRunningState)mRunningStates[i]).updateT();
				timeList.addElement((BaseRunningState)mRunningStates[i]);
			}
		}
		// p is the time per weight unit left after every fixed updateT part. For example, alltime
		// 10000, fixed total 4000 and total weight 3 give 2000.
		p=(alltime-allupdate)*1.0d/weightAll;
		long t;
		for (BaseRunningState baseRunningState : timeList) {
			Log.d("liu", ">>>>>>>>>"+baseRunningState.getClass().toString());
			if (baseRunningState instanceof RepeatState) {
				// round the running time down to whole repeat cycles
				t=Math.round(baseRunningState.getTimeWeight()*p+baseRunningState.updateT());
				Log.d("RepeatState", ">>>>>>>>>>>>>>>>>>>="+t);
				// For example, 5300 with updateT 2500 becomes 2 and then 5000.
				t=t/baseRunningState.updateT();
				t*=baseRunningState.updateT();
				Log.d("RepeatState", ">>>>>>>>>>>>>>>>>>>="+t);
				baseRunningState.setRunningTime(t);
			} else {
			baseRunningState.setRunningTime(baseRunningState.updateT()+Math.round(baseRunningState.getTimeWeight()*p));
			}
		}
		// Each state after the first starts where the previous one ends, in array order; the first
		// keeps its own trigger time.
		for (int i = 1; i < timeList.size(); i++) {
			timeList.elementAt(i).setTriggerTime(timeList.elementAt(i-1).getTriggerTime()+timeList.elementAt(i-1).getRunningTime());
		}
		// With no base states the vector is empty and lastElement throws.
		BaseRunningState lastState=timeList.lastElement();
		mRunningTimeLenght=lastState.getRunningTime()+lastState.getTriggerTime();
		for (BaseRunningState baseRunningState : timeList) {
			Log.d("liu", baseRunningState.getClass().toString()+"start="+baseRunningState.getTriggerTime());
			Log.d("liu", baseRunningState.getClass().toString()+"runing="+baseRunningState.getRunningTime());
		}
	}
	/**
	 * Returns only the sum of fixed parts, the same total that allotTime subtracts.
	 */
	public long getAuto(){
		long allupdate=0;
		Vector<BaseRunningState> timeList=new Vector<BaseRunningState>();
		for (int i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]!=null&&mRunningStates[i] instanceof BaseRunningState) {
				allupdate+=((BaseRunningState)mRunningStates[i]).updateT();
				timeList.addElement((BaseRunningState)mRunningStates[i]);
			}
		}
		return allupdate;
	}
	public void releaseStateData() {
		for (int i = 0; i < mRunningStates.length; i++) {
			if (mRunningStates[i]!=null&&mRunningStates[i] instanceof BaseRunningState) {
				((BaseRunningState)mRunningStates[i]).release();
			}
		}
		
	}

}
