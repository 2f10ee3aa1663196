/*
 * Provides a WebView that configures itself when constructed. It enables JavaScript, DOM storage,
 * automatic image loading and windows opened by JavaScript, hides both scrollbars, and on API 21
 * and later always allows mixed HTTP and HTTPS content. Any download the page starts is handed to
 * the system as an ACTION_VIEW intent in a new task, using the Context given to the constructor.
 */
package com.weltaria.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 自定义WebView类，设置必要设置
 */
@SuppressLint({"InlinedApi","SetJavaScriptEnabled"})
public class CustomWebView extends WebView {
	private static final String Tag = "API CustomWebView";
	
	// Used to start the download intent; FLAG_ACTIVITY_NEW_TASK below lets this work even when the
	// Context is not an Activity.
	private Context ctx;
	
	public CustomWebView(Context context) {
		super(context);
		this.ctx = context;
		initWebView();
	}
	
	public void initWebView() {
		setWebViewSetting(this);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setDownloadListener(new CustomWebViewDownLoadListener() );
		
		// The pre-draw listener removes itself on its first call and returns true, so the first
		// frame draws normally and later frames are not intercepted.
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}
	
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	private void setWebViewSetting(WebView webView){
		WebSettings webSetting = webView.getSettings();
		/* enable java script */
		webSetting.setJavaScriptEnabled(true);
		/* enable auto load image */
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		/* enable window js */
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		webSetting.setDomStorageEnabled(true);
		// setMixedContentMode and its constants exist only from Lollipop on, hence the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private class CustomWebViewDownLoadListener implements DownloadListener{ 

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// A null or empty URL is logged and ignored rather than passed to Uri.parse.
			if ( url == null || url.length() == 0 ){
				Logger.LogD("API","onDownloadStart url is null");
				return;
			}
			try {
				Logger.LogD("API","onDownloadStart url :"+ url);
				Uri uri = Uri.parse(url);   
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Failures such as no app handling the URI throw here, and they are caught and
				// printed, so the download is dropped.
				ctx.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
}
