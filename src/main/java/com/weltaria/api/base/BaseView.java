/*
 * Shows one ad slot inside an Android RelativeLayout. It picks an ad platform from the shared
 * config, fetches that platform's ad through BaseData, and builds an html, image or
 * subclass-defined view inside a private rootView. Platform choice runs level by level, and inside
 * a level it is a weighted random draw. The close-button countdown, banner rotation and
 * show-tracking timers are messages on a Handler whose callback is this view. Every state change
 * goes through setAdStatus, which sends tracking, calls the DBTDelegate and, unless the position
 * type is "itst", shows the ad. close and onDestroy drop the handler and detach the views; close
 * can rebuild everything through initData when closeRequestAgain returns true.
 */
package com.weltaria.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.config.DobestAdsManager;
import com.weltaria.api.config.bean.AdsList;
import com.weltaria.api.config.bean.ConfigRootBean;
import com.weltaria.api.config.bean.Platform;
import com.weltaria.api.utils.BaseDataDelegate;
import com.weltaria.api.utils.Constant;
import com.weltaria.api.utils.CustomWebView;
import com.weltaria.api.utils.DBTDelegate;
import com.weltaria.api.utils.DownLoadUtils;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.GDTClickDelegate;
import com.weltaria.api.utils.GDTClickUtils;
import com.weltaria.api.utils.InAppWebViewAct;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.ResponseData;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.api.utils.TrackUtils;
import com.weltaria.api.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses fill in the protected hooks: addRootView to attach the ad to the screen, addImages,
 * doTxt and doImageTxt to build content, startRotateCountDown to start rotation, and
 * failRequestAgain and closeRequestAgain to retry.
 */
public class BaseView extends RelativeLayout implements Handler.Callback {

	/**
	 * Every network callback casts this to Activity, so it has to be an Activity context.
	 */
	protected Context ctx;
	/**
	 * Created with this view as its callback and set to null by close and onDestroy. show,
	 * addCloseButton and handleMessage all do nothing while it is null.
	 */
	protected Handler handler;
	/**
	 * Holds the ad content. Other code finds its children by fixed ids: 101 is the web view, 100
	 * the image, and 103 to 105 the close and skip controls.
	 */
	protected RelativeLayout rootView;
	/**
	 * Response from the last successful API request. doHtml, doImage, the logo code and the click
	 * code all read it, and a type-3 click can replace it.
	 */
	protected ResponseData data;
	/**
	 * show and isLoadAds compare ordinals, so reordering the AdStatus constants changes which
	 * states count as loaded.
	 */
	protected AdStatus adStatus;
	protected VolleySingleton volleySingleton;
	/**
	 * Stays null until setDelegate is called. If it is still null when getDelegate runs, a
	 * delegate that only logs takes its place.
	 */
	private DBTDelegate listener = null;

	/**
	 * Created on the first request and then kept, so later requests to other platforms reuse the
	 * instance built with the first apiID.
	 */
	private TrackUtils trackUtils; // 展示和点击上报类

	/**
	 * Serves as the log tag, the name of the local html file and the key matched against the
	 * config's ad lists. The value "itst" turns off the automatic show.
	 */
	private String positionType; // 广告位信息标识
	/**
	 * Gates the MSG_BANNER_ROTATE chain. When a tick sees false it does not post the next tick, so
	 * the chain stops.
	 */
	protected boolean isRotate = true;
	protected int defalutRotateTime = 30;
	/**
	 * Seconds left before the next rotation. It drops by one on each 1000 ms foreground tick and
	 * is reset from defalutRotateTime.
	 */
	protected int rotateTime = defalutRotateTime;

	/**
	 * Current order level in getPlatform. It starts at 1 and climbs to at most 10.
	 */
	protected int adsLevel = 1;
	/**
	 * Ids of platforms at the current level that have not yet been picked in this pass. null means
	 * the list is rebuilt on the next getPlatform call.
	 */
	private List<Integer> adsLevelIDList = null;

	/**
	 * Each constant is sent as Message.what through its ordinal, so the declaration order sets the
	 * message codes.
	 */
	public enum MsgWhat {
		MSG_SKIP_COUNTDOWN,
		MSG_BANNER_ROTATE,
		MSG_INSERT_ROTATE,
		MSG_TRACK_SHOW,
	}

	public enum AdStatus {
		RequestStart,// 广告请求开始
		LoadAPIFail,// 数据加载等请求过程中出现错误
		LoadAPICuccess,// 数据加载等请求成功一个过程
		RequestFail,// 加载广告失败
		RequestSuccess,// 加载广告成功
		ShowAPI,// 展示广告
		ClickAPI,// 点击广告
		CloseAPI,// 关闭广告
		Destory// 销毁广告
	}

	/**
	 * Each ordinal equals the integer closeType from the server (0 to 4), and getCloseButtomType
	 * relies on that.
	 */
	public enum CloseButtomType {
		CLOSEBUTTONTYPE_HIDDEN, // 0 隐藏
		CLOSEBUTTONTYPE_SKIP, // 1 跳过
		CLOSEBUTTONTYPE_TRNSPARENT, // 2 透明
		CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW, // 3 样式为：关闭 width*height*icon, 位置：广告内部
		CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW // 4 样式为：关闭 width*height*icon, 位置：广告外部
	}

	/**
	 * Picks a platform from the config. initData creates the handler and rootView before it sends
	 * the request, so the callbacks can use them.
	 */
	public BaseView(Context ctx, String type) {
		super(ctx);
		this.ctx = ctx;
		this.positionType = type;
		RequestUtil.initThreadParams(ctx);
		volleySingleton = VolleySingleton.getInstance(this.ctx);
		initData();
		startRotateCountDown();
	}

