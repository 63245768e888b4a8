/*
 * Builds a timed yoga act from its XML file and plays it tick by tick. Each constructor opens the
 * act stream and parses it with the SAX handler, which reads the header attributes and adds one
 * image state per element to a RunningStateManege in document order. The constructor then calls
 * allotTime to spread a running time over those states. Finally it either adds countdown, title
 * and progress states or posts the first image. Callers then call run() repeatedly, and each call
 * hands the current tick to runningManage. run() broadcasts once when the act begins and once when
 * its time is used up; pause() and start() switch run() off and on.
 */
package brinetec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import valnorio.dailyyoga.chest.FileTool;
import valnorio.dailyyoga.chest.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Act {
	private ImageView mUpdateView;
	private Handler mUpdateHandler;
	/**
	 * Owns every state of this act; each tick number is handed to its runningManage.
	 */
	RunningStateManege mRunningStateManege;
	private boolean isRunning = true;
	/**
	 * Tick index passed to runningManage. It is 0 where the act's own states begin, and the titled
	 * constructor starts it at -30 so that the countdown states at negative times play first.
	 */
	private long runningCount = 0;
	private Activity mActivity;
	/**
	 * Only the timeWeight constructor sets this, to scale an "auto" running time.
	 */
	private int mTimeweight = 1;
	/**
	 * After construction this holds the allotted length plus 100 ms, and run() derives the finish
	 * tick from it.
	 */
	long mRunningTime;
	
	String categories;
	String icon_path;
	String time_min;
	String start_audio_path;
	String end_audio_path;//结束音乐
	String init_image;	
	String mName;
	InputStream inputStream;
	InputSource inputSource;
	
	public static final String  BroadCast_Load_Command = "BroadCast_Load_Command";
	public static final String  BroadCast_Finish_Command = "BroadCast_Finish_Command";
	
	/**
	 * Parses the act file into states. tmp carries the image paths from an images element to the
	 * end tag of the state that encloses it.
	 */
	DefaultHandler defaultHandler = new DefaultHandler() {
			
		ProperState properState;
		RepeatState repeatState; 
		SimpleRepeat simpleRepeat;
		String []tmp;
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			try {
				// The stream opened by the constructor is closed here once the whole document has
				// been read.
				inputStream.close();
			} catch (IOException e) {
				Log.e("d", e.getMessage());
				e.printStackTrace();
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					System.gc();
				}
				
			}, 3);
			
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) 
				throws SAXException {
			super.endElement(uri, localName, qName);
			
			if ("proper".equals(localName)) {
				// The state gets the paths gathered from its images element and is added. tmp is
				// cleared so the next state cannot pick up these paths.
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				tmp = null;
			}else if ("revs_proper".equals(localName)) {
				properState.setResPaths(tmp);
				mRunningStateManege.addRunningState(properState);
				tmp = null;
			}else if ("repeat".equals(localName)) {
				repeatState.setResPaths(tmp);
				mRunningStateManege.addRunningState(repeatState);
				for (String resPath : tmp) {
					Log.d("liu", "repeat >>resPath=" + resPath);
				}
			}
			else if ("SimpleRepeat".equals(localName)) {
				simpleRepeat.setResPaths(tmp);
				mRunningStateManege.addRunningState(simpleRepeat);
			}
			
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) 
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("yoga_act")) {
				mName = attributes.getValue("name");
				categories = attributes.getValue("categories");
				icon_path = attributes.getValue("icon_path");
				time_min = attributes.getValue("time_min");
				start_audio_path = attributes.getValue("start_audio_path");
				end_audio_path = attributes.getValue("end_audio_path");
				init_image = attributes.getValue("init_image");
			}else if ("images".equals(localName)) {
				// Each attribute value of images is one image path, kept in attribute order; the
				// attribute names are ignored.
				int size = attributes.getLength();
				tmp = new String[size];
				for (int i = 0; i < size; i++) {
					tmp[i] = attributes.getValue(i);
				}
			}else if ("proper".equals(localName)) {
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				properState = new ProperState(0, 0, mUpdateHandler, mUpdateView, null);
				properState.setTimeWeight(time_weight);
			}else if ("revs_proper".equals(localName))
			{
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				int id = Integer.parseInt(attributes.getValue("id"));
				// Reuses the paths of an earlier state by its id, in reverse order, e.g. [a, b, c]
				// becomes [c, b, a]. That state must already have been added and must be a
				// ProperState, or the cast fails.
				ProperState pp = (ProperState) mRunningStateManege.getRunningState(id);
				String []properTmp = pp.getResPaths();
				tmp = new String[properTmp.length];
				for (int i = 0; i < properTmp.length; i++) 
				{
					tmp[i] = properTmp[properTmp.length - 1 - i];
				}
				properState = new ProperState(0, 0, mUpdateHandler, mUpdateView, null);
				properState.setTimeWeight(time_weight);
			}else if ("repeat".equals(localName)) {
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				// Offsets are parsed as int and widened to long.
				long startoffset = Integer.parseInt(attributes.getValue("startoffset"));
				long endoffset =Integer.parseInt(attributes.getValue("endoffset"));
				repeatState = new RepeatState(0, 0, mUpdateView, startoffset, endoffset, null);
				repeatState.setTimeWeight(time_weight);
			}else if ("SimpleRepeat".equals(localName)) {
				int time_weight = Integer.parseInt(attributes.getValue("time_weight"));
				long startoffset = Integer.parseInt(attributes.getValue("startoffset"));
				long endoffset =Integer.parseInt(attributes.getValue("endoffset"));
				simpleRepeat = new SimpleRepeat(0, 0, mUpdateView, startoffset, endoffset, null);
				simpleRepeat.setTimeWeight(time_weight);
			}
		}
		};
	
	//带标题和进度条的动作, 开始前有倒计时
	public Act(String name, Activity activity, ImageView updateView, Handler updateHandler,
			TextView title, ProgressBar progressBar, long running_time) {
		progressBar.setProgress(0);
		mActivity = activity;
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		inputStream = FileTool.getActFile(name, activity);
		if (inputStream == null) {
			Log.d("liu", "inputStream==null");
		}
		initCompState(inputStream);
		mRunningTime = running_time;
		mRunningStateManege.allotTime(mRunningTime);
		// Replaces the requested time with the allotted total plus 100 ms, e.g. 5000 becomes 5100,
		// so the finish broadcast in run() comes at tick 52.
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;
		//开始前三秒的提示语
		mRunningStateManege.addRunningState(new MomentState(-3000, title,
				mActivity.getResources().getString(R.string.ready)));
		mRunningStateManege.addRunningState(new MomentState(-2000, title,
				mActivity.getResources().getString(R.string.set)));
		mRunningStateManege.addRunningState(new MomentState(-1000, title,
				mActivity.getResources().getString(R.string.start)));
		// The title and progress states cover the padded length, not the length the caller
		// requested.
		ShowRunningTimeState runningTimeState = new ShowRunningTimeState(mRunningTime, 0, title);
		mRunningStateManege.addRunningState(runningTimeState);
		mRunningStateManege.addRunningState(new ProgressState(mRunningTime, 0, progressBar));
		//从倒计时开始计数
		runningCount = -30;
		mName = name;
	}
	
	public Act(String name,  ImageView updateView,  Handler updateHandler,
			Activity activity, long running_time) {
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		mActivity = activity;
		inputStream = FileTool.getActFile(name, activity);
		initCompState(inputStream);
		mRunningTime = running_time;
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;
		updateImageView();
		mName = name;
	}
	
	public Act(String name, ImageView updateView, Handler updateHandler,
			Activity activity , int timeWeight) {
		mRunningStateManege = new RunningStateManege();
		mUpdateHandler = updateHandler;
		mUpdateView = updateView;
		mActivity = activity;
		inputStream = FileTool.getActFile(name, activity);
		initCompState(inputStream);
		mTimeweight = timeWeight;
		// With "auto" the length comes from getAuto scaled by the weight, e.g. 2000 × 3 = 6000.
		// Otherwise time_min is taken as a literal number.
		if (time_min.equals("auto")) {
			mRunningTime = mRunningStateManege.getAuto();
			mRunningTime = mTimeweight * mRunningTime;
		}else
		{
			mRunningTime = Integer.parseInt(time_min);
		}
		mRunningStateManege.allotTime(mRunningTime);
		mRunningTime = mRunningStateManege.mRunningTimeLenght + 100;
		updateImageView();
		mName = name;
	}

	public void updateImageView() {
		// Posted to the handler so the bitmap load and the view change run on the handler's
		// thread, not the caller's.
		mUpdateHandler.post(new Runnable() {
			public void run() {
				//刷新界面 , 修改ImageView的图像
				Bitmap start_bmp = FileTool.getBitmap(init_image, ".jpg");
				RenderImageView.recycleRender(start_bmp, mUpdateView);
			}
		});
	}
	
	public String getName()
	{
		return mName;
	}
	//每一百毫秒refresh一次 . 
	public void run() {
		
		if (isRunning) {
			mRunningStateManege.runningManage(runningCount);
			runningCount ++;
			// The check runs after the increment, so the load broadcast follows the call that
			// handled tick 0. With mRunningTime 5100 the finish broadcast follows the call that
			// handled tick 51, when the count reaches 5100 / 100 + 1 = 52.
			if (runningCount == 1) {
				
				Intent intent = new Intent();
				intent.setAction(BroadCast_Load_Command);
				intent.putExtra(BroadCast_Load_Command, mName);
				mActivity.sendBroadcast(intent); 
			}else if (mRunningTime / 100 + 1 == runningCount) {
				//播放结束时 . 发送广播给主界面 . 开始加载下一个动作
				Intent intent = new Intent();
				intent.setAction(BroadCast_Finish_Command);
				intent.putExtra(BroadCast_Finish_Command, mName);
				mActivity.sendBroadcast(intent);
			}
		}
	}
	
	//非调用帧函数
	public void updateRun() {
		// Re-applies the current tick without advancing it and ignores the paused flag.
		mRunningStateManege.runningManage(runningCount);
	}
	//暂停
	public void pause() {
		isRunning = false;
	}
	//开始
	public void start() {
		isRunning = true;
	}
	
	//状态合成器初始化
	private void initCompState(InputStream inputStream){
		if (inputStream == null) {
			Log.d("liu", "ggggggggggggggggggggggggggggg");
		}
		SAXParserFactory saxP_factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which is the name every handler
		// branch compares.
		saxP_factory.setNamespaceAware(true);
		SAXParser saxP;
		XMLReader readerXML;
		//读xml运动配置文件

		//处理解析结果的handler
		try {
			saxP = saxP_factory.newSAXParser();
			readerXML = saxP.getXMLReader();
			//不解析外部实体
			try {
				readerXML.setFeature("http://xml.org/sax/features/external-general-entities", false);
				readerXML.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			readerXML.setContentHandler(defaultHandler);
			// Parse errors are only printed. Any states added before the failure stay in the
			// manager.
			readerXML.parse(new InputSource(inputStream));
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//获得该动作的图标bitmap
	public Bitmap getActIcon()
	{
		return FileTool.getBitmap(icon_path,".png");
	}
	
	//获取该动作的标题
	public String getTitle()
	{
		return ActManager.getActTitle(mName, mActivity);
	}
	//获取该动作的指导语
	public String getInstructions()
	{
		return ActManager.getActInstructions(mName, mActivity);
	}
	
	public void release()
	{
		mRunningStateManege.releaseStateData();
	}
	
	//获取开始音频的路径名
	public String getStartAudioPath()
	{		
		return start_audio_path;
	}
	//获取结束音频的路径名
	public String getEndAudioPath()
	{
		return end_audio_path;
	}

}
