/*
 * Shows one act of a session through StudyView, given SessionView's act list and the ActIndex
 * (default 0) and sessionName extras. A partial wake lock is taken on creation and released on
 * finish and again on destroy; release errors, such as a second release, are swallowed.
 */
package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import dorrelia.SessionView;
import dorrelia.StudyView;

public class StudyActvity extends Activity {
	/**
	 * Stays null if acquiring failed; unLockScreen's catch covers that case.
	 */
	PowerManager.WakeLock mWakeLock;
	StudyView displayStudyWindows;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate but before setContentView, which is all requestWindowFeature
		// needs.
		initWindowsStyle();
		setContentView(R.layout.study);
	
		initDisplayWindows();
		
		
		lockScreen();
		
		initAbout();
		
		new ComAd(this);
	}
	
	private void initAbout() {
		Button aboutButton= (Button) findViewById(R.id.about);
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent i = new Intent(android.content.Intent.ACTION_SEND);  
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"advisor@yogaapp.example" }); 

					i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.connect_email_title) ); 
					i.setType("message/rfc822"); 
					startActivity(Intent.createChooser(i, getResources().getText(R.string.app_name)));
			}
		});
	}

	void initDisplayWindows() {
		// SessionView's static act list is handed over before the view for the chosen act is
		// built.
		StudyView.setActPragrams(SessionView.mActItems);
		displayStudyWindows=new StudyView(this,
				getIntent().getIntExtra("ActIndex", 0), 
				getIntent().getStringExtra("sessionName"));
		
	}

	private void lockScreen() {
		try {
			PowerManager  pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 // A partial wake lock keeps the CPU running, not the screen; the tag labels the lock in
		 // system diagnostics.
		 mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"XYTEST");
		mWakeLock.acquire();
		} catch (Exception e) {}
    
    
	}
	private void unLockScreen(){
		try {
			mWakeLock.release();
		} catch (Exception e) {}

	}
	private void initWindowsStyle( )
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    
	}

	@Override
	public void finish() {
		// The study view is released and the wake lock dropped before super.finish.
		displayStudyWindows.release();
		unLockScreen();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The system can destroy the screen without finish, so the wake lock is released here too.
		unLockScreen();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 5, 0, R.string.about_Name);
		menu.add(0, 8, 0, R.string.MoreApps);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		 case 5: 
		     new AlertDialog.Builder(this)
		    .setTitle(R.string.about_Name)
		    .setMessage(R.string.about_message)
		    .setNeutralButton(R.string.homepageTitele, new DialogInterface.OnClickListener(){
		     public void onClick(DialogInterface dialoginterface, int i){
		    	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://yogaapp.example/index.php")));
		     }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialoginterface, int i) {
		     }
		    })
		    .show();
		     break;
		   case 8: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://yogaapp.example/products.php")));
		    break;
		   default:
		    break;
		   }
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("123","onPause");
		  if(displayStudyWindows.prevPlay){
			  displayStudyWindows.play();
		  }
	}
	

}
