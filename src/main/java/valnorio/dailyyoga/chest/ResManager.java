/*
 * Checks whether the language pack for the device locale is unpacked on external storage and, when
 * it is not, walks the user through a dialog that downloads the pack as a zip and unpacks it. The
 * constructor either calls CheckRes at once or builds the dialog. Done starts downLoadAsyncTask.
 * Its result either passes the zip to UnZipFile or shows a retry state. The dialog widgets,
 * mAsyncTask and mCheckRes are shared by every step. The zip stays beside its folder until
 * unpacking finishes, which is how the install checks spot a partial install.
 */
package valnorio.dailyyoga.chest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResManager {
	private static final String DOWNLAOD_PATH = "https://s3.amazonaws.com/yoga_root/chest/1.0/";
	/**
	 * Each pack sits here as a zip and a folder named after getSystemLanguage, e.g.
	 * CH-language.zip and CH-language.
	 */
	public static final String LOACAL_PATH = "/sdcard/.chestAcssets/My Yoga/";

	CheckRes mCheckRes;
	Activity mActivity;

	Dialog dialog;
	TextView updateView;
	Button doneButton;
	Button cancalButton;
	ProgressBar progressBar;
	/**
	 * Null until the first download starts, which is why the first cancel handler checks it.
	 */
	downLoadAsyncTask mAsyncTask;

	/**
	 * When the pack is installed the callback runs before the constructor returns; otherwise the
	 * dialog is created and shown, so this must run on the UI thread.
	 */
	public ResManager(Activity activity, CheckRes checkRes) {
		mActivity = activity;
		mCheckRes = checkRes;
		if (isInstallLangRes()) {
			if (mCheckRes != null) {
				mCheckRes.checkComplate();
			}
		} else {

			initState();
		}
	}

	/**
	 * Returns false only when storage is mounted, the language is not "default" and its folder is
	 * missing or still has its zip beside it, which unpacking deletes only once it is complete.
	 * Unmounted storage counts as installed, so no download is offered.
	 */
	public boolean isInstallLangRes() {
		System.out.println(Environment.getExternalStorageState()
				+ new File(LOACAL_PATH + getSystemLanguage()).getName()
				+ new File(LOACAL_PATH + getSystemLanguage()).exists());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println(new File(LOACAL_PATH + getSystemLanguage())
					.getAbsolutePath());
			if (!getSystemLanguage().equals("default")
					&& (!new File(LOACAL_PATH + getSystemLanguage()).exists()
							|| new File(LOACAL_PATH + getSystemLanguage() + ".zip").exists())) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Unlike isInstallLangRes this ignores the mount state: a missing or unfinished folder means
	 * the default language is used.
	 */
	public boolean isDefultLang() {
		if (getSystemLanguage().equals("default")
				|| !new File(LOACAL_PATH + getSystemLanguage()).exists()
				|| new File(LOACAL_PATH + getSystemLanguage() + ".zip").exists()) {
			return true;
		}
		return false;
	}

	/**
	 * The locale string is cut at its first underscore, so zh_CN becomes zh and maps to
	 * CH-language; ko and ja map likewise, and any other language gives default.
	 */
	public String getSystemLanguage() {
		String language = null;
		String sLocale = Locale.getDefault().toString();
		System.out.println("Locale>>" + sLocale);
		int index = sLocale.indexOf("_");
		if (index != -1) {
			sLocale = sLocale.substring(0, index);
		}
		System.out.println("Locale>>" + sLocale);
		if (sLocale.equals("zh")) {
			language = "CH-language";
		} else if (sLocale.equals("ko")) {
			language = "KO-language";
		} else if (sLocale.equals("ja")) {
			language = "JA-language";
		} else
			language = "default";
		return language;
	}

	public void downloadLanguage(String taskname) {
		mAsyncTask = new downLoadAsyncTask();
		mAsyncTask.execute(taskname);
	}

	/**
	 * The dialog cannot be dismissed with back, so it ends only through cancel(), whose listener
	 * reports completion to CheckRes.
	 */
	public void initState() {
		dialog = new Dialog(mActivity, android.R.style.Theme_Light_Panel);
		dialog.setContentView(R.layout.download_layout);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (mCheckRes != null) {
					mCheckRes.checkComplate();
				}

			}
		});

		updateView = (TextView) dialog.findViewById(R.id.massge);
		updateView.setText(R.string.prompt_dialog_massege);

		doneButton = (Button) dialog.findViewById(R.id.done);
		cancalButton = (Button) dialog.findViewById(R.id.cancal);
		progressBar = (ProgressBar) dialog.findViewById(R.id.downlaod_progress);

		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				downloadState();

			}
		});
		cancalButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mAsyncTask != null) {
					mAsyncTask.cancel(true);
				}

				dialog.cancel();
			}
		});
	}

	/**
	 * Removes the cancel listener first, so closing the dialog here does not call checkComplate;
	 * does nothing when the pack was installed and no dialog exists.
	 */
	public void stop() {
		if (dialog != null) {
			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
			}
			dialog.setOnCancelListener(null);
			dialog.cancel();
		}
	}

	/**
	 * Used by Done and Retry alike; each call builds a new task, since an AsyncTask can run only
	 * once.
	 */
	public void downloadState() {
		doneButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		cancalButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
				// mAsyncTask is already set here, because downloadLanguage runs at the end of
				// downloadState before any click can reach this handler.
				mAsyncTask.cancel(true);

			}
		});
		updateView.setText(R.string.download_massege);

		downloadLanguage(getSystemLanguage() + ".zip");
	}

	/**
	 * No task is running at this point, so Cancel only closes the dialog.
	 */
	public void redownloadState(String massge) {
		updateView.setText(massge);
		progressBar.setVisibility(View.GONE);
		doneButton.setText(R.string.retry);
		doneButton.setEnabled(true);
		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				downloadState();

			}
		});
		cancalButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Locks the dialog during unpacking so the user cannot leave it midway.
	 */
	public void unZipState() {
		progressBar.setVisibility(View.GONE);
		cancalButton.setEnabled(false);
		doneButton.setEnabled(false);
		dialog.setCancelable(false);
	}

	/**
	 * Done keeps the downloadState handler, so a retry after a failed unpack downloads the zip
	 * again.
	 */
	public void reUnZipState() {
		progressBar.setVisibility(View.GONE);
		cancalButton.setEnabled(true);
		doneButton.setEnabled(true);
		dialog.setCancelable(true);
	}

	/**
	 * Returns the IOException it hit, or null on success; the connection and streams are fields so
	 * the finally block and cancel callbacks can reach them.
	 */
	class downLoadAsyncTask extends AsyncTask<String, Long, IOException> {

		HttpURLConnection mHttpURLConnection;
		FileOutputStream mFileOutputStream;
		DataInputStream mDataInputStream;
		long maxSize;
		String zipName;
		long downloadSize;

		/**
		 * Runs instead of onPostExecute once cancel was requested; disconnecting makes a blocked
		 * read fail.
		 */
		protected void onCancelled(IOException result) {
			System.out.println("onCancelled");
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
			super.onCancelled(result);
		}

		protected void onCancelled() {
			System.out.println("onCancelled");
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
			super.onCancelled();
		}

		/**
		 * The exception is returned rather than thrown because the result type carries it to
		 * onPostExecute; the finally block closes file, connection and stream either way.
		 */
		@Override
		protected IOException doInBackground(String... params) {
			System.out.println("doInBackground");
			IOException e = null;
			try {
				download(params[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
				e = e1;
			} finally {
				if (mFileOutputStream != null) {
					try {
						mFileOutputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
				}
				if (mDataInputStream != null) {
					try {
						mDataInputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
			return e;
		}

		private void download(String downloadPath) throws IOException {
			zipName = downloadPath;
			// The chest.pack.url system property, when set, replaces DOWNLAOD_PATH as the base the
			// file name is appended to.
			URL url = new URL(System.getProperty("chest.pack.url", DOWNLAOD_PATH) + downloadPath);
			mHttpURLConnection = (HttpURLConnection) url.openConnection();
			mHttpURLConnection.setRequestMethod("GET");
			// A stall over six seconds ends as SocketTimeoutException and the network error
			// message.
			mHttpURLConnection.setConnectTimeout(6000);
			mHttpURLConnection.setReadTimeout(6000);
			mHttpURLConnection.setAllowUserInteraction(true);
			// A range from byte 0 asks for the whole file; an older partial file is deleted below
			// rather than resumed.
			mHttpURLConnection.setRequestProperty("Range", "bytes=" + 0
					+ "-");
			mHttpURLConnection.connect();
			System.out.println("ResponseMessage() >>"
					+ mHttpURLConnection.getResponseMessage()
					+ mHttpURLConnection.getResponseCode());
			// This is -1 when the server sends no length; the value feeds the progress bar and the
			// shown total.
			maxSize = mHttpURLConnection.getContentLength();
			mDataInputStream = new DataInputStream(mHttpURLConnection.getInputStream());
			new File(LOACAL_PATH).mkdirs();
			byte buffer[] = new byte[1024];
			File outFile = new File(LOACAL_PATH + downloadPath);
			if (outFile.exists()) {
				outFile.delete();
			}
			mFileOutputStream = new FileOutputStream(outFile);
			long download = 0;
			int readbuffer = 0;
			// Copies up to 1024 bytes per read and publishes the running total, e.g. 3072 after
			// three full chunks.
			while ((readbuffer = mDataInputStream.read(buffer)) != -1) {

				// disconnecting makes the next read fail and end the download
				if (isCancelled()) {
					mHttpURLConnection.disconnect();
					System.out.println("isCancelled");
				}
				download += readbuffer;
				mFileOutputStream.write(buffer, 0, readbuffer);
				System.out.println("download=" + download);
				publishProgress(download);

			}

		}

		/**
		 * Inserts a comma every three digits from the right, working leftwards so earlier inserts
		 * do not shift later ones: 1234567 gets commas at 4 and then 1, giving 1,234,567.
		 */
		private String numberTostring(long number) {
			StringBuffer buffer = new StringBuffer(number + "");
			for (int i = buffer.length() - 3; i > 0; i -= 3) {
				buffer = buffer.insert(i, ",");
			}
			return buffer.toString();
		}

		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// Both values are divided by 100 before the int cast, e.g. 52,400 of 1,048,576 bytes
			// shows as 524 of 10485.
			progressBar.setMax((int) (maxSize / 100));
			progressBar.setProgress((int) (values[0] / 100));

			updateView.setText(mActivity.getString(R.string.download_massege)
					+ numberTostring(values[0]) + "/"
					+ numberTostring(maxSize));

		}

		/**
		 * Runs only when the task was not cancelled. Socket errors, and any other IOException
		 * whose message lacks sdcard, get the network message; a message containing sdcard gets
		 * the storage message.
		 */
		protected void onPostExecute(IOException e) {
			if (e == null) {
				unZipState();
				new UnZipFile().execute(zipName);
			} else if (e instanceof SocketException) {
				redownloadState(mActivity
						.getString(R.string.initialize_error_net));
			} else if (e instanceof SocketTimeoutException) {
				redownloadState(mActivity
						.getString(R.string.initialize_error_net));
			} else if (e instanceof UnknownHostException) {
				redownloadState(mActivity
						.getString(R.string.initialize_error_net));
			} else {
				if (e.getMessage() != null && e.getMessage().contains("sdcard")) {
					redownloadState(mActivity
							.getString(R.string.initialize_error_sdcard));
				} else {

					redownloadState(mActivity
							.getString(R.string.initialize_error_net));
				}

			}
		}
	}

	class UnZipFile extends AsyncTask<String, String, Exception> {

		byte ch[] = new byte[1024];

		@Override
		protected Exception doInBackground(String... params) {
			System.out.println("解压缩开始》》》");
			Exception e = null;

			try {
				// CH-language.zip unpacks into CH-language; replace drops every .zip in the name,
				// not only the suffix.
				zipToFile(LOACAL_PATH + params[0], LOACAL_PATH
						+ params[0].replace(".zip", ""));
			} catch (IOException e1) {

				e = e1;
			}

			return e;
		}

		/**
		 * Returns true or throws. Each extracted .zip entry is unpacked recursively into a folder
		 * named after it. The zip is deleted only after its loop completes, so an interrupted run
		 * leaves it in place and reads as not installed.
		 */
		boolean zipToFile(String sZipPathFile, String sDestPath)
				throws IOException {
			System.out.println("sZipPathFile=" + sZipPathFile);
			FileInputStream fins = new FileInputStream(sZipPathFile);
			ZipInputStream zins = new ZipInputStream(fins);
			// Canonical form resolves .. and links so each entry's canonical path can be compared
			// with it.
			String destCanonical = new File(sDestPath).getCanonicalPath();
			ZipEntry ze = null;
			while ((ze = zins.getNextEntry()) != null) {

				File zfile = new File(sDestPath + "//" + ze.getName());
				// An entry that resolves outside the target folder, such as one starting with ../,
				// aborts the whole unpack.
				if (!isInsideDir(destCanonical, zfile)) {
					fins.close();
					zins.close();
					throw new IOException("Zip entry outside target folder: "
							+ ze.getName());
				}
				System.out.println("sDestPath + ze.getName()" + sDestPath + "//"
						+ ze.getName());
				File fpath = new File(zfile.getParentFile().getPath());
				System.out.println("zfile.getParentFile().getPath()"
						+ zfile.getParentFile().getPath());
				if (ze.isDirectory()) {
					if (!zfile.exists())
						zfile.mkdirs();

					zins.closeEntry();

				} else {
					if (!fpath.exists())
						fpath.mkdirs();
					// .ogg becomes .am anywhere in the absolute path, so the renamed file is
					// checked for containment again.
					File uz = new File(zfile.getAbsolutePath().replace(".ogg",
							".am"));
					if (!isInsideDir(destCanonical, uz)) {
						fins.close();
						zins.close();
						throw new IOException("Zip entry outside target folder: "
								+ ze.getName());
					}
					if (uz.exists()) {
						uz.delete();
					}
					FileOutputStream fouts = new FileOutputStream(uz);
					// every extracted file but a nested zip starts with a 200-byte zero header; a
					// zip behind the header would read as empty
					byte buffer[] = new byte[200];
					if (!ze.getName().endsWith(".zip"))
						fouts.write(buffer);
					publishProgress(zfile.getAbsolutePath());

					int i;
					String zfilePath = zfile.getAbsolutePath();
					while ((i = zins.read(ch)) != -1)
						fouts.write(ch, 0, i);
					zins.closeEntry();
					fouts.close();

					// The unrenamed path is the real file here, because a name ending in .zip has
					// no .ogg suffix left to replace.
					if (zfilePath.endsWith(".zip")) {

						zipToFile(zfilePath, zfilePath.substring(0, zfilePath
								.lastIndexOf(".zip")));
					}

				}
			}

			fins.close();
			zins.close();

			File file = new File(sZipPathFile);
			file.delete();
			return true;
		}

		/**
		 * The added separator stops a sibling such as CH-language2 from counting as inside
		 * CH-language.
		 */
		private boolean isInsideDir(String dirCanonical, File f)
				throws IOException {
			String path = f.getCanonicalPath();
			String base = dirCanonical.endsWith(File.separator) ? dirCanonical
					: dirCanonical + File.separator;
			return path.equals(dirCanonical) || path.startsWith(base);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			updateView.setText(mActivity.getString(R.string.unZip) + values[0]);
		}

		protected void onPostExecute(Exception e) {

			if (e == null) {
				// cancel fires the dialog's cancel listener, which calls checkComplate.
				dialog.cancel();
			} else {
				reUnZipState();
			}

		}
	}

	/**
	 * Called when the pack check ends: from the constructor when installed, otherwise when the
	 * dialog is cancelled, except through stop.
	 */
	public interface CheckRes {
		public void checkComplate();
	}

}