	/**
	 * Requests one given platform. rootView stays GONE until show makes it visible.
	 */
	public BaseView(Context ctx, String type, int providerId, String appID, String locationID) {
		super(ctx);
		this.ctx = ctx;
		this.positionType = type;
		RequestUtil.initThreadParams(ctx);
		// Volley is handed the application context rather than the Activity.
		volleySingleton = VolleySingleton.getInstance(this.ctx.getApplicationContext());
		handler = new Handler(this);
		rootView = new RelativeLayout(ctx);
		rootView.setVisibility(View.GONE);
		request(providerId, appID, locationID);
		startRotateCountDown();
	}

	/**
	 * Makes a fresh handler and rootView each time, which lets close rebuild the ad after tearing
	 * down the old ones.
	 */
	private void initData() {
		handler = new Handler(this);
		rootView = new RelativeLayout(this.ctx);
		// 1. 获取配置文件中广告平台rotateTimes轮转次数
		// 2. 选中请求对象 并开始请求
		Platform platform = getPlatform(ctx);
		// A null platform, meaning no config or no usable level, only gets logged in request.
		request(platform);
	}

	/**
	 * Works in any state from RequestSuccess onward, including ShowAPI and ClickAPI, provided the
	 * handler is still alive.
	 */
	public boolean show() {
		if (adStatus != null && adStatus.ordinal() >= AdStatus.RequestSuccess.ordinal() && handler != null) {
			rootView.setVisibility(View.VISIBLE);
			addRootView(rootView);
			Logger.LogD(positionType, "广告View设置为Visible");
			// Show tracking goes through a message rather than a direct call so that handleMessage
			// can retry it every second while the app is in the background.
			Message msg = new Message();
			msg.what = MsgWhat.MSG_TRACK_SHOW.ordinal();
			handler.sendMessage(msg);
			return true;
		} else {
			Logger.LogD(positionType, "广告未加载成功，请确定在加载成功之后在调用show函数");
			return false;
		}
	}

	public boolean isLoadAds() {
		// True only for RequestSuccess, ShowAPI and ClickAPI. A closed or destroyed ad, or one with
		// no request result yet, does not count as loaded.
		return adStatus != null && (adStatus.ordinal() == AdStatus.RequestSuccess.ordinal()
				|| adStatus.ordinal() == AdStatus.ShowAPI.ordinal()
				|| adStatus.ordinal() == AdStatus.ClickAPI.ordinal());
	}

