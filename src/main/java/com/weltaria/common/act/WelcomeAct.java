/*
 * Shows the splash screen: it lays out a screen sized to the orientation, requests permissions at
 * creation, and lets a WelcomeActHelper timer decide when to leave. The helper calls initAppTask
 * on its first tick. Once bIsInitReady and the tick count allow, it calls initSuccess or initFail,
 * which open the guide or main screen, or show an error, before finishing. Lifecycle methods pause
 * and resume the helper's animation. finish and onDestroy tear its timer down and clear theHelper,
 * which is why each start, stop and teardown call checks it for null.
 */
package com.weltaria.common.act;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.common.helpers.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WelcomeAct extends BaseAct {

	/**
	 * theHelper.init in initControls starts its timer; finish and onDestroy set this field to
	 * null.
	 */
	protected WelcomeActHelper theHelper = new WelcomeActHelper();
	
	/**
	 * Fraction of the screen height given to the splash area; the remaining 1 - splashHeight
	 * becomes the bottom margin of the record-number text.
	 */
	protected float splashHeight = 0.8109375f;
	
	public SharedPreferences isFirstSettings;
	
	/**
	 * Stays 0 until initAppTask sets it to 1. The helper treats 1 as success, 0 at timeout as
	 * failure with a toast, and any other value as failure without one.
	 */
	public int bIsInitReady = 0;

	private PermissionHelper mPermissionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UserApp.curApp().clearSaveAppInfo();
		super.onCreate(savedInstanceState);
		UserApp.curApp().onAppStart();

		mPermissionHelper = new PermissionHelper(this);
		// Permissions are requested at creation, and the results come back through
		// onRequestPermissionsResult.
		mPermissionHelper.requestPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When the permission helper reports that it handled the result, nothing else is done;
		// otherwise the result goes to the base class.
		if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
		
	@SuppressLint("NewApi")
	@Override
	protected void initControls() {
		int width = BaseActivityHelper.getScreenWidth(this);
		int height = BaseActivityHelper.getScreenHeight(this);		
		
		
		 setContentView(R.layout.act_welcome);
		 theHelper.init(this);	
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.welcome);
		
		String channel = UserApp.curApp().getAppChannel();
		String sUrl = "res://drawable/cl_" + channel.toLowerCase();
		int res_img_channel = CtUrlHelper.getAndroidResourceIdOfURL(sUrl);
		ImageView imgChannel = (ImageView)findViewById(R.id.img_channel);
		if (res_img_channel > 0) {
			imgChannel.setImageResource(res_img_channel);	
			imgChannel.setVisibility(View.VISIBLE);
		}
		else
		{
			imgChannel.setVisibility(View.GONE);
		}
		
		TextView tx = (TextView)findViewById(R.id.tx_beian);	
		tx.setVisibility(View.VISIBLE);
		
		// Centres the text at the bottom of the root layout; the bottomMargin set below lifts it
		// by the share of the height outside the splash area.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        
         layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
         
         RelativeLayout rl_splash = (RelativeLayout)findViewById(R.id.alimama_layout_iv);
         // The splash area is width by height * splashHeight in both orientations. For a height of
         // 1280 that is about 1038 px, leaving a margin of about 242 px.
         if(isPortrait()){
     	 rl_splash.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (height * splashHeight)));
	      }else{
	     rl_splash.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (height * splashHeight)));
	      }  

         
         // Portrait and landscape differ only in background drawable, text size and which
         // record-number string is used; the string is empty when getIsBeiAnApp returns false.
         if (isPortrait())
         {
	         // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
	         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    		 rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome));
	        } else {
        	     rl.setBackground(getResources().getDrawable(R.drawable.welcome)); 
	        } 
         	layoutParams.bottomMargin = ((int) (height * (1 - splashHeight)));  
        
	        tx.setTextSize(13); 
	        tx.setText(getIsBeiAnApp() ? getResources().getString(R.string.beian) : "");
        
	        tx.setLayoutParams(layoutParams);      	
        }
        else
        {
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    		 rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome2));
         	} else {       		
         	     rl.setBackground(getResources().getDrawable(R.drawable.welcome2)); 
         	} 
        	layoutParams.bottomMargin = ((int) (height * (1 - splashHeight)));  
        	
            tx.setTextSize(14);  
            tx.setText(getIsBeiAnApp() ? getResources().getString(R.string.beian2) : "");
        	
        	tx.setLayoutParams(layoutParams);  
        }   
      
		
        // When enabled, the contents of banhao.txt are added on a new line; true is passed as the
        // default.
        boolean bIsShowSplashBanhao = ContantReader.getAdsContantValueBool("IsShowSplashBanhao", true);
        if (bIsShowSplashBanhao)
        {
     	   tx.setText(tx.getText().toString() + "\n" + getBanhaoString());
        }
	}
	
	/**
	 * Uses the requested orientation when it is fixed to portrait or landscape. For any other
	 * value, including unspecified, portrait means the screen is narrower than it is tall.
	 */
	public boolean isPortrait() {
		boolean bPortrait = false;
		int request_ori = this.getRequestedOrientation();		
		
		switch(request_ori)
		{
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				bPortrait = true;
				break;
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					bPortrait = false;
					break;
				default:
					int width = BaseActivityHelper.getScreenWidth(this);
					int height = BaseActivityHelper.getScreenHeight(this);
					

					bPortrait = width < height;
					break;
		}
		
		return bPortrait;
	}
	
	protected boolean getIsBeiAnApp()
	{
		return ContantReader.getAdsContantValueBool("IsBeiAnApp", true);
	}
 
	@Override
	protected void onResume() {
		// startProgressAnim is skipped while a GDPR dialog is showing; it resets the dot counter
		// and sets the helper's running flag.
		if (!GDPRHelperTemplate.getInstance().isShowGDPRDialog()) {
			startProgressAnim();
		}
		super.onResume();
		// The navigation bar is hidden on resume, and again whenever the window regains focus.
		BaseActivityHelper.hideVirtualNavigation(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			BaseActivityHelper.hideVirtualNavigation(this);
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping halts ticks, so the count toward showMinTime and showMaxTime pauses while the
		// screen is not in the foreground.
		stopProgressAnim();
		super.onPause();
	}
	
	@Override
    protected void onStop() {
		stopProgressAnim();
		super.onStop();
    }
	
	 @Override   
    public boolean dispatchKeyEvent(KeyEvent event)   
    {   
        // The back key is consumed so the splash screen cannot be left that way; every other key
        // goes to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {   
        	   return true;
        }   
        return super.dispatchKeyEvent(event);   
    }   
	    
	public void initAppTask() {
		// The helper calls this on its first tick; the value 1 is what progressAnim treats as
		// success.
		bIsInitReady = 1;
	}
	
	public void initSuccess()
	{

		// Ticks keep arriving until the helper is destroyed, so this check stops a second
		// navigation once the activity is finishing.
		if (this.isFinishing()) return;
		

        // On the first start of this app version the guide is shown and the version is recorded,
        // so later starts go straight to the main screen.
        if (UserApp.isFirstStartVer(this)) 
        {
        	
            
        	BaseActivityHelper.showGuide(this);
        	UserApp.setLastVer(this);
        }else
        { 
        	BaseActivityHelper.showMain(this);
        }
        
        finishAct();	
	}
	
	public void initFail() {
		if(this.isFinishing()) return;
		
		// The error toast appears only when the helper gave up at showMaxTime and initialization
		// was never marked ready.
		if (bIsInitReady == 0) {
			UserApp.showToastLong(getString(R.string.load_data_error));
		}
		
		finishAct();
	}	
	
	/**
	 * Reads assets/banhao.txt as UTF-8, skipping zero-length lines and trimming the rest. In
	 * portrait each line ends with a newline; in landscape only the third does, so lines A, B, C,
	 * D give "ABC\nD". A read error is logged, and whatever was read so far is returned.
	 */
	protected String getBanhaoString()
	{
		StringBuffer buffer=new StringBuffer();
		
		try
		{
		   InputStreamReader inputStreamReader=new InputStreamReader(getAssets().open("banhao.txt"),"UTF-8"); 
		   BufferedReader reader=new BufferedReader(inputStreamReader); 
		   
		   String line = null; 
		   int counter = 0;
		   while((line=reader.readLine())!=null){					     
			   if (line.length()!=0) {
				counter++;
				buffer.append(line.trim());
				
				if (isPortrait())
				{
					buffer.append("\n");
				}
				else
				{					
					if (counter == 3) buffer.append("\n");
				}
			   }
		   }	
		   
		   reader.close();
		}
		catch(Exception ex)
		{
			UserApp.LogD("版号文件未配置,或者读取错误。");
		}
				
		return buffer.toString();
	}
		
	public void stopProgressAnim() {
		if (theHelper != null) {
			theHelper.stopProgressAnim();
		}
	}

	public void startProgressAnim() {
		if (theHelper != null) {
			theHelper.startProgressAnim();
		}
	}

	@Override
	public void finish() {
		// finish and onDestroy both tear the timer down; nulling theHelper turns the second
		// teardown, and any later start or stop call, into no-ops.
		if (theHelper != null) {
			theHelper.destoryProgressAnim();
			theHelper = null;
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if (theHelper != null) {
			theHelper.destoryProgressAnim();
			theHelper = null;
		}
		super.onDestroy();
	}
	
}
