/*
 * Runs a shared timer loop on an Android Handler that calls the current Act's run() about every
 * 100 ms while running is switched on. All instances share the handler, the current Act, the
 * running flag and the instance count, so each instance's start, stop, setRunningAct and release
 * affect every other instance. The first constructor builds the handler, each constructor restarts
 * the loop, and the last release ends it.
 */
package minevel;

import brinetec.Act;

import android.os.Handler;
import android.os.Message;

public class RunningActManege  {
	public static final int updateBasicTime = 100;
	static Act mRunningAct;
	private static int instanceCount = 0;
    static Handler mUpdateHandle = null;
    private static boolean isThreadRun = false;
    Act[] mActslist;
	public RunningActManege(Act runningAct) {
		// Resets the shared flag, so a new instance pauses every instance until start() is called.
		isThreadRun = false;
        mRunningAct = runningAct;
        if(instanceCount == 0){
        	// Built only when no instance is counted, so every instance shares one handler on the
        	// constructing thread's Looper.
        	mUpdateHandle = new Handler(){
        		public void handleMessage(Message msg) {
        			long prev = System.currentTimeMillis();
        			super.handleMessage(msg);
        			if(null!=mRunningAct&&isThreadRun){
        				mRunningAct.run();
        			}
        			// Subtracts the run time from the period: a 30 ms run waits 70 ms, and a 150
        			// ms run gives -50, clamped to 0.
        			long stop = updateBasicTime - (System.currentTimeMillis() - prev);
        			if (stop < 0) {
        				stop = 0;
        			}
        			// After the last release nulls the handler, the tick in progress does not
        			// reschedule and the loop ends.
        			if(mUpdateHandle != null) {
        				Message m = mUpdateHandle.obtainMessage();
        				m.arg1 = 0;
        				mUpdateHandle.sendMessageDelayed(m, stop);
        			}
        		}
        	};
        }
        // A loop already running for a live instance is replaced, so only one loop ticks.
        mUpdateHandle.removeMessages(0);
        Message m = mUpdateHandle.obtainMessage();
        m.arg1 = 0;
        mUpdateHandle.sendMessageDelayed(m, 1);
        instanceCount ++;
	}
	
	public void start(){
		isThreadRun = true;
	}
	
	public void stop(){
		isThreadRun =false;
	}
	
	public void setRunningAct(Act runningAct){
		mRunningAct = runningAct;
	}
	
	public boolean isStart(){
		return isThreadRun;
	}
	
	public void release(){
		// Decrements the shared count; only the last release removes pending ticks and drops the
		// handler, so a later constructor builds a fresh one.
		if((--instanceCount) <=0){
			mUpdateHandle.removeMessages(0);
			mUpdateHandle =null;
			instanceCount = 0;
		}
	}
}
