/*
 * Base for UnSycQueue tasks; the queue sets and clears isStart to mark whether run has begun.
 */
package valnorio.dailyyoga.chest;

public abstract class  UnSycTask{
	boolean isStart=false;
	public abstract void run(UnSycQueue unSycQueue);

	public boolean isStartRunning() {
	
		return isStart;
	}

}
