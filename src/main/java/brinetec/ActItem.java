/*
 * Plain record for one queue entry: act name, running time, position and exercise flag.
 */
package brinetec;

public class ActItem {
			
	public ActItem(String mActname,  long mRunningTime)  {
		this.mActname = mActname;
		this.mRunningTime = mRunningTime;
	}
	
	public String mActname;
	
	public long mRunningTime;
	
	//在队列的位置，或者第几个
	public int positino;
	
	public boolean isExercise; //是否运动项，而非休息项
}
