/*
 * Base class that stores a state's running time, trigger time and time weight behind getters and
 * setters. updateT returns 0 and release does nothing unless a subclass overrides them.
 */
package brinetec;

//称重状态继承此父类
public abstract class BaseRunningState implements RunningState{
	
	//运行时 , 该状态所占的时间
	long mRuningTime;
	//运行的开始时间
	long mTriggerTime;
	
	int mTime_weight;
	
	public BaseRunningState(long runingtime, long triggertime) {
		mRuningTime = runingtime;
		mTriggerTime = triggertime;
	}
	
	public long getRunningTime() {
		return mRuningTime;
	}

	public long getTriggerTime() {
		return mTriggerTime;
	}

	public void setRunningTime(long runningtime) {
		mRuningTime = runningtime;
	}
	
	public void setTriggerTime(long triggertime ) {
		mTriggerTime = triggertime;
	}
	
	public void setTimeWeight(int timeWeight) {
		mTime_weight = timeWeight;
	}
	
	public int getTimeWeight() {
		return mTime_weight;
	}	
	
	public long updateT() {
		return 0; 
	}

	public void release() {
		
	}
}
