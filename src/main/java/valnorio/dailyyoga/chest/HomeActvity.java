package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorrelia.SessionView;

/**
 * The start: copies the bundled files to the card on the first run and opens the other screens.
 */
public class HomeActvity extends Activity {

	/**
	 * Download sizes kept by DownloadHelp, and the handler that shows its progress.
	 */
	public static SharedPreferences netMusic;
	public static Handler outHandler;

	ProgressBar progressBar;
	TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
		FileTool.context = this;

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressText = (TextView) findViewById(R.id.downLoadText);

		netMusic = getSharedPreferences("netMusic", MODE_PRIVATE);
		outHandler = new Handler() {
			public void handleMessage(Message msg) {
				// arg2 bytes on disk of arg1 in all, obj the speed in KB/s
				showProgress(msg.arg2 / 1024, msg.arg1 / 1024, msg.arg2 / 1024 + "/" + msg.arg1 / 1024 + " KB  " + msg.obj + " KB/s");
			}
		};

		initSessionButton(R.id.study, "class_abs", R.string.study);
		initSessionButton(R.id.userControl, "class_g", R.string.g_info);
		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the exercise adds the poses ticked in the class_g list, read from mActItems
				SessionView.initViewPragrams(HomeActvity.this, "class_g", 1);
				startActivity(new Intent(HomeActvity.this, ExerciseActvity.class));
			}
		});
		findViewById(R.id.yogaseries).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActvity.this, shopActivity.class));
			}
		});
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		startActivity(new Intent(this, FreatureActivity.class));
		copyFileSystem();
	}

	private void initSessionButton(int id, final String sessionName, final int title) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActvity.this, SessionActvity.class);
				intent.putExtra("sessione_XML_Name", sessionName);
				intent.putExtra("sessionTitle", getString(title));
				startActivity(intent);
			}
		});
	}

	/**
	 * First run: the bundled files go to /sdcard/My Yoga/ on a background thread, with the KB
	 * copied shown as they come.
	 */
	private void copyFileSystem() {
		if (FileTool.isSdCardAvailableWrite() && !FileTool.isFileSystemCreated()) {
			long[] size = new long[1];
			FileTool.getAssetsSize(this, FileTool.filesystem, size);
			final int max = (int) (size[0] / 1024);
			final Handler copyHandler = new Handler() {
				int copied = 0;

				public void handleMessage(Message msg) {
					if (msg.what == -1) {
						progressBar.setVisibility(View.GONE);
						progressText.setVisibility(View.GONE);
					} else {
						copied += msg.what;
						showProgress(copied, max, copied + "/" + max + " KB");
					}
				}
			};
			showProgress(0, max, "0/" + max + " KB");
			new Thread() {
				public void run() {
					FileTool.copyAssetsTosdcard(HomeActvity.this, FileTool.filesystem,
							"/sdcard/" + FileTool.filesystem + "/", copyHandler);
				}
			}.start();
		}
	}

	void showProgress(int progress, int max, String text) {
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setMax(max);
		progressBar.setProgress(progress);
		progressText.setText(text);
	}
}
