/*
 * Runs a guided exercise session: a strip of pose icons decides which act is loaded, the act's
 * start and end audio cues play, and the end of each act moves the strip on until a closing dialog
 * appears. Control passes through broadcasts. Selecting an icon sends COMMAND_ACT_STAET, and the
 * receiver loads that act with initAct and plays its start cue. A BroadCast_Finish_Command
 * broadcast plays the end cue, and its completion selects the next icon. onStart waits for the
 * ResManager check to complete before starting the tick loop, background music and selection, and
 * onStop releases all of them.
 */
package valnorio.dailyyoga.chest;

import brinetec.Act;
import brinetec.ActManager;

import minevel.RunningActManege;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import dorrelia.SessionView;

/**
 * 锻炼页面
 */
public class ExerciseActvity extends Activity {

	/**
	 * Action of the broadcast that the strip's selection listener sends; the receiver turns it
	 * into loading the act at the index carried in COMMAND_START_EXTR.
	 */
	private static final String COMMAND_ACT_STAET = "COMMAND_ACT_STAET";
	
	/**
	 * Extra key holding the strip position; when the extra is missing, the receiver reads index 0.
	 */
	private static final String COMMAND_START_EXTR = "COMMAND_START_EXTR";
	
	/**
	 * 动画帧播放管理器
	 */
	RunningActManege mRunningActManege;
	
	/**
	 * 资源检查接口
	 */
	ResManager resManager;
	
	/**
	 * 页面控件
	 */
	ImageView mUpdateCanvers;
	TextView  mActName;
	TextView  mActInc;
	TextView  mTimerView;
	
	/**
	 * 当前次序
	 */
	int mActIndex;
	
	/**
	 * 当前次序 对应的动作对象
	 */
	Act mAct;
	
	/**
	 * Built and registered anew in every onStart and unregistered in onStop, so it hears
	 * broadcasts only while the activity is started.
	 */
	BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * 音频播放器
	 */
	MediaPlayer mMediaPlayer;
	

	/**
	 * 背景声音
	 */
	MediaPlayer mBackAudio;
	/**
	 * The backMusic preferences, read by initbackMusic and rewritten there when a chosen file has
	 * gone.
	 */
	SharedPreferences musicshar ;
	
	    /**
	     * Background mode flags read in initbackMusic, with defaults false, true and false. In
	     * playBackAudio, noMusic blocks playback before defultMusic and selectMusic are checked.
	     */
	    boolean noMusic;
	    boolean defultMusic;
	    boolean selectMusic;
	    
	    /**
	     * Path of the user's chosen track, used only when selectMusic is set and defultMusic is
	     * not.
	     */
	    String music_path;
	
	
	/**
	 * 保存 用户选择的动作
	 */
	SharedPreferences SharedSelect;


	/**
	 * 导航
	 */
	Gallery mGallery;



	

	 /**
	  * Screen-off timeout saved by initScreen and written back by releaseScreen; it stays 0 if the
	  * very first read fails.
	  */
	 int preLockScreen= 0;

	private ScrollView scrollView ;

	private TextView tmpTextView ;

	int size ;

	private CheckBox playcheckBox;

	private Button instruc;

	/**
	 * Whether playback was running when the instruction dialog opened, so that cancelling the
	 * dialog resumes only in that case.
	 */
	boolean preCheck;
	
	/**
	 * Set by initAct. When true, the name and instructions come from the g_ arrays at g_actPostion
	 * instead of being indexed by mActIndex. actName is the title shown on screen and in the
	 * instruction dialog.
	 */
	boolean isg_actName = false;
	int g_actPostion=0;
	String actName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, or the framework throws.
		initWindowsStyle();

		// Stores this activity in FileTool's static context field before any later FileTool call
		// made from here.
		FileTool.context =  this;

		setContentView(R.layout.session_exercise);
		Log.v("ExerciseActvity", SessionView.mActItems.size()+" is ExerciseActvity");

		//存档数据
		SharedSelect = getSharedPreferences("SharedSelect", MODE_PRIVATE);


		// Finds the canvas, name and timer views that initAct later hands to each Act.
		initUpdateCanvers();
		
		playchecked();

		//音量值 大小
		initVolumSize();
		
		//背景音乐
		initbackMusic();
	
