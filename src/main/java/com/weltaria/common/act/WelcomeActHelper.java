/*
 * Drives the splash screen's timing and dot animation for a WelcomeAct. init starts a Timer whose
 * thread fires every 200 ms and posts a message to a Handler, so each tick runs progressAnim on
 * the thread that called init. The first tick marks the activity ready and copies a splash image
 * into private storage. Later ticks either hand control back through initSuccess or initFail once
 * the time limits are met, or move the lit pair of dots. Ticks are skipped while mAniRunning is
 * false, and destoryProgressAnim cancels the timer and pending messages.
 */
package com.weltaria.common.act;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActHelper {
	public WelcomeAct theAct;	
	
	/**
	 * Both limits count ticks of delay ms. At 200 ms, leaving is possible after 6 ticks (1.2 s)
	 * once ready, and is forced after 40 ticks (8 s).
	 */
	int showMinTime = 6;
	int showMaxTime = 40;

	private static final int UPDATE_TIMER = 0;
	private static int delay = 200;

	/**
	 * Starts true, so ticks run from init onward even before startProgressAnim is called.
	 */
	private boolean mAniRunning = true;
	/**
	 * When non-null this array is indexed 0 to 7, so it needs at least eight entries; individual
	 * entries may be null.
	 */
	public ImageView[] imgAniPP = null;
	
	/**
	 * imgAniCounter picks the lit dots and is reset by startProgressAnim; totalAniCounter counts
	 * every handled tick and is never reset.
	 */
	private int imgAniCounter = 0;
	private int totalAniCounter = 0;
	
	public int getShowMinTime() {
		return showMinTime;
	}

	public void setShowMinTime(int showMinTime) {
		this.showMinTime = showMinTime;
	}

	public int getShowMaxTime() {
		return showMaxTime;
	}

	public void setShowMaxTime(int showMaxTime) {
		this.showMaxTime = showMaxTime;
	}

	private Handler handler;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	public void init(WelcomeAct act) {
		theAct = act;

		
		// Handler() binds to the looper of the calling thread, so init must run on the UI thread
		// for progressAnim to touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TIMER:
					progressAnim();
					break;
				}
			}
		};

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				if (mAniRunning) {
					handler.sendEmptyMessage(UPDATE_TIMER);
				}
			}
		};
		mTimer = new Timer();
		// The first tick fires immediately, then one every delay ms until the timer is cancelled.
		mTimer.schedule(mTimerTask, 0, delay);
	}

	public void startProgressAnim() {
		// Set to -1 so the next tick increments it to 0 and the cycle starts at the first dot.
		this.imgAniCounter = -1;
		this.mAniRunning = true;
		UserApp.LogD("WelcomeActHelper", "启动计时器");
	}

	public void stopProgressAnim() {
		this.mAniRunning = false;
		UserApp.LogD("WelcomeActHelper", "暂停计时器");
	}

	private void progressAnim() {
		imgAniCounter++;
		totalAniCounter++;
		UserApp.LogD("WelcomeActHelper", 
				String.format("开始计时：totalAniCounter = %d, bIsInitReady = %d, showMinTime = %d, showMaxTime = %d", 
						totalAniCounter, 						
						theAct.bIsInitReady,
				showMinTime, 
				showMaxTime));	
		
		// Only the first tick starts initialization, so the ready flag and the image copy happen
		// once per helper.
		if (totalAniCounter == 1)
		{
			theAct.initAppTask();
			initFile();
		}							

		// Example: with the flag set on tick 1, this first passes at tick 6; if the flag stays 0
		// it passes at tick 40 and initFail runs. Later ticks keep landing here until the timer is
		// cancelled.
		if ((totalAniCounter >= showMinTime && theAct.bIsInitReady != 0) 
				|| totalAniCounter >= showMaxTime) 
		{
			if (theAct.bIsInitReady == 1)
			{
				theAct.initSuccess();
			}
			else
			{
				theAct.initFail();
			}
			
			return;
		}
		else
		{
			// The counter runs from 0 to 6, and dots counter and counter + 1 are lit: 3 lights
			// dots 3 and 4, and 6 lights dots 6 and 7.
			if(imgAniCounter == 7){
				imgAniCounter = 0;
			}
	
			if (imgAniPP != null) {
				for (int i = 0; i < 8; i++) {
					if (imgAniPP[i] != null) {
						if (i == imgAniCounter || i == (imgAniCounter + 1)) {
							imgAniPP[i].setSelected(true);
						} else {
							imgAniPP[i].setSelected(false);
						}
					}
				}
			}
		}
		
		
		
	}

	public void destoryProgressAnim() {
		if(handler != null){
		    // Passing null removes every pending message of this handler, so no queued tick runs
		    // after teardown.
		    handler.removeCallbacksAndMessages(null);
		}
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		UserApp.LogD("WelcomeActHelper", "销毁计时器");
	}
	
	protected void initFile() {		
		try {	
			
			String fname = "app_show.png";
			File f = new File(theAct.getFilesDir(), fname);	
								
			// The image is copied only on the first start of this app version or when the file is
			// missing.
			if (!UserApp.isFirstStartVer(theAct) && f.exists()){       		
			} 
			else
			{  
				try 
				{
					InputStream is = theAct.getAssets().open(fname);

					FileOutputStream fos = theAct.openFileOutput(fname, Context.MODE_PRIVATE);
	
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = is.read(buffer)) > 0) {
						fos.write(buffer, 0, byteCount);
					}					
					is.close();
					fos.close();
					
				}
				catch (Exception ex) 
				{
					// If the asset cannot be copied, the app icon is written as a PNG under the
					// same name; a failure here is caught and printed by the outer catch.
					Bitmap app_icon = decodeResource(theAct.getResources(), R.drawable.app_icon);		
					
					FileOutputStream fos = theAct.openFileOutput(fname, Context.MODE_PRIVATE);
					app_icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
				
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the drawable's own density into value, then decodes targeting high density; if that
	 * returns null, it decodes again at the resource's own density.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		 
		TypedValue value = new TypedValue();

		try {
			resources.openRawResource(id, value).close();
		} catch (IOException e) {
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();	
		
		opts.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
		
		Bitmap bmp = BitmapFactory.decodeResource(resources, id, opts);
		
		if (bmp == null)
		{
			opts.inTargetDensity = value.density;		
			bmp = BitmapFactory.decodeResource(resources, id, opts);			
		}
			
		return bmp;
		
	}
}