	/**
	 * The status is set first, so the delegate's onClosedAd runs before any views are torn down.
	 * If rootView is already null, only the status changes.
	 */
	public void close() {
		Logger.LogD(positionType, "关闭广告");
		setAdStatus(AdStatus.CloseAPI);
		if (rootView != null) {
			if (data != null && "html".equals(data.getAdType())) {
				WebView webView = (WebView) SDKCommonFunc.getChildViewByTag(rootView, 101);
				webView.clearHistory();
				webView.clearCache(true);
				webView.destroy();
			}
			if (handler != null) {
				// Clears pending countdown, rotation and show-tracking messages so they cannot run
				// against the views removed below.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			rootView.removeAllViews();
			ViewGroup rootParent = (ViewGroup) rootView.getParent();
			if (rootParent != null) {
				rootParent.removeView(rootView);
			}
			rootView = null;
			// When a subclass returns true here, initData builds a new handler and rootView and
			// requests a new ad.
			if (closeRequestAgain()) {
				initData();
			}
		}
	}

	/*
	 * 子类可能需要轮转次数 处理
	 */
	protected void setRotateTimes(int time) {
		// getAdsList calls this every time it finds the matching ad list. This version sets
		// defalutRotateTime to 0, and resetRotateMsg then copies that into rotateTime.
		defalutRotateTime = 0;
	}

	/**
	 * Both constructors call this at the end, and so does onResume. It is empty here, so rotation
	 * messages start only if a subclass posts them.
	 */
	protected void startRotateCountDown() {

	}

	// //////////////////////////////////////// 获取 广告数据方法集合 ////////////////

	protected void request(Platform platform) {
		if (platform == null) {
			Logger.LogD(positionType, "轮转平台为空，等待下一次轮转");
		} else {
			// Assumes the platform's netset is non-null.
			request(platform.getId(), platform.getNetset().getAppId(), platform.getNetset().getAdsLocationId());
		}
	}

	/*
	 * 请求API服务器上广告数据 parms 要请求的广告平台
	 */
	protected void request(int apiID, String appID, String locationID) {
		Logger.LogD(positionType, "-------------------开始请求" + apiID + "广告平台的数据");
		if (trackUtils == null) {
			// Only the first call creates the tracker; later calls skip this.
			trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		}
		BaseData baseData = new BaseData(ctx, positionType);
		// appID and locationID have to be non-null because they are trimmed here. Each request
		// gets its own BaseData.
		baseData.request(apiID, appID.trim(), locationID.trim(), new BaseDataDelegate() {
			@Override
			public void onRecieveSuccess(ResponseData data) {
				// Results that arrive after the Activity has begun finishing are dropped.
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					doApiData(data);
				}
			}

			@Override
			public void onRecieveFailed(String msg) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					// LoadAPIFail notifies the delegate of the failure and then calls
					// failRequestAgain.
					setAdStatus(AdStatus.LoadAPIFail, "API数据请求错误:" + msg);
				}
			}
		});
	}

	/* 获得数据源后的处理方法集合 */
	private void doApiData(ResponseData data) {
		// An ad type not listed below, and "video", leaves the status at LoadAPICuccess with no
		// view built, so show keeps refusing.
		Logger.LogD(positionType, "数据获取成功，开始处理数据。");
		setAdStatus(AdStatus.LoadAPICuccess);
		// Stored before the dispatch because doHtml, doImage and the UI helpers read this.data.
		this.data = data;
		if ("html".equals(data.getAdType())) {
			doHtml();
		} else if ("img".equals(data.getAdType())) {
			doImage();
		} else if ("txt".equals(data.getAdType())) {
			doTxt();
		} else if ("img_txt".equals(data.getAdType())) {
			doImageTxt(null);
		} else if ("video".equals(data.getAdType())) {
			Logger.LogD(positionType, "视频广告待定");
		}
	}

	/**
	 * Reset on every doHtml call. The WebView can report errors and progress many times per load,
	 * so these counters make sure the failure or success status is set only once.
	 */
	private int startCount = 0;
	private int finishCount = 0;
	private int errorCount = 0;

	/* 处理HTML广告的处理步骤 */
	private void doHtml() {
		Logger.LogD(positionType, "开始处理html广告");
		startCount = 0;
		finishCount = 0;
		errorCount = 0;
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.LogD(positionType, "点击html广告:" + url);
				// Any navigation inside the html ad is handled as a click, with the url passed as
				// both the deep link and the target. Returning true keeps the WebView from opening
				// the page itself.
				adsClickAction(null, url, url);
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Logger.LogD(positionType, "shouldOverrideKeyEvent");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startCount++;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.LogD(positionType, "html广告，onReceivedError:code = " + errorCode + " description = " + description);
				// Only the first error marks RequestFail, so the delegate failure and
				// failRequestAgain run once per load.
				if (errorCount == 0) {
					setAdStatus(AdStatus.RequestFail);
				}
				errorCount++;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.LogD(positionType, "html广告，onReceivedSslError = " + error.toString());
				if (errorCount == 0) {
					setAdStatus(AdStatus.RequestFail);
				}
				errorCount++;
				// The default WebViewClient cancels the load when an SSL error occurs.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

		};
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress 100 serves as the finish signal. Success triggers the auto-show, and
				// the logo and "广告" label are then added over the loaded page.
				if (newProgress == 100) {
					// 加载完成
					if (finishCount == 0) {
						Logger.LogD(positionType, "html广告onPageFinished");
						setAdStatus(AdStatus.RequestSuccess);
						addLogo(view);
						addAdsFont();
					}
					finishCount++;
				}
			}
		};
		// Clears the previous ad's views before the new WebView is added. addHtml needs the
		// WebView already attached so the close button can anchor to its id.
		rootView.removeAllViews();
		CustomWebView webView = new CustomWebView(ctx);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		rootView.addView(webView, getHtmlLayoutParams());
		addHtml(webView);
	}

	/* webview布局方式 */
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.setMargins(0, 0, 0, 0);
		return params;
	}

	/**
	 * A null bitmap is only logged, and the status stays at LoadAPICuccess.
	 */
	private Response.Listener<Bitmap> doImageSuccess = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap response) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				if (response == null) {
					Logger.LogW(positionType, "图片广告bitmap为空");
				} else {
					addImages(response);
				}
			}
		}
	};

	private Response.ErrorListener doImageFail = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				setAdStatus(AdStatus.RequestFail, "图片广告请求错误:" + error.getMessage());
			}
		}
	};

	/* 处理图片广告 */
	private void doImage() {
		Logger.LogD(positionType, "开始处理图片广告");
		String url = data.getUrl();
		// Passing 0 for maxWidth and maxHeight tells Volley not to scale the image down. RGB_565
		// uses 2 bytes per pixel and has no alpha channel.
		ImageRequest image_request = new ImageRequest(url, doImageSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doImageFail);
		volleySingleton.addToRequestQueue(image_request);
	}

	protected void doTxt() {
	}

	protected void doImageTxt(Bitmap bmp) {
	}

	// ////////////////////////////////////增加广告UI处理方法集合////////////////////////
	protected void addRootView(RelativeLayout rootView) {

	}

	protected void addHtml(WebView webView) {
		// The html is written to a local file named after positionType, and that file is loaded.
		// For a position type of "banner", the file is banner.html.
		String loacalUrl = SDKCommonFunc.writeHtml2File(ctx, positionType + ".html", data.getHtmlUrl());
		webView.loadUrl(loacalUrl);
		// close, onDestroy, addAdsFont and addLogoToView find the web view by the value 101.
		webView.setId(101);
		String url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
		// The touch listener is attached only when the "atu" action is a URL. getUrlAction has to
		// be non-null here.
		if (SDKCommonFunc.isUrl(url)) {
			webView.setOnTouchListener(onTouchListener);
		}
		addCloseButton(webView);
	}

	/**
	 * Subclasses that override this must still set RequestSuccess, or show will never accept the
	 * ad.
	 */
	protected void addImages(Bitmap bmp) {
		setAdStatus(AdStatus.RequestSuccess);
	}

	protected void addIcon(Bitmap bmp) {

	}

	protected void addText(View viewTag, String name, String text) {

	}

	/**
	 * Uses a local file named from the logo URL when it exists. Otherwise it fetches the logo over
	 * the network, and doLogoSuccess writes it to disk.
	 */
	protected void addLogo(View viewTag) {
		String picName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), "png");
		File image = new File(FileUtils.getLocatDirPath() + "/" + picName);
		if (!image.exists()) {
			String url = data.getLogoUrl();
			Logger.LogD(positionType, "本地logo不存在,尝试获取网络logo:" + url);
			ImageRequest request = new ImageRequest(url, doLogoSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doLogoFail);
			volleySingleton.addToRequestQueue(request);
		} else {
			Logger.LogD(positionType, "读取本地logo:" + picName);
			// decodeFile returns null for an unreadable file, and in that case no logo is added.
			Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
			if (bmp != null) {
				addLogoToView(bmp);
			}
		}
	}

	private Response.Listener<Bitmap> doLogoSuccess = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap response) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				if (response == null) {
					Logger.LogD(positionType, "尝试获取网络Logo图片失败");
				} else {
					Logger.LogD(positionType, "尝试获取网络Logo图片成功");
					// The logo is put on screen before it is saved, so an I/O failure below only
					// prints a stack trace.
					addLogoToView(response);
					String sdpath = FileUtils.getLocatDirPath();
					// With no local directory the logo is shown but not saved.
					if (sdpath != null) {
						String picName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
						String fileName = FileUtils.getLocatDirPath() + "/" + picName;
						File image = new File(fileName);
						try {
							FileOutputStream fout = new FileOutputStream(image);
							// PNG is lossless, so the quality value of 90 has no effect.
							response.compress(Bitmap.CompressFormat.PNG, 90, fout);
							fout.flush();
							fout.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	private Response.ErrorListener doLogoFail = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				Logger.LogD(positionType, "尝试获取网络Logo图片失败");
			}
		}
	};

	protected void addAdsFont() {
		TextView tv_adStr = new TextView(ctx);
		// Alpha 180 out of 255 gives a partly transparent dark background behind the light grey
		// text.
		tv_adStr.setBackgroundColor(Color.argb(180, 30, 30, 30));
		tv_adStr.setTextColor(Color.rgb(180, 180, 180));
		tv_adStr.setTextSize(9);
		tv_adStr.setText("广告");
		// -1 means there is no content view to anchor to, and the label then falls back to the
		// bottom of the parent.
		int viewTag = -1;
		if ("html".equals(data.getAdType())) {
			View webview = SDKCommonFunc.getChildViewByTag(rootView, 101);
			if (webview != null) {
				viewTag = webview.getId();
			}
		} else if ("img".equals(data.getAdType())) {
			View imgView = SDKCommonFunc.getChildViewByTag(rootView, 100);
			if (imgView != null) {
				viewTag = imgView.getId();
			}
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (viewTag == -1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		} else {
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewTag);
			lp.addRule(RelativeLayout.ALIGN_LEFT, viewTag);
		}
		if (rootView != null) {
			rootView.addView(tv_adStr, lp);
		}
	}

	/*
	 * 增加logo到广告view上
	 */
	private void addLogoToView(Bitmap bmp) {
		int viewTag = -1;
		if ("html".equals(data.getAdType())) {
			View webview = SDKCommonFunc.getChildViewByTag(rootView, 101);
			if (webview != null) {
				viewTag = webview.getId();
			}
		} else if ("img".equals(data.getAdType())) {
			View imgView = SDKCommonFunc.getChildViewByTag(rootView, 100);
			if (imgView != null) {
				viewTag = imgView.getId();
			}
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		if (viewTag == -1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		} else {
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, viewTag);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, viewTag);
		}
		ImageView img = new ImageView(ctx);
		img.setImageBitmap(bmp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setPadding(0, 0, 0, 0);
		if (rootView != null) {
			rootView.addView(img, lp);
		}
	}

	/**
	 * Shared by every close and skip control, so each one runs the same close() teardown.
	 */
	private View.OnClickListener closeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.LogD(positionType, "手动关闭广告");
			close();
		}
	};

	/**
	 * Does nothing once the handler is null, which is the case after close. CLOSEBUTTONTYPE_HIDDEN
	 * and CLOSEBUTTONTYPE_TRNSPARENT add no control.
	 */
	protected void addCloseButton(View viewTag) {
		if (handler != null) {
			Logger.LogD(positionType, "开始添加关闭按钮");
			int anchorId = -1;
			if (viewTag != null) {
				anchorId = viewTag.getId();
			}
			CloseButtomType type = getCloseButtomType();
			if (type.equals(CloseButtomType.CLOSEBUTTONTYPE_HIDDEN)) { // 隐藏
				Logger.LogD(positionType, "不添加关闭按钮");
			} else if (type.equals(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW)) {// 在VIEW内部
				int resId = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close");
				// The drawable is looked up by resource name. An id that does not resolve makes
				// getDrawable throw Resources.NotFoundException.
				Drawable temp = ctx.getResources().getDrawable(resId);
				Button btn_close = new Button(ctx);
				btn_close.setBackgroundDrawable(temp);
				btn_close.setPadding(0, 0, 0, 0);
				btn_close.setId(103);
				btn_close.setOnClickListener(closeClick);
				int width = LayoutParams.WRAP_CONTENT;
				int height = LayoutParams.WRAP_CONTENT;
				int w = getCloseBtnWidth();
				int h = getCloseBtnHeight();
				// A custom size is used only when both getters return non-zero values. The base
				// getters return 0, so the button wraps its content.
				if (w != 0 && h != 0) {
					width = w;
					height = h;
				}
				Logger.LogD(positionType, "关闭按钮在广告View内:" + width + "-" + height);

				LayoutParams closeParams = new LayoutParams(width, height);
				if (anchorId == -1) {
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				} else {
					closeParams.addRule(RelativeLayout.ALIGN_TOP, anchorId);
					closeParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
				}
				closeParams.setMargins(0, 0, 0, 0);
				rootView.addView(btn_close, closeParams);
			} else if (type.equals(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW)) {
				// 在VIEW外部
				Logger.LogD(positionType, "广告样式为：广告外部");
				int resId = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close_outview");
				Drawable temp = ctx.getResources().getDrawable(resId);
				final Button btn_close = new Button(ctx);
				btn_close.setBackgroundDrawable(temp);
				btn_close.setId(104);
				btn_close.setPadding(0, 0, 0, 0);
				btn_close.setOnClickListener(closeClick);
				int width = LayoutParams.WRAP_CONTENT;
				int height = LayoutParams.WRAP_CONTENT;
				int ww = getCloseBtnWidth();
				int hh = getCloseBtnHeight();
				if (ww != 0 && hh != 0) {
					width = ww;
					height = hh;
				}
				Logger.LogD(positionType, "关闭按钮在广告View外:" + width + "-" + height);
				// Declared final so the layout listener below can change these params.
				final LayoutParams closeParams = new LayoutParams(width, height);
				if (anchorId == -1) {
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				} else {
					closeParams.addRule(RelativeLayout.ALIGN_TOP, anchorId);
					closeParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
				}
				closeParams.setMargins(0, 0, 0, 0);
				rootView.addView(btn_close, closeParams);
				// 布局完成后将按钮上移自身高度，使其位于广告上方
				btn_close.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						closeParams.setMargins(0, -btn_close.getHeight(), 0, 0);
						btn_close.setLayoutParams(closeParams);
						// The listener removes itself so the negative margin is applied only on
						// the first layout pass.
						btn_close.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			} else if (type.equals(CloseButtomType.CLOSEBUTTONTYPE_SKIP)) {
				// 跳过广告样式
				Logger.LogD(positionType, "广告样式为：跳过广告");
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int resId = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_skip");
				Drawable temp = ctx.getResources().getDrawable(resId);
				RelativeLayout skip_layout = new RelativeLayout(ctx);
				skip_layout.setBackgroundDrawable(temp);
				skip_layout.setPadding(0, 0, 0, 0);
				skip_layout.setId(105);

				int width = temp.getIntrinsicWidth();
				int height = temp.getIntrinsicHeight();

				LayoutParams parent_params2 = new LayoutParams(width, height);
				parent_params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				RelativeLayout parent_view = new RelativeLayout(ctx);
				parent_view.setOnClickListener(closeClick);
				// The clickable parent is bigger than the skip drawable, which enlarges the tap
				// area. At density 2 it is 40 px wider and 80 px taller, and it sits 20 px from
				// the top and 40 px from the right.
				LayoutParams parent_params = new LayoutParams((int) (20 * density) + width, (int) (40 * density) + height);
				parent_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				parent_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				parent_view.addView(skip_layout, parent_params2);
				parent_params.setMargins(0, (int) (10 * density), (int) (20 * density), 0);
				if (rootView != null) {
					rootView.addView(parent_view, parent_params);
				}
				LayoutParams params_countDown = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_countDown.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params_countDown.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				// The margins scale with the drawable width. A 100 px wide drawable gives 15 px
				// before the countdown and 22 px after the skip text.
				params_countDown.setMargins((int) (width * 0.15f), 0, 0, 0);
				TextView tv_countDown = new TextView(ctx);
				// getCountDown is in milliseconds and the division truncates, so 5000 shows "5"
				// and 5500 also shows "5".
				tv_countDown.setText(Integer.toString(data.getCountDown() / 1000));
				tv_countDown.setTextColor(Color.WHITE);
				skip_layout.addView(tv_countDown, params_countDown);

				LayoutParams params_skip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_skip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params_skip.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params_skip.setMargins(0, 0, (int) (width * 0.22f), 0);
				TextView tv_skip = new TextView(ctx);
				tv_skip.setText(Constant.Ln_Skip);
				tv_skip.setTextColor(Color.WHITE);
				skip_layout.addView(tv_skip, params_skip);
				tv_skip.setOnClickListener(closeClick);

				Message msg = new Message();
				msg.what = MsgWhat.MSG_SKIP_COUNTDOWN.ordinal();
				msg.obj = tv_countDown;
				// The first tick comes one second later. handleMessage reads the remaining time
				// back from this TextView's text.
				handler.sendMessageDelayed(msg, 1000);

			}
		}
	}

	protected CloseButtomType getCloseButtomType() {
		// Any value outside 0 to 4 is treated as hidden. For example, 3 gives NORMAL_IN_ADVIEW and
		// 7 gives HIDDEN.
		int type = data.getCloseType();
		if (type == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.ordinal()) {
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		} else if (type == CloseButtomType.CLOSEBUTTONTYPE_SKIP.ordinal()) {
			return CloseButtomType.CLOSEBUTTONTYPE_SKIP;
		} else if (type == CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT.ordinal()) {
			return CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT;
		} else if (type == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.ordinal()) {
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
		} else if (type == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.ordinal()) {
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
		} else {
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}
	}

	/**
	 * Returning 0 from either getter keeps WRAP_CONTENT for the close button.
	 */
	protected int getCloseBtnWidth() {
		return 0;
	}

	protected int getCloseBtnHeight() {
		return 0;
	}

	// ////////////////////////////////// HTML点击广告事件处理
	// ////////////////////////////////////

	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// One Position object is reused for every touch. A down gesture fills the down fields and
		// the matching up fills the up fields and sends the click.
		Position position = new Position();
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isAction = false;
			if (data != null) {
				isAction = true;
				int[] viewXY = new int[2];
				v.getLocationOnScreen(viewXY);
				int[] viewWH = new int[2];
				viewWH[0] = v.getWidth();
				viewWH[1] = v.getHeight();
				// Type 1 adds the view's screen offset to the touch point. Otherwise raw
				// coordinates are kept along with per-mille values: x=100 in a 400 px wide view
				// gives down_r_x=250.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (data.getClickPositionType() == 1) {// 1为绝对位置，0为相对位置
						position.down_x = (int) (event.getX() + viewXY[0]);
						position.down_y = (int) (event.getY() + viewXY[1]);
					} else {
						position.down_x = (int) event.getX();
						position.down_y = (int) event.getY();
						position.down_r_x = (int) (event.getX() / viewWH[0] * 1000);
						position.down_r_y = (int) (event.getY() / viewWH[1] * 1000);
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (data.getClickPositionType() == 1) {// 1为绝对位置，0为相对位置
						position.up_x = (int) (event.getX() + viewXY[0]);
						position.up_y = (int) (event.getY() + viewXY[1]);
					} else {
						position.up_x = (int) event.getX();
						position.up_y = (int) event.getY();
						position.up_r_x = (int) (event.getX() / viewWH[0] * 1000);
						position.up_r_y = (int) (event.getY() / viewWH[1] * 1000);
					}
					adsClickAction(position);
					break;
				}
				}
			}
			// Returning true whenever data exists consumes the touch, so the view's own
			// onTouchEvent does not run.
			return isAction;
		}
	};

	// ////////////////////////////////// 广告点击事件 ////////////////////////////////////

	protected void adsClickAction(final Position pos) {
		if (data != null) {
			String dpUrl = data.getAdDeepLink();
			String url = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
			adsClickAction(pos, dpUrl, url);
		}
	}

	protected void adsClickAction(final Position pos, String dpUrl, String url) {
		if (data == null) {
			return;
		}
		// A deep-link result of 1 counts as opened. In that case deeplink and click tracking are
		// sent and the URL is not opened.
		if (1 == SDKCommonFunc.deepLink(ctx, dpUrl)) {
			Logger.LogW(positionType, "deeplink成功，不在继续打开URL.");
			trackUtils.doTrack(data, "Track_deeplink");
			trackUtils.doTrack(data, "Track_Click", pos);
		} else {
			if (!TextUtils.isEmpty(url)) { // 非正常http://对应的URL
				if (!url.startsWith("http")) {
					int res = SDKCommonFunc.deepLink(ctx, url);
					if (1 == res) {
						trackUtils.doTrack(data, "Track_Click", pos);
						Logger.LogW(positionType, "url不是一个正常的url，尝试使用deeplink打开。");
						return;
					} else if (2 == res) {
						String[] arr = url.split("://");
						if (arr.length > 1) {
							url = url.replace(arr[0], "http"); // 替换为http协议
						}
					}
				}
			}
			if (TextUtils.isEmpty(url)) {
				Logger.LogW(positionType, "点击广告URL为空");
			} else {
				if (pos != null)
					Logger.LogD(positionType, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=%s", pos.down_x, pos.down_y, pos.up_x, pos.up_y, url));
				// actionType has to be a numeric string. Type 3 resolves a new ResponseData; when
				// the code is 1, it replaces data and runs adsClickAction again with the new
				// links. No click is tracked at this step.
				if (3 == Integer.parseInt(data.getActionType())) {
					GDTClickUtils clickUtils = new GDTClickUtils();
					clickUtils.getGDTApkUrl(ctx, volleySingleton, data, new GDTClickDelegate() {
						@Override
						public void onComplate(int code, ResponseData data) {
							if (ctx != null && !((Activity) ctx).isFinishing()) {
								if (code == 1 && data != null) {
									BaseView.this.data = data;
									adsClickAction(pos);
								}
							}
						}
					});
				} else {
					// Type 1 opens the URL in an in-app WebView activity, type 2 downloads it, and
					// any other type passes it to the system as ACTION_VIEW.
					if (1 == Integer.parseInt(data.getActionType())) {
						Intent in = new Intent(ctx, InAppWebViewAct.class);
						in.putExtra("url", url);
						ctx.startActivity(in);
					} else if (2 == Integer.parseInt(data.getActionType())) {
						downloadApp(ctx, url, data);
					} else {
						Uri uri = Uri.parse(url);
						Intent in = new Intent(Intent.ACTION_VIEW, uri);
						ctx.startActivity(in);
					}
					trackUtils.doTrack(data, "Track_Click", pos);
				}
				// Set on every path with a non-empty URL, including type 3 before its lookup
				// finishes.
				setAdStatus(AdStatus.ClickAPI, "");
			}
		}
	}

	/* 下载APP广告 */
	private void downloadApp(final Context ctx, final String url, final ResponseData data) {
		// When the data asks for confirmation, the download starts only from the dialog's positive
		// button.
		if (data.isShowDownloadConfirm()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("下载提示框");
			builder.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadAppAction(ctx, url, data);
					dialog.dismiss();
				}
			});

			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			downloadAppAction(ctx, url, data);
		}
	}

	private void downloadAppAction(Context ctx, String url, ResponseData data) {
		// The tracker is passed along so the download can report its own events.
		DownLoadUtils download = new DownLoadUtils(ctx, url, data, trackUtils);
		download.downloadAPK();
	}

	// /////////////////////////////////// 广告状态集合 /////////////////////////////
	protected void setAdStatus(AdStatus as) {
		setAdStatus(as, "");
	}

	protected void setAdStatus(AdStatus as, String msg) {
		// The status is stored before any callback runs, so delegates that read adStatus see the
		// new value. RequestStart, LoadAPICuccess and Destory only store it.
		adStatus = as;
		if (AdStatus.RequestStart.equals(as)) {
		} else if (AdStatus.LoadAPICuccess.equals(as)) {
		} else if (AdStatus.LoadAPIFail.equals(as)) {
			Logger.LogD(positionType, "API请求失败:" + msg);
			getDelegate().onRecieveFailed(this, msg);
			failRequestAgain();
		} else if (AdStatus.RequestFail.equals(as)) {
			Logger.LogD(positionType, "广告请求失败:" + msg);
			getDelegate().onRecieveFailed(this, msg);
			failRequestAgain();
		} else if (AdStatus.RequestSuccess.equals(as)) {
			Logger.LogD(positionType, "广告请求成功");
			// Requires trackUtils, which request creates. On success the rotation is reset so the
			// next cycle starts at level 1 with a full timer.
			trackUtils.doTrack(data, "Track_draw");
			resetRotateMsg();
			getDelegate().onRecieveSuccess(this);
			// For the "itst" position type the caller has to call show itself.
			if (!"itst".equals(positionType)) {
				show();
			}
		} else if (AdStatus.ShowAPI.equals(as)) {
			getDelegate().onDisplayed(this);
		} else if (AdStatus.ClickAPI.equals(as)) {
			getDelegate().onClicked(this);
		} else if (AdStatus.CloseAPI.equals(as)) {
			getDelegate().onClosedAd(this);
		}
	}

	// //////////////////// 对于接入到广告平台的监听接口 ///////////////////////

	/**
	 * 设置监听
	 */
	public void setDelegate(DBTDelegate listener) {
		this.listener = listener;
	}

	/**
	 * 获得监听
	 */
	private DBTDelegate getDelegate() {
		// The fallback delegate is created once and then kept, so later calls return the same
		// instance.
		if (null == listener) {
			listener = new DBTDelegate() { // 默认一个只打印日志的
				@Override
				public void onSpreadPrepareClosed() {
					Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");

				}

				@Override
				public void onRecieveSuccess(View adView) {
					Logger.LogD(positionType, "DBTListener onRecieveSuccess");
				}

				@Override
				public void onRecieveFailed(View adView, String msg) {
					Logger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
				}

				@Override
				public void onDisplayed(View adView) {
					Logger.LogD(positionType, "DBTListener onDisplayed");
				}

				@Override
				public void onClosedAd(View adView) {
					Logger.LogD(positionType, "DBTListener onClosedAd");
				}

				@Override
				public void onClicked(View adView) {
					Logger.LogD(positionType, "DBTListener onClicked");
				}
			};
		}
		return listener;
	}

	// //////////////////// 处理handdler //////////////////////////////
	@Override
	public boolean handleMessage(Message msg) {
		if (handler != null) {
			// A copy is posted because the incoming Message is still being dispatched and cannot
			// be sent again.
			Message send_msg = new Message();
			send_msg.what = msg.what;
			send_msg.obj = msg.obj;
			if (msg.what == MsgWhat.MSG_SKIP_COUNTDOWN.ordinal()) {
				TextView tv_countDown = (TextView) msg.obj;
				// The countdown lives in the TextView text. With "5", five ticks count down to "0"
				// and the sixth tick closes the ad, about six seconds after it was added.
				int times = Integer.parseInt(tv_countDown.getText().toString());
				if (times != 0) {
					// The tick is re-posted even in the background, but the text only drops in the
					// foreground, so the countdown pauses while the app is hidden.
					handler.sendMessageDelayed(send_msg, 1000);
					if (SDKCommonFunc.isForeground(ctx)) {
						String skipStr = Integer.toString(times - 1);
						tv_countDown.setText(skipStr);
					}
				} else {
					close();
				}
			} else if (msg.what == MsgWhat.MSG_BANNER_ROTATE.ordinal()) {
				if (isRotate) {
					if (SDKCommonFunc.isForeground(ctx)) {
						rotateTime--;
					}
					// Starting from 30, the next platform is requested on the 31st foreground
					// tick. removeMessages before the re-post keeps a single chain running.
					if (rotateTime < 0) {
						Logger.LogD(positionType, "本次广告结束,开始下一轮广告轮转。");
						handler.removeMessages(msg.what);
						resetRotateMsg();
						Platform platform = getPlatform(ctx);
						request(platform);
					}
					// The tick is always re-posted while isRotate is true. Once it is false, no
					// re-post happens and the chain ends.
					handler.sendMessageDelayed(send_msg, 1000);
				}
			} else if (msg.what == MsgWhat.MSG_INSERT_ROTATE.ordinal()) {
				// A one-shot request to the next platform, with no re-post.
				resetRotateMsg();
				Platform platform = getPlatform(ctx);
				request(platform);
			} else if (msg.what == MsgWhat.MSG_TRACK_SHOW.ordinal()) {
				// While the app is in the background, show tracking is retried every second.
				// Action type 2 is reported at once, even in the background.
				if (!SDKCommonFunc.isForeground(ctx) && 2 != Integer.parseInt(data.getActionType())) {
					handler.sendMessageDelayed(send_msg, 1000);
				} else {
					Logger.LogD(positionType, "满足条件，开始上报展示.");
					handler.removeMessages(msg.what);
					trackUtils.doTrack(data, "Track_Show");
					setAdStatus(AdStatus.ShowAPI);
				}
			}
		}
		return false;
	}

	public void onDestroy() {
		Logger.LogD(positionType, "销毁广告:onDestroy");
		// Destory has no delegate callback, so this only stores the status.
		setAdStatus(AdStatus.Destory);
		if (rootView != null) {
			if (data != null && "html".equals(data.getAdType())) {
				WebView webView = (WebView) SDKCommonFunc.getChildViewByTag(rootView, 101);
				webView.clearHistory();
				webView.clearCache(true);
				webView.destroy();
			}
			// Clears every child of rootView's parent and removes that parent from its own parent.
			// rootView is set to null only when it had a parent.
			ViewGroup rootParent = (ViewGroup) rootView.getParent();
			if (rootParent != null) {
				rootView.removeAllViews();
				rootParent.removeAllViews();
				ViewGroup rootParent2 = (ViewGroup) rootParent.getParent();
				if (rootParent2 != null) {
					rootParent2.removeView(rootParent);
				}
				rootView = null;
			}
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	// ///////////////////// 优先级广告平台算法 //////////////////////////////////

	protected Platform getPlatform(Context ctx) {
		Platform plateform = null;
		AdsList adsList = getAdsList(ctx);
		if (adsList != null) {
			List<Platform> adLists = adsList.getPlatform();
			if (adsLevelIDList == null) {
				adsLevelIDList = getAdsLevelIDList(adLists, adsLevel);
			}
			if (adsLevelIDList.size() == 0) {
				adsLevelIDList = null;
				adsLevel++;
				// The recursion stops above level 10, and null is then returned.
				if (adsLevel <= 10) {
					plateform = getPlatform(ctx);
				}
			} else if (adsLevelIDList.size() == 1) {
				plateform = getPlatform(adLists, adsLevelIDList.get(0).intValue());
				Logger.LogD(positionType, "当前等级：" + adsLevel + ", 轮转列表：" + adsLevelIDList.toString() + ", 轮转平台为：" + plateform.getId());
				// With only one id there is no draw. The list is cleared, so the next call moves
				// to the next level.
				adsLevelIDList.clear();
			} else {
				int totalRatio = getTotalRatio(adLists, adsLevelIDList);
				// Math.random lies in [0,1), so this gives an integer from 1 to totalRatio
				// inclusive. With totalRatio 100, the range is 1 to 100.
				int radom = (int) (1 + Math.random() * (totalRatio - 1 + 1));
				plateform = getPlatform(adLists, adsLevelIDList, radom);
				Logger.LogD(positionType, "当前等级：" + adsLevel + ", 轮转列表：" + adsLevelIDList.toString() + ", 随机数:" + radom + ", 轮转平台为：" + plateform.getId());
				removeLevelID(plateform.getId());
			}
		}
		return plateform;
	}

	/**
	 * Removes every entry equal to removeID.
	 */
	private void removeLevelID(int removeID) {
		for (Iterator<Integer> it = adsLevelIDList.iterator(); it.hasNext();) {
			int value = it.next();
			if (value == removeID) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the first platform whose id equals the value passed in, or null if there is none.
	 */
	private Platform getPlatform(List<Platform> adLists, int level) {
		Platform plateform;
		if (adLists.size() == 0) {
			plateform = null;
		} else {
			Iterator<Platform> orderIterator = adLists.iterator();
			while (orderIterator.hasNext()) {
				Platform plate = orderIterator.next();
				if (plate.getId() == level) {
					return plate;
				}
			}
			plateform = null;
		}
		return plateform;
	}

	/**
	 * Adds up ratios in idList order and returns the first platform whose running total reaches
	 * radom. With [A=30, B=70] and radom 45, A reaches 30 and B reaches 100, so B is chosen.
	 */
	private Platform getPlatform(List<Platform> adLists, List<Integer> idList, int radom) {
		Platform plateform;
		if (adLists.size() == 0) {
			plateform = null;
		} else {
			int totalRatio = 0;
			for (int level : idList) {
				Iterator<Platform> orderIterator = adLists.iterator();
				while (orderIterator.hasNext()) {
					Platform plate = orderIterator.next();
					if (plate.getId() == level) {
						totalRatio += plate.getRotateParams().getRatio();
						if (radom <= totalRatio && totalRatio > (totalRatio - plate.getRotateParams().getRatio())) {
							return plate;
						}
					}
				}
			}
			plateform = null;
		}
		return plateform;
	}

	/**
	 * Gives the upper bound for the random draw in getPlatform.
	 */
	private int getTotalRatio(List<Platform> adLists, List<Integer> idList) {
		int totalRatio;
		if (adLists.size() == 0) {
			totalRatio = 0;
		} else {
			totalRatio = 0;
			for (int level : idList) {
				Iterator<Platform> orderIterator = adLists.iterator();
				while (orderIterator.hasNext()) {
					Platform plate = orderIterator.next();
					if (plate.getId() == level) {
						totalRatio += plate.getRotateParams().getRatio();
					}
				}
			}
		}
		return totalRatio;
	}

	private List<Integer> getAdsLevelIDList(List<Platform> adLists, int level) {
		List<Integer> adsLevelIDList = new ArrayList<Integer>();
		Iterator<Platform> orderIterator = adLists.iterator();
		while (orderIterator.hasNext()) {
			Platform plate = orderIterator.next();
			// Platforms with a ratio of 0 never enter the list, so they are never picked.
			if (plate.getRotateParams().getOrder() == level && plate.getRotateParams().getRatio() > 0) {
				adsLevelIDList.add(plate.getId());
			}
		}
		return adsLevelIDList;
	}

	// ///////////////////////// 获取广告列表 //////////////////////////////
	private AdsList getAdsList(Context ctx) {
		// Needs config code 200. The first ad list whose adType equals positionType wins, and it
		// also sets the rotate times.
		AdsList adsList = null;
		ConfigRootBean config = DobestAdsManager.getInstance().getConfig(ctx);
		if (config != null && config.getCode() == 200) {
			List<AdsList> adLists = config.getAdsList();
			Iterator<AdsList> adListIt = adLists.iterator();
			while (adListIt.hasNext()) {
				AdsList tempList = adListIt.next();
				if (positionType.equals(tempList.getAdType())) {
					adsList = tempList;
					setRotateTimes(config.getRotateInterval());
					break;
				}
			}
		}
		return adsList;
	}

	// ///////////////////////// 重置广告轮转 ////////////////////////
	protected void resetRotateMsg() {
		// Restarts the timer and sends the next getPlatform call back to level 1 with a freshly
		// built list.
		rotateTime = defalutRotateTime;
		adsLevel = 1;
		adsLevelIDList = null;
	}

	/**
	 * Called after LoadAPIFail and RequestFail. It is empty here.
	 */
	protected void failRequestAgain() {
		
	}
	
	/**
	 * close calls initData for a new ad when this returns true.
	 */
	protected boolean closeRequestAgain() {
		return false;
	}

	/**
	 * Resuming starts the rotation chain that the pause stopped.
	 */
	public void onResume() {
		if(!isRotate){
			isRotate = true;
			if (handler != null) {
				// Clears any queued banner-rotate message before startRotateCountDown runs, so the
				// old chain does not keep ticking.
				handler.removeMessages(MsgWhat.MSG_BANNER_ROTATE.ordinal());
				startRotateCountDown();
			}
		}
	}

	/**
	 * Only clears the flag. The next rotate tick sees it and stops posting. The skip countdown and
	 * show tracking are not affected.
	 */
	public void onPause() {
		if(isRotate){
			isRotate = false;
		}
	}
	
	/**
	 * Sets the flag directly. Setting false ends the chain at its next tick, while setting true
	 * does not restart a chain that has stopped. onResume restarts it, but only when the flag was
	 * false.
	 */
	public void setRotate(boolean isRes){
		isRotate = isRes;
	}
}