		//设置屏在界面时 不锁屏
		initScreen(this);

		initInc();

		dealTelephony();
		
		new ComAd(this);
		
		SessionView.initViewPragrams(this, "class_abs", 2);

		// Each call inserts the ticked poses into the shared static list again, so it runs once
		// per creation; initGallery later only replaces the adapter and adds selection handling.
		updateGallery();

	}


	
	private void initbackMusic(){
		musicshar = getSharedPreferences("backMusic", MODE_PRIVATE);

		noMusic =  musicshar.getBoolean("noMusic",false);

		defultMusic = musicshar.getBoolean("defultMusic", true);

		selectMusic = musicshar.getBoolean("selectMusic",false);
		
		music_path = musicshar.getString("musicpath", "");
		
		
		File f = new File(music_path);
		
		
		// When a selected file has vanished, the mode becomes no music both in memory and in
		// preferences, and the stored path and name are cleared. defultMusic is left as stored,
		// but noMusic now blocks playback anyway.
		if (!f.exists()&&selectMusic) {
			
			noMusic =  true;
			musicshar.edit().putBoolean("noMusic", true).commit();
			musicshar.edit().putBoolean("selectMusic", false).commit();
			musicshar.edit().putString("musicpath", "").commit();
			musicshar.edit().putString("musicName", null).commit();
			Toast.makeText(ExerciseActvity.this, "此音频文件被删除 请重新选择", Toast.LENGTH_LONG).show();
			
		}
		
		
	
	}
	private void initInc(){


		instruc = (Button)findViewById(R.id.ibutton);
		instruc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				displayInfo();
			}
		});
	}

    private void displayInfo(){
    	// 显示说明时暂停播放，关闭对话框后恢复
    	  preCheck = playcheckBox.isChecked();
    	  
    	  if(preCheck){
    		  playcheckBox.setChecked(false);
    	  }
      Dialog dialog = new Dialog(ExerciseActvity.this,android.R.style.Theme_Dialog);


      dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.info_bg));

      View view = LayoutInflater.from(ExerciseActvity.this).inflate(R.layout.dialog, null);

      // Like the activity window, the dialog's feature must be requested before setContentView at
      // the next step.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);



      dialog.setContentView(view);




      TextView title = (TextView)dialog.findViewById(R.id.title);
      title.setText(actName);

      TextView content = (TextView)dialog.findViewById(R.id.content);

      // Follows the source choice initAct made: the g_ instructions at g_actPostion, or
      // actinstructions by mActIndex clamped to the last entry. For example, with 20 instructions
      // and mActIndex 25, entry 19 is shown.
      if (isg_actName){
    	  content.setText(getResources().getStringArray(R.array.g_actinstructions)[g_actPostion]);
    	  
      }else{
      String[] actinstructions = getResources().getStringArray(R.array.actinstructions);
      content.setText(actinstructions[Math.min(mActIndex, actinstructions.length - 1)]);
      }




      dialog.show();
      dialog.getWindow().setLayout(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);


      // Only a cancel, such as the back key, restores the box, and only if it had been checked.
      // Re-checking fires the box listener, which starts the tick loop again.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

          public void onCancel(DialogInterface dialog) {
              if(preCheck){
              playcheckBox.setChecked(preCheck);}
          }
      });



  }

	/**
	 * Saves the current screen-off timeout and then writes -1 to the system setting. It is called
	 * from onCreate and onRestart, and releaseScreen in onStop undoes it.
	 */
	void initScreen(Context context){
		try {
			preLockScreen = android.provider.Settings.System.getInt(
					context.getContentResolver(),   

					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);

		} catch (Settings.SettingNotFoundException e) {
			// On a missing setting, the previously saved value is kept and the write below still
			// happens.
			e.printStackTrace();
		}

		android.provider.Settings.System.putInt(context.getContentResolver(), 
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, - 1);
	}

	void releaseScreen(Context context){
		android.provider.Settings.System.putInt(context.getContentResolver(), 
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, preLockScreen); 
	}

	private void playchecked() {
		playcheckBox = (CheckBox)findViewById(R.id.play);
		// Checking starts the tick loop and unchecking stops it. displayInfo and the call-state
		// listener pause and resume playback by calling setChecked, which fires this listener.
		playcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// A call can toggle the box before the check completes or after onStop released the
				// tick loop; then there is none to run, and the next check builds and starts one.
				if (mRunningActManege == null) {
					return;
				}
				if (isChecked) {
					mRunningActManege.start();
				}else{
					mRunningActManege.stop();
				}

			}
		});

	}
	
	public void playBackAudio(){
		// isOffBackAudio returns the stored on flag, default true. With neither defultMusic nor
		// selectMusic set, or a file that cannot be played, no player is created and none plays.
		if(isOffBackAudio()&&!noMusic){
			if(defultMusic){
				// defultMusic is tried first, so when both it and selectMusic are true the bundled
				// track plays.
				mBackAudio=MediaPlayer.create(ExerciseActvity.this, R.drawable.backgroud);
			}else if(selectMusic){
				mBackAudio=MediaPlayer.create(ExerciseActvity.this, Uri.parse(music_path));
				Log.v("123", music_path+"---------->>");
			}
			if(mBackAudio==null){
				return;
			}

			mBackAudio.setLooping(true);
			mBackAudio.start();
			// The stored 0–100 level is scaled to 0–1; the default of 20 gives 0.2 on both
			// channels.
			mBackAudio.setVolume(((float)getBackAudioSize())/100, ((float)getBackAudioSize())/100);
		}
	}
	
	public boolean isOffFrontAudio(){
		SharedPreferences setings = getSharedPreferences("FrontVolumSet", MODE_PRIVATE);
		return setings.getBoolean("FrontVolumSet", true);
	}

	/**
	 * 获取前景声音大小
	 * @return  范围是0-100
	 */
	public int getFrontAudioSize(){
		SharedPreferences setings = getSharedPreferences("FrontVolumSet", MODE_PRIVATE);
		// The default of 100 becomes full volume, 1.0, after the division by 100 in
		// playStartMusic.
		return setings.getInt("FrontAudioSize", 100);
	}

	/**
	 * 设置前景声音大小
	 * @param size 范围是0-100
	 */
	public void setFrontAudioSize(int size){
		SharedPreferences setings = getSharedPreferences("FrontVolumSet", MODE_PRIVATE);
		setings.edit().putInt("FrontAudioSize", size).commit();
	}
	
	/**
	 * Persists the on flag, then either starts playback through playBackAudio, which still honours
	 * noMusic and the mode, or stops and frees the current background player.
	 */
	public void setOnBackAudio(boolean isOn){
		SharedPreferences setings = getSharedPreferences("backVolumSet", MODE_PRIVATE);
		setings.edit().putBoolean("backVolumSet", isOn).commit();
		if (isOn) {
			playBackAudio();
		}else{

			if (mBackAudio!=null) {
				mBackAudio.stop();
				mBackAudio.reset();
				mBackAudio.release();
				mBackAudio = null;
			}
		}
	}

	public boolean isOffBackAudio(){
		SharedPreferences setings = getSharedPreferences("backVolumSet", MODE_PRIVATE);
		// Returns the stored on flag for background music, true when never set.
		return setings.getBoolean("backVolumSet", true);
	}

	public int getBackAudioSize(){
		SharedPreferences setings = getSharedPreferences("backVolumSet", MODE_PRIVATE);
		return setings.getInt("backAudioSize", 20)	;
	}

	public void setBackAudioSize(int s){
		SharedPreferences setings = getSharedPreferences("backVolumSet", MODE_PRIVATE);
		// Expects 0–100, as sent by the background seek bar.
		setings.edit().putInt("backAudioSize", s).commit();
	}

	
	private void initAct() {
		
		// Frees the previous act, since every selection builds a fresh Act for the current index.
		if (mAct != null) {
			mAct.release();
		}

		ProgressBar progressBar =  (ProgressBar)findViewById(R.id.progress);


		// The Act receives the canvas, the timer, the progress bar, a Handler bound to this
		// thread's looper and the item's running time.
		mAct = new Act(SessionView.ExercisemActItems.elementAt(mActIndex).mActname,this,mUpdateCanvers,new Handler(),mTimerView,progressBar,SessionView.ExercisemActItems.elementAt(mActIndex).mRunningTime);

		Log.v("indext", String.valueOf(mActIndex));
		
		String name =SessionView.ExercisemActItems.elementAt(mActIndex).mActname;
       
		Log.v("mActnames", name+"   out");
		
		
		// Entries past index 17 in a list longer than 19, except the last entry, take their name
		// and instructions from the g_ arrays at positino. All others index actnames and
		// actinstructions by mActIndex, and the last entry takes the arrays' last one. Example:
		// with 22 entries, indices 18 to 20 use the g_ arrays, while 0 to 17 and 21 do not.
		if (SessionView.ExercisemActItems.size() > 19 && mActIndex > 17 && mActIndex != (SessionView.ExercisemActItems.size() - 1)) {
			Log.v("mActnames", "in the if");
			isg_actName =  true;
		}else
			isg_actName = false;
		
		if(isg_actName){
			// For ticked poses, updateGallery sets positino to the pose's index in
			// SessionView.mActItems, so it selects the matching entry in g_actnames and
			// g_actinstructions.
			g_actPostion = SessionView.ExercisemActItems.elementAt(mActIndex).positino;
			actName = getResources().getStringArray(R.array.g_actnames)[g_actPostion];
			mActName.setText(actName);
			 Log.v("mActnames", getResources().getStringArray(R.array.g_actnames)[SessionView.ExercisemActItems.elementAt(mActIndex).positino]+"  out-----"+ mActIndex+"  "+SessionView.ExercisemActItems.elementAt(mActIndex).positino);
			
		}else{
			 System.out.println(">>>>>>>");
			 String[] actnames = getResources().getStringArray(R.array.actnames);
			 actName = actnames[Math.min(mActIndex, actnames.length - 1)];
			 System.out.println("actName"+actName);
		mActName.setText(actName);
		}
		
		
		// checkComplate creates a manager with no act, so normally the new act is handed over with
		// setRunningAct. A manager is built here only when none exists yet.
		if(mRunningActManege == null) {
			mRunningActManege = new RunningActManege(mAct);

		}else{
			mRunningActManege.setRunningAct(mAct);
			
		}


		mAct.updateRun();
		mAct.updateImageView();
	}

	/**
	 * 添加滑动杆
	 */
	private void updateGallery()
	{

		// Inserts each pose ticked in SharedSelect just before the current last entry, with
		// positino set to its index. num is re-read on each pass, so ticked poses keep their order
		// and the original last entry stays last. Example: with 19 entries and ticks 2 and 5, pose
		// 2 goes to index 18, pose 5 to 19, and the old last entry moves to 20.
		for (int i = 0; i < SessionView.mActItems.size(); i++) {
			int num =SessionView.ExercisemActItems.size();
			if( SharedSelect.getBoolean(String.valueOf(i), false)){
				SessionView.mActItems.elementAt(i).positino=i;
				SessionView.ExercisemActItems.add(num-1,SessionView.mActItems.elementAt(i));

			}
		}

		mGallery = (Gallery)findViewById(R.id.gallerycontrol);
		mGallery.setVisibility(View.VISIBLE);

		mGallery.setAdapter(new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView icon=(ImageView) getLayoutInflater().inflate(R.layout.gallryimage, null);

				String iconPath = SessionView.ExercisemActItems.elementAt(position).mActname.replace("act_", "icon_act_");

				icon.setImageBitmap(ActManager.getActIcon(iconPath));

				Log.d("iconPath", iconPath);

				return icon;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				Log.v("getCount", String.valueOf(SessionView.ExercisemActItems.size()));
				// The count is read live from the shared list, so inserted poses appear as icons.
				return SessionView.ExercisemActItems.size();
			}

		});

		mGallery.setCallbackDuringFling(false);

		mGallery.setSpacing(2);

	}
	
	private void initGallery()
	{

		// The ticked poses were put in once by updateGallery in onCreate.
		mGallery = (Gallery)findViewById(R.id.gallerycontrol);
		mGallery.setVisibility(View.VISIBLE);

		mGallery.setAdapter(new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView icon=(ImageView) getLayoutInflater().inflate(R.layout.gallryimage, null);

				String iconPath = SessionView.ExercisemActItems.elementAt(position).mActname.replace("act_", "icon_act_");

				icon.setImageBitmap(ActManager.getActIcon(iconPath));

				Log.d("iconPath", iconPath);

				return icon;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				Log.v("getCount", String.valueOf(SessionView.ExercisemActItems.size()));
				return SessionView.ExercisemActItems.size();
			}

		});

		// Selection callbacks are not sent while a fling is running, only where it stops, so a
		// fast swipe loads one act instead of every item passed.
		mGallery.setCallbackDuringFling(false);

		mGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			View preview;
			// Every selection, whether by touch or by setSelection from the end-of-act path,
			// broadcasts COMMAND_ACT_STAET so the receiver loads that act.
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				
				Intent intent = new Intent();
				
				Log.d("d", "position="+position);
				
				intent.setAction(COMMAND_ACT_STAET);
				
				intent.putExtra(COMMAND_START_EXTR, position);
				
				sendBroadcast(intent);

				// A null view still sends the broadcast; only the highlight update is skipped.
				if(view==null)
				{
					Log.v("123", "retrun");

				}else{

				// preview holds the last highlighted view, which gets the normal selector back
				// while the new view gets the selected background. On the first selection both are
				// the same view.
				if (preview==null) {
					preview =view;
					}
					preview.setBackgroundResource(R.xml.actselector);
					view.setBackgroundResource(R.drawable.act_selector_true);
					preview = view;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		mGallery.setSpacing(2);

	}
	
	
	private void initUpdateCanvers() {
		mUpdateCanvers = (ImageView)findViewById(R.id.updatecanvers);
		mActName = (TextView)findViewById(R.id.actname);
		mTimerView =  (TextView)findViewById(R.id.timerText);

	}

	private void initWindowsStyle(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onStart() {	
		Log.d("DD", "onStart>>>");
		// Registered before the resource check starts, so that selections made once the check
		// completes reach the receiver.
		registerBroadcast();
		super.onStart();
		Log.v("ExerciseActvity", SessionView.mActItems.size()+" is SessionView");

		// Playback begins only in this callback: a manager with no act is started, background
		// music plays and the strip gets its selection listener.
		resManager = new ResManager(this,new ResManager.CheckRes() {


			public void checkComplate() {

				// Created fresh each time because onStop releases and clears the previous one.
				mRunningActManege = new RunningActManege(null);
				mRunningActManege.start();
				
				playBackAudio();
				
				initGallery();


				System.out.println("checkComplate");
				Log.d("DD", "checkComplate>>>");

			}
		});


	}

	@Override
	protected void onRestart() {
		System.out.println("onRestart");
		// onStop put the screen timeout back; coming back keeps the screen on again.
		initScreen(this);
		super.onRestart();
	}

	@Override 
	protected void onStop() {
		resManager.stop();
		// Pairs with the registration in onStart; a later onStart registers a new receiver.
		unregisterReceiver(mBroadcastReceiver);

		if(mRunningActManege!=null){
			mRunningActManege.release();
			// released once: the next start builds a new one when its check completes
			mRunningActManege = null;
		}
 
		// Both players are reset, released and set to null, so the next start builds new ones.
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
 
		if (mBackAudio!=null) {
			mBackAudio.reset();
			mBackAudio.release();
			mBackAudio=null;
		}

		// Writes back the timeout saved by initScreen in onCreate or onRestart.
		releaseScreen(this);


		super.onStop();
	}


	private void initVolumSize(){



		Button button =  (Button) findViewById(R.id.volumsize);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				displaySetVolumWindows();

			}
		});
	}

	/**
	 * 设置音量对话框
	 */
	SeekBar divcebar;
	private void displaySetVolumWindows() {

		View v = getLayoutInflater().inflate(R.layout.set_volum, null);

		final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		// The device bar spans 0 to the music stream's maximum and sets the system volume
		// directly. The other two bars are app levels from 0 to 100, kept in preferences.
		int maxSize = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		SharedPreferences setings = getSharedPreferences("Volume", MODE_PRIVATE);

		int size = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		divcebar = (SeekBar)v.findViewById(R.id.volumset_divic);
		divcebar.setMax(maxSize);
		divcebar.setProgress(size);
		divcebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});




		final SeekBar bar = (SeekBar)v.findViewById(R.id.volumset_audio);

		// The cue bar can be used only while cues are on; the checkbox below keeps it in step.
		bar.setEnabled(getMediaPlayIsOn());
		bar.setMax(100);
		bar.setProgress(getFrontAudioSize());
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// A change applies at once to the cue player, if one exists, and is stored for
				// cues made later.
				if (mMediaPlayer!=null) {
					mMediaPlayer.setVolume(((float)progress)/100, ((float)progress)/100);
				}

				setFrontAudioSize(progress);

			}
		});


		CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.volumset_audio_check);

		mCheckBox.setChecked(getMediaPlayIsOn());

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				setMediaPlay(isChecked);


				bar.setEnabled(isChecked);

			}
		});


		final  SeekBar backSeekBar = (SeekBar)v.findViewById(R.id.volumset_back);
		
		
		// The background bar starts disabled when background music is off, and the noMusic check
		// below also disables its checkbox.
		if(!isOffBackAudio()){
			backSeekBar.setEnabled(false);
		}
		backSeekBar.setMax(100);
		backSeekBar.setProgress(getBackAudioSize());
		backSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}

			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}

			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if (mBackAudio!=null) {
					mBackAudio.setVolume(((float)progress)/100, ((float)progress)/100);
				}

				setBackAudioSize(progress);


			}
		});


		CheckBox backBox = (CheckBox) v.findViewById(R.id.volumset_back_check);

		backBox.setChecked(isOffBackAudio());
		
		if(noMusic){
			backBox.setEnabled(false);
			backSeekBar.setEnabled(false);
		}else{
			backBox.setEnabled(true);
		}
		
		backBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				setOnBackAudio(isChecked);

				backSeekBar.setEnabled(isChecked);


			}
		});


		Dialog dia = new Dialog(this,android.R.style.Theme_Light_Panel){
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Returning true keeps the volume keys from the default handling, so only the
				// device bar reacts.
				boolean result = true ;

				// Each volume key moves the device bar one step, and setProgress fires its
				// listener, which sets the stream volume. Steps past either end are dropped: at 0,
				// down gives -1 and at the maximum, up gives max+1, so nothing changes.
				if (keyCode== KeyEvent.KEYCODE_VOLUME_DOWN) {
					int musicSize = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int size = divcebar.getProgress();
					 if((-- size)==(-1)){

					}else{
						divcebar.setProgress(size);

						}
				  Log.v("eee",size+"  "+musicSize);
				}else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
					int size = divcebar.getProgress();

					 if((++ size)==(divcebar.getMax()+1)){

					  }else{
						divcebar.setProgress(size);

						  }

					Log.v("eee",size+"");
				}else{
					result = super.onKeyDown(keyCode, event);
				}

				return result;
			}
		};

		dia.setTitle(R.string.volumtitle);

		dia.setContentView(v);

		Button btn = (Button)dia.findViewById(R.id.dailog_ok);
		// OK only dismisses the dialog, because every change was applied as it was made.
		btn.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				dia.dismiss();
			}
		});

		dia.show();
	}

	private void registerBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COMMAND_ACT_STAET);
		intentFilter.addAction("BroadCast_Finish_Command");

		mBroadcastReceiver = new BroadcastReceiver(){

			
			public void onReceive(Context context, Intent intent) {

				if(COMMAND_ACT_STAET.equals(intent.getAction())){

					mActIndex = intent.getIntExtra(COMMAND_START_EXTR, 0);
					initAct();
					Log.d("mBroadcastReceiver", ">>>>>>>>>>>>>收到开始命令 index==>>>" + mActIndex);
					// The start audio path doubles as the name argument, which getMediaPlayer uses
					// only outside the default language.
					playStartMusic(mAct.getStartAudioPath());
				}

				if ("BroadCast_Finish_Command".equals(intent.getAction())) {



					Log.d("mBroadcastReceiver", "收到结束命令 位置"+mGallery.getSelectedItemPosition());

					Log.d("mBroadcastReceiver", "收到结束命令 index=" +mGallery.getSelectedItemPosition());

					// A finish that arrives before any act is loaded is ignored.
					if (mAct!=null) {
 
						playEndMusic(mAct.getEndAudioPath());
					}

				}

			}
		};

		registerReceiver(mBroadcastReceiver, intentFilter);
	}


	/**
	 * 播放起始音乐
	 * @param actName	动作名字
	 */
	private void playStartMusic(String actName){

		if(getMediaPlayIsOn()){

			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
			// Volume is set only when the player is first created; later cues reuse the same
			// player.
			mMediaPlayer.setVolume(((float)getFrontAudioSize())/100, ((float)getFrontAudioSize())/100);
			}
			// Reset returns the reused player to idle, so a new data source can be set.
			mMediaPlayer.reset();



			try {

				mMediaPlayer = getMediaPlayer(mMediaPlayer, actName, "start");



				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// Clears a listener left by an end cue; otherwise the end of this start cue would
				// move on to the next act.
				mMediaPlayer.setOnCompletionListener(null);

			} catch (IllegalArgumentException e) {

				Log.v("222", 111+e.getMessage());

				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.v("222", 111+e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				// On any of these failures no start cue plays and the act index is unchanged.
				Log.v("222", 111+e.getMessage());
			}
		}
	}

	/**
	 * 播放结束音乐
	 * @param actName  动作名字
	 */
	private void playEndMusic(String actName){


		if(getMediaPlayIsOn()){

			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
			}

			mMediaPlayer.reset();
			try {


				mMediaPlayer = getMediaPlayer(mMediaPlayer, actName, "end");


				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					
					public void onCompletion(MediaPlayer mp) {
						
						// Advancing happens only after the end cue finishes. setSelection fires
						// the gallery listener, which broadcasts COMMAND_ACT_STAET and so loads
						// the next act. Past the last act the index is clamped back to the last
						// position and the end dialog is shown.
						if((++mActIndex) < SessionView.ExercisemActItems.size()) {
						

						Log.d("d", "mActIndex>>>"+mActIndex);
						mGallery.setSelection(mActIndex);
						}else{
							mActIndex = SessionView.ExercisemActItems.size()-1;

							displayEndDialog();
						}
					}
				});

				mMediaPlayer.start();

			} catch (IllegalArgumentException e) {
				// IllegalArgumentException and IllegalStateException only log and leave the index
				// unchanged; only an IOException, such as a missing cue file, moves on to the next
				// act.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Without an end cue nothing completes, so the next act is selected at once.
				if((++mActIndex) < SessionView.ExercisemActItems.size()) {
					mGallery.setSelection(mActIndex);
				}else{
					mActIndex = SessionView.ExercisemActItems.size()-1;
					displayEndDialog();
				}
			}

		}else{
			// With cues off, the finish signal moves to the next act at once, or shows the end
			// dialog after the last act.
			if((++mActIndex) < SessionView.ExercisemActItems.size()) {
				
	         Log.d("d", "mActIndex>>>"+mActIndex);
			mGallery.setSelection(mActIndex);
			}else{
				mActIndex = SessionView.ExercisemActItems.size()-1;

			displayEndDialog();
				

			}
			
		}

	} 

	private void displayEndDialog(){



		// Shown after the last act. The negative button only closes it, while the neutral button
		// and each of the two images in the custom view open an external page through ACTION_VIEW.
		View view =  getLayoutInflater().inflate(R.layout.top_dialog, null);

		view.setPadding(10, 20, 10, 20);
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.Top_Rated)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {


			}
		}).setNeutralButton(R.string.more, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example/daily-yoga.php")));
			}
		}).setView(view).create();





		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();

		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,android.net.Uri.parse("https://market.android.com/details?id=valnorio.dailyyoga.chest&feature=search_result"));
				
				startActivity(intent);
			}
		});

		ImageView myyoga= (ImageView) view.findViewById(R.id.myyoga);
		myyoga.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,android.net.Uri.parse("https://market.android.com/details?id=valnorio.myyoga&feature=search_result"));
				
				startActivity(intent);
			}
		});

	}
	
	private boolean getMediaPlayIsOn(){
		SharedPreferences setings = getSharedPreferences("MediaPlay", MODE_PRIVATE);
		// The default is true, so cues play until they are switched off in the volume dialog.
		return setings.getBoolean("MediaPlayOn", true);
	}
 

	private void setMediaPlay(boolean on){
			
		// Turning cues off resets the cue player, cutting any cue now playing; turning them on
		// only stores the flag.
		if(!on){
			if(mMediaPlayer!=null){
				mMediaPlayer.reset();
			}
		}
		
		SharedPreferences setings = getSharedPreferences("MediaPlay", MODE_PRIVATE);
		setings.edit().putBoolean("MediaPlayOn", on).commit();
	}
	     
	

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 5 and 8 are matched in onOptionsItemSelected.
		menu.add(0, 5, 0, R.string.about_Name);
		menu.add(0, 8, 0, R.string.MoreApps);
		return true;
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		// 5 shows the about dialog and 8 opens a page; true is returned for every item, handled or
		// not.
		switch(item.getItemId()){
		case 5:


			new AlertDialog.Builder(ExerciseActvity.this)
			.setTitle(R.string.about_Name)   
			.setMessage(R.string.about_message)   
			.setNeutralButton(R.string.homepageTitele,   
					new DialogInterface.OnClickListener(){   

				
				public void onClick(DialogInterface dialog, int which) {   

					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://vendor.example/index.php")));

				}   
			})   
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {   


				@Override  
				public void onClick(DialogInterface dialog, int which) {   

				}  
			}).show();  




			break;
		case 8:

			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://vendor.example/products.php")));


			break;
		}

		return true;
	}

	public void dealTelephony(){

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener()
		{
			boolean isinint = true ;


			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{

				// The first callback after registering is skipped, so only later call-state
				// changes pause or resume playback.
				if (isinint) {

					isinint = false;
				}else{

					super.onCallStateChanged(state, incomingNumber);
					switch (state)
					{

					// Off-hook only logs, so an answered call keeps whatever state was set when it
					// rang.
					case TelephonyManager.CALL_STATE_OFFHOOK: //通话中 
						Log.v("123","2");
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Log.v("123", "3"+mMediaPlayer);
						// Unchecking stops the tick loop through the box listener.
						playcheckBox.setChecked(false);
						Log.v("123", "3"+mMediaPlayer);
						// The cue and the background track are paused here only when a cue player
						// exists.
						if (mMediaPlayer!=null) {
							if(mMediaPlayer.isPlaying()){
								mMediaPlayer.pause();
							}

							if(mBackAudio!=null && mBackAudio.isPlaying()){
								mBackAudio.pause();
							}
							Log.v("123", "3"+ (mBackAudio!=null && mBackAudio.isLooping()));

						}
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						// Back to idle, the box is rechecked, which restarts the tick loop, and
						// background music resumes; a paused cue is not resumed.
						playcheckBox.setChecked(true);
						if (mBackAudio!=null) {

							mBackAudio.start();
							Log.v("123", "1"+ mBackAudio.isLooping());
						}
						break;
					}

				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}



	/**
	 * Sets the data source on the given player and returns that same player, leaving prepare and
	 * start to the caller. A missing asset or file throws IOException to the caller.
	 */
	public MediaPlayer getMediaPlayer(MediaPlayer mediaplayer,String actName,String tag)throws IOException{

		if(resManager.isDefultLang()){
			AssetManager am = getAssets();
			AssetFileDescriptor fileDescriptor;

			// In the default language, tag "end" picks mAct's end path and any other tag its start
			// path; actName is not used in this branch.
			if (tag.equals("end")) {
				 fileDescriptor = am.openFd(FileTool.getMusicPath(mAct.getEndAudioPath()));
				}
			else
			{
				fileDescriptor = am.openFd(FileTool.getMusicPath(mAct.getStartAudioPath()));

				}

			Log.d("musicPath", fileDescriptor.toString());

			mediaplayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),fileDescriptor.getLength());
			// The descriptor is closed straight after setDataSource, which the player allows once
			// the call returns.
			fileDescriptor.close();
		}else{
			System.out.println("getMediaPlayer>>actName");
			// Outside the default language, the cue is read from a per-language .am file named by
			// actName.
			final File file = new File("/sdcard/.chestAcssets/My Yoga/" + resManager.getSystemLanguage() + "/"+actName+".am");
			final RandomAccessFile randomFile = new RandomAccessFile(file, "r");
			// 音频文件前200字节为头部，跳过
			mediaplayer.setDataSource(randomFile.getFD(), 200, randomFile.length() - 200);
			randomFile.close();

		}

		return mediaplayer;
	}

}
