/*
 * Runs the study screen, which plays one act at a time from the static mActPragrams list;
 * setActPragrams must fill that list before construction. The constructor wires views and buttons,
 * builds the current Act and its RunningActManege, registers a finish broadcast receiver and
 * overrides the screen-off timeout. Play, restart, previous and next all rebuild or drive the Act
 * through initAct and the manager. prevPlay and isEnd carry the play/pause state between calls.
 * release unregisters the receiver, restores the timeout and clears the static list.
 */
package dorrelia;

import brinetec.Act;
import brinetec.ActItem;

import minevel.RunningActManege;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import valnorio.dailyyoga.chest.R;

import java.util.Vector;

public class StudyView {
	
	Activity mActivity;
	int mActIndex;
	Act mAct;
	ImageView mUpdateCanvers;
	TextView mActName, mActInc, mTimerView;
	Button prevButton, nextButton, reStart;
	RadioButton play;
	ProgressBar mProgressBar;
	RunningActManege runningActManege;
	/**
	 * Holds the screen-off timeout read in initScreen so releaseScreen can put it back; stays 0 if
	 * reading fails.
	 */
	int preLockScreen = 0;
	
	String sessionName; 
	
	boolean isEnd = false;
	/**
	 * Decides what the next play() does: true means stop and show the play icon, false means start
	 * and show the pause icon.
	 */
	public boolean prevPlay = true;

	public static void setActPragrams(Vector<ActItem> mActPragrams) {
		StudyView.mActPragrams = mActPragrams;
	}

	static Vector<ActItem> mActPragrams;

	/**
	 * Order matters here. Views are looked up before initAct uses them, and initPrevButton assigns
	 * nextButton before initNextButton sets its listener. reStart and play are also found before
	 * play() touches them. The manager is started, then play() runs with prevPlay still true, so
	 * the screen opens stopped.
	 */
	public StudyView(Activity activity, int index, String name){
	
		Log.v("StudyView", name);
		this.sessionName = name;
		this.mActIndex = index;
		mActivity = activity;
		mProgressBar = (ProgressBar)mActivity.findViewById(R.id.progress);
		initActCanver();
		initPrevButton();
		initNextButton();
		initActInction();
		reStart();
		initAct();
		registerBroadcast();
		runningActManege.start();
		initScreen(mActivity);
		mAct.updateImageView();
		play();
	}

