/*
 * Runs tasks one at a time: only the head of the vector is started, and the next starts only when
 * the running task is passed to remove. Tasks added before start wait for it, and stop only keeps
 * new heads from starting.
 */
package valnorio.dailyyoga.chest;

import android.util.Log;

import java.util.Vector;

public class UnSycQueue{

	Vector<UnSycTask> sycTasks=new Vector<UnSycTask>();
	boolean isRunning=false;
	public void  add(UnSycTask sycTask){
		sycTask.isStart=false;
		sycTasks.addElement(sycTask);
		update();
		Log.d("UnSycQueue", "add");
	}
	public void start(){
		isRunning=true;
		update();
		
		}
	
	public void stop(){
		isRunning=false;
	}
	public void update(){
		// isStart is set before run, so repeated or re-entrant update calls never start the same
		// head twice.
		if(isRunning&&sycTasks.size()>0&&!sycTasks.firstElement().isStartRunning()){
			sycTasks.firstElement().isStart=true;
			sycTasks.firstElement().run(this);
			
		}
		
		Log.d("UnSycQueue", "update");
	}
	
	public void remove(final UnSycTask unSycTask) {

		unSycTask.isStart=false;
		sycTasks.removeElement(unSycTask);
		update();
		Log.d("UnSycQueue", "remove");
	}

}
