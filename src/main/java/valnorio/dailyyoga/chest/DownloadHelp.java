/*
 * Downloads one URL into a file on disk and can resume a partial download. The constructor creates
 * the folder and the file and opens the file for random access. writeStreamToFile asks
 * getHttpInputStream for a stream, and getHttpInputStream calls getConnectHttpState to send a GET
 * whose Range header starts at the current file length. Bytes are appended from that offset, and
 * each chunk posts a progress message with the total size, the bytes on disk and the speed to
 * HomeActvity.outHandler. The expected total is also stored in HomeActvity.netMusic under
 * "IntenetSize" plus the file name.
 */
package valnorio.dailyyoga.chest;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelp {
	
		/**
		 * Opened by getConnectHttpState and then read by getHttpInputStream for its stream and
		 * content length, so the two calls must run in that order.
		 */
		HttpURLConnection httpConnection = null;
		String HttpUrl = "";
		RandomAccessFile  Randomfile = null;
		File file = null;
		/**
		 * Expected full size: the bytes already on disk plus the length the server reports for
		 * this response.
		 */
		long IntenetSize;
		SharedPreferences netMusic;
		String  FileName;
		String  FilePath;
	
		public DownloadHelp(String FileName,String FilePath,String HttpUrl){
			this.FileName = FileName;
			this.FilePath = FilePath;
			this.HttpUrl = HttpUrl;
			file = getFile(FilePath, FileName);
			// Null when the file can't be opened; writeStreamToFile then returns false without
			// sending a request.
			Randomfile = getSaveFile(file);
			Log.v("net",""+Randomfile);
		}
		
		/**
		 * Creates any missing folders and an empty file, so the first request asks for the range
		 * starting at 0. On failure the error is logged and the File is returned anyway, even if
		 * it doesn't exist.
		 */
		private File getFile(String FilePath,String FileName) {
			File file =new File(FilePath);
				if(!file.exists()){
					 file.mkdirs();
				}
				try {
					file =new File(file, FileName);
					if(!file.exists()){
							file.createNewFile();
					}
				} catch (Exception e) {
							e.printStackTrace();
							Log.d("error","\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\u02a7\ufffd\ufffd");
					}
					return file;
		}
		
		private RandomAccessFile  getSaveFile(File file){
			RandomAccessFile  Randomfile = null;
			try {
				// "rwd" writes each content change to the device at once, so after an interruption
				// the file length is an accurate start for the next Range.
				Randomfile = new RandomAccessFile(file, "rwd");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return Randomfile;
		}
		
		
		public int getConnectHttpState(String HttpUrl){
			// Stays 0 when the URL is malformed or the connection fails, and getHttpInputStream
			// treats 0 as no stream.
			int responseCode = 0;
			try {
				URL url = new URL(HttpUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setAllowUserInteraction(true);
				httpConnection.setRequestMethod("GET");
				httpConnection.setConnectTimeout(3000);
					if(file != null){
						// resume from the bytes already on disk
						httpConnection.setRequestProperty("Range", "bytes="+ file.length()+"-");
						Log.v("DownloadHelp", "file.length"+file.length()+"");
					}
				 // getResponseCode opens the connection.
				 responseCode=httpConnection.getResponseCode();
				 Log.v("DownloadHelp", "responseCode"+responseCode);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseCode; 
		}
		
		
		public  BufferedInputStream  getHttpInputStream(){
			BufferedInputStream  bufferHttpInpurt = null;
			InputStream httpInput;
			
				try {
					// One request, with the Range of the bytes on disk.
					int responseCode = getConnectHttpState(HttpUrl);
					if(responseCode==206||responseCode==200) {
							// 200 sends the whole file, which then replaces the saved bytes.
							if(responseCode==200) {
								Randomfile.setLength(0);
							}
							httpInput = httpConnection.getInputStream();
							 // getContentLength is -1 when the server sends no length. Example:
							 // 4000 bytes on disk and a 206 with 6000 bytes left give 10000. After
							 // a 200 the file was just emptied, so the total is the content length
							 // alone.
							 IntenetSize = httpConnection.getContentLength()+file.length();
							 HomeActvity.netMusic.edit().putFloat("IntenetSize"+FileName, IntenetSize).commit();
							 // After a 200 the file length is 0, so writing starts at the
							 // beginning; after a 206 the new bytes follow the saved ones.
							 Randomfile.seek(file.length());
							 bufferHttpInpurt = new BufferedInputStream(httpInput);
						}
				} catch (IOException e) {
					e.printStackTrace();
				}

			return bufferHttpInpurt;
		}

		public Boolean writeStreamToFile (){
			Boolean writeSuccsess = false;
			BufferedInputStream httpInput;
			int inputReadNum = 0;
			int bufferSize=1024;
			int kbShellspeed = 0;
			byte[] temp = new byte[bufferSize];
			int downloadSize = 0;
			long inTime = 3000;
			
			try {
					// No file to write to: nothing is requested.
					if(Randomfile == null) {
						return false;
					}
					 httpInput= getHttpInputStream();
					if(httpInput!=null){
						long t1 =   System.currentTimeMillis();
						while((inputReadNum = httpInput.read(temp))!=-1){
							Randomfile.write(temp,0,inputReadNum);
							downloadSize += inputReadNum;
							Message msg = HomeActvity.outHandler.obtainMessage();
							// Both sizes are cast to int for the message fields, so they only hold
							// values up to Integer.MAX_VALUE.
							msg.arg1 = (int) IntenetSize;
							// The length is read again after each write, so arg2 grows with every
							// chunk.
							msg.arg2 = (int) file.length();
							Log.v("xxxx", "\ufffd\ufffd\ufffd\ufffding  !"+msg.arg1+"      "+msg.arg2);
							Log.v("oooo", Randomfile.length()+"");
							long t2 =   System.currentTimeMillis();
							// average speed in KB/s over each 3 second window
							if(t2-t1>inTime){
								t1 =  System.currentTimeMillis();
								// Example: 30720 bytes in a window give 30720 / 1024 / 3 = 10
								// KB/s. The window can run past 3 seconds, but the divisor is
								// always 3.
								kbShellspeed =  downloadSize / 1024 / 3;
								Log.v("DownloadHelp", "downSpeed"+kbShellspeed+""); 
								downloadSize = 0;
							}
							// Between windows each message repeats the last computed speed, which
							// is 0 until the first window ends.
							msg.obj = kbShellspeed;
							msg.sendToTarget();
						}
					// A read error skips both close calls and returns false through the
					// IOException handler.
					httpInput.close();
				}
				// Only a stream that was read to its end counts as success.
				Randomfile.close();
				writeSuccsess = httpInput != null;
		} catch (FileNotFoundException e) {
					writeSuccsess = false;
					e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
					writeSuccsess = false;
					e.printStackTrace();
		} catch (IOException e) {
					writeSuccsess = false;
					e.printStackTrace();
		}
			return writeSuccsess;
		}
	}