	 /**
	  * Saves the current timeout, then writes -1 in its place; writing system settings needs the
	  * matching platform permission.
	  */
	 void initScreen(Context context) {
			try {
				preLockScreen = Settings.System.getInt(
					      context.getContentResolver(),
					      Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			} 
			Settings.System.putInt(context.getContentResolver(),
				      Settings.System.SCREEN_OFF_TIMEOUT, 
				      -1);
	    }

	    void releaseScreen(Context context) {
	       Settings.System.putInt(context.getContentResolver(),  
					        Settings.System.SCREEN_OFF_TIMEOUT, preLockScreen);
	    }
	

	/**
	 * Rebuilds the Act for mActIndex and sets its name and instructions from the string arrays at
	 * that same index, using the g_ arrays for the class_g session. The manager is created once
	 * and afterwards only pointed at the new Act.
	 */
	private void initAct() {
		initActPragram();
		if (mActInc == null) {
			mActInc = (TextView) mActivity.findViewById(R.id.actInc);
		}
		if(sessionName.equals("class_g")){
			mActName.setText(mActivity.getResources().getStringArray(R.array.g_actnames)[mActIndex]);
			mActInc.setText(mActivity.getResources().getStringArray(R.array.g_actinstructions)[mActIndex]);
		}else{
			mActName.setText(mActivity.getResources().getStringArray(R.array.actnames)[mActIndex]);
			mActInc.setText(mActivity.getResources().getStringArray(R.array.actinstructions)[mActIndex]);
		}
		if (runningActManege == null) {
			runningActManege = new RunningActManege(mAct);
		} else {
			runningActManege.setRunningAct(mAct);
		}
		mAct.updateRun();
	}

	/**
	 * The previous Act is released before it is replaced. The new one takes its name and running
	 * time from mActPragrams at mActIndex and gets a Handler bound to the calling thread.
	 */
	void initActPragram() {
		if (mAct != null) {
			mAct.release();
		}
		mAct = new Act(mActPragrams.elementAt(mActIndex).mActname, mActivity,
				mUpdateCanvers, new Handler(), mTimerView, mProgressBar,
				 mActPragrams.elementAt(mActIndex).mRunningTime);
	}
	private BroadcastReceiver mFinishMassgeReceiver;
	/**
	 * The receiver is registered on the activity, so release must unregister it before the
	 * activity goes away.
	 */
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadCast_Finish_Command");
		mFinishMassgeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				if (intent.getAction().equals("BroadCast_Finish_Command")) {
					end();
				}
				
			}
		};
		mActivity.registerReceiver(mFinishMassgeReceiver, filter);
	}
	/**
	 * Runs when the finish broadcast arrives: reloads the current act, stops it, and sets prevPlay
	 * false and isEnd true. The next play() press then redraws the image and starts again.
	 */
	void end() {
		isEnd = true;
		prevPlay = false;
		play.setBackgroundResource(R.xml.playlayoutcheck);
		reStart.setEnabled(false);
		initAct();
		runningActManege.stop();
		
	}

	private void reStart() {
		reStart = (Button) mActivity.findViewById(R.id.replay);
		reStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				runningActManege.stop();
				initAct();
				System.gc();
				runningActManege.start();
				mAct.updateRun();
				mAct.updateImageView();
				
			}
		});
	}

	private void initActInction() {
		final ViewFlipper flipper = (ViewFlipper) mActivity
				.findViewById(R.id.studyView);
		RadioGroup actFord = (RadioGroup) mActivity.findViewById(R.id.actlayout);
		actFord.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching to instructions pauses playback. prevPlay is first set to the inverse
				// of the running state, so if the act was running, the next play() starts it
				// again.
				if (checkedId == R.id.ins) {
					flipper.showPrevious();
					prevPlay = !runningActManege.isStart();
					runningActManege.stop();
					reStart.setEnabled(false);
				} else if (checkedId == R.id.play) {
					flipper.showNext();
				}
			}
		});

		play = (RadioButton) mActivity.findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play();
				Log.v("123","play");
				
			}
		});

		

	}

	/**
	 * Starts or stops playback based on prevPlay, then stores the manager's actual running state
	 * in prevPlay for the next call. After an end, it first redraws the act image.
	 */
	public void play() {
		
		if (isEnd) {
			isEnd = false;
			mAct.updateImageView();
		}
		
		if (prevPlay) {
				runningActManege.stop();
				play.setBackgroundResource(R.xml.playlayoutcheck);
				play.setChecked(true);
				play.invalidate();
				reStart.setEnabled(false);
				
		} else {
			
				runningActManege.start();
				play.setBackgroundResource(R.xml.pausecheck);
				play.setChecked(true);
				play.invalidate();
				reStart.setEnabled(true);
				
				
			
		}

		prevPlay = runningActManege.isStart();

	}
	
	
	

	private void initActCanver() {
		mUpdateCanvers = (ImageView) mActivity
				.findViewById(R.id.studycanvers);
		mActName = (TextView) mActivity.findViewById(R.id.actname);
		mTimerView = (TextView) mActivity.findViewById(R.id.timerText);

	}

	

	private void initPrevButton() {

		prevButton = (Button) mActivity.findViewById(R.id.prev);
		nextButton = (Button) mActivity.findViewById(R.id.next);
		prevButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// Stepping below 0 clamps back to 0 and loads nothing. From index 1, for example,
				// the press loads act 0 and hides prev.
				mActIndex--;
				if (mActIndex == -1) {
					mActIndex = 0;
				} else {
					initAct();
					mAct.updateRun();
					mAct.updateImageView();
					if (mActIndex == 0) {
						prevButton.setVisibility(View.INVISIBLE);
						nextButton.setVisibility(View.VISIBLE);
					} else {
						nextButton.setVisibility(View.VISIBLE);
					}
				}

			}
		});

	}

	private void initNextButton() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				mActIndex++;
				// With 5 acts, a press at index 4 reaches 5, is clamped back to 4 and loads
				// nothing; from 3 it loads act 4 and hides next.
				if (mActIndex == mActPragrams.size()) {
					mActIndex = mActPragrams.size() - 1;
				} else {
					initAct();
					mAct.updateRun();
					mAct.updateImageView();
					if (mActIndex == mActPragrams.size() - 1) {
						nextButton.setVisibility(View.INVISIBLE);
						prevButton.setVisibility(View.VISIBLE);
					} else {
						prevButton.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		initPrevAndNext();

	}

	/**
	 * Sets only the starting visibility: a single act hides both buttons, and otherwise the button
	 * pointing past the current end is hidden.
	 */
	private void initPrevAndNext() {
		if (mActPragrams.size() == 1) {
			nextButton.setVisibility(View.INVISIBLE);
			prevButton.setVisibility(View.INVISIBLE);
		} else if (mActIndex == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		} else if (mActPragrams.size() - 1 == mActIndex) {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Nulls the shared list, so setActPragrams has to be called again before another StudyView is
	 * built.
	 */
	public void release() {
		runningActManege.release();
		mActPragrams = null;
		mActivity.unregisterReceiver(mFinishMassgeReceiver);
		releaseScreen(mActivity);
	}

}
