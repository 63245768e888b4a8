/*
 * Shows a session built by SessionView from the XML name and title in the starting intent, with an
 * options menu for an about dialog and a page of more apps. For the class_g session a tips view is
 * revealed; tapping it opens a dialog whose contact line starts an email chooser.
 */
package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import dorrelia.SessionView;

public class SessionActvity extends Activity {
	
	SessionView sessionView;
	ListView list;
	
	/**
	 * The session view's list setup runs before finishing; the log records how many items
	 * SessionView.mActItems holds at that point.
	 */
	@Override
	public void finish() {
		sessionView.intiListView();
		super.finish();
		Log.v("ExerciseActvity", SessionView.mActItems.size()+"is SessionActvity");
	}

	private void initWindowsStyle( )
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before content is added, so this runs even before
		// super.onCreate.
		initWindowsStyle();
	
		super.onCreate(savedInstanceState);
		FileTool.context=this;
		sessionView=new SessionView(this,
				getIntent().getStringExtra("sessione_XML_Name"),getIntent().getStringExtra("sessionTitle") );
		// Calling equals on the literal makes a missing extra yield false instead of throwing.
		// This activity never calls setContentView, so the tips view can only come from content
		// SessionView has set.
		if ("class_g".equals(getIntent().getStringExtra("sessione_XML_Name"))) {
			View tips = findViewById(R.id.tips);
			tips.setVisibility(View.VISIBLE);
			tips.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTips(SessionActvity.this);
				}
			});
		}
		new ComAd(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 5 and 8 are the ones onOptionsItemSelected switches on.
		menu.add(0, 5, 0, R.string.about_Name);
		menu.add(0, 8, 0, R.string.MoreApps);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, known or not, is reported as handled, so none reaches the superclass.
		switch (item.getItemId()) {
		case 5: 
			new AlertDialog.Builder(this)
			   .setTitle(R.string.about_Name)
			   .setMessage(R.string.about_message)
			   .setNeutralButton(R.string.homepageTitele, new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialoginterface, int i){
				     startActivity(new Intent(Intent.ACTION_VIEW, 
				    		 Uri.parse("http://yogaapp.example/index.php")));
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
	
	void showTips(Activity activity){
		
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Dialog);	

		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.info_bg));
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_g, null);

		// requestFeature has to precede setContentView below, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(this.getString(R.string.g_Tips));
		
		
		
		TextView contents = (TextView) dialog.findViewById(R.id.contents);
		// message/rfc822 narrows the chooser to apps that send mail, with recipient and subject
		// preset.
		contents.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);  
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"advisor@yogaapp.example" }); 

		email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.connect_email_title)); 
		email.setType("message/rfc822"); 
		startActivity(Intent.createChooser(email, getResources().getText(R.string.app_name)));
		}
		});
		
		
		
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText( this.getString(R.string.g_tipsmassege));
		
	
		
		
		
		dialog.show();
		
		
		// Set after show so this size overrides the one the window took when shown.
		dialog.getWindow().setLayout(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			);
	}

}
