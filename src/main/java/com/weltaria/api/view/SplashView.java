/*
 * A full-screen splash ad view built on BaseView. The root view fills the parent and has a
 * background colour set. Image ads are stretched to fill it, with the logo, ad text and close
 * button added on top. Image-text and text-only ads are refused by reporting a request failure.
 * onDestroy marks the ad destroyed, drops queued handler work, releases the SQLite helper,
 * destroys the web view of an html ad and clears ctx, so that an image arriving later is ignored
 * by addImages.
 */
package com.weltaria.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.SDKCommonFunc;
import com.weltaria.api.utils.SqliteHelper;

public class SplashView extends BaseView
{

	private final static String ADAPTERTYPE = "splash";

	@Override
	protected void addRootView(RelativeLayout mainLayout)
	{
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setBackgroundColor(0xB0000000);
		addView(rootView, rlp);
	}

	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams()
	{
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rlp.setMargins(0, 0, 0, 0);
		return rlp;
	}

	@Override
	protected void addImages(Bitmap bitmap)
	{
		/**
		 * activity正在销毁或主动销毁广告时，不再执行后续操作
		 */
		if (ctx == null || ((Activity) ctx).isFinishing())
		{
			return;
		}

		Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");

		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		flp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		flp.setMargins(0, 0, 0, 0);
		ImageView adImageView = new ImageView(ctx);
		adImageView.setImageBitmap(bitmap);
		// FIT_XY stretches the bitmap to the exact bounds of the view, ignoring its aspect ratio,
		// so the image covers the whole screen.
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		adImageView.setId(100);
		adImageView.setPadding(0, 0, 0, 0);

		// The image is added to rootView first because later children of a RelativeLayout draw
		// over earlier ones, which keeps the logo, text and close button visible above it.
		rootView.addView(adImageView, flp);
		//添加广告图标
		addLogo(adImageView);
		//添加广告字体
		addAdsFont();
		//添加叉叉按钮
		addCloseButton(adImageView);
		adImageView.setOnTouchListener(onTouchListener);
		super.addImages(null);
	}

	@Override
	protected void doImageTxt(Bitmap bitmap)
	{
		// Reporting RequestFail lets the caller see a failed request instead of an empty splash.
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用图文拼装广告");
	}

	@Override
	protected void doTxt()
	{
		setAdStatus(AdStatus.RequestFail, "开屏暂不支持使用文本拼装广告");
	}

	@Override
	public void onDestroy()
	{
		Logger.LogD(ADAPTERTYPE, "销毁广告:onDestroy");
		setAdStatus(AdStatus.Destory);
		if (null != handler)
		{
			// Passing null removes every pending callback and message, so no queued work runs
			// against a destroyed view.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		SqliteHelper.releaseInstance();
		if (rootView != null)
		{
			WebView htmlView;

			if (data != null && "html".equals(data.getAdType()))
			{
				htmlView = (WebView) SDKCommonFunc.getChildViewByTag(rootView, 101);
				htmlView.clearHistory();
				htmlView.clearCache(true);
				htmlView.destroy();
			}

			// ctx is cleared only when rootView exists, and the check at the top of addImages
			// relies on that null.
			ctx = null;
		}
	}

	public SplashView(Context context, int appID, String appKey, String locID)
	{
		super(context, "splash", appID, appKey, locID);
	}

	public SplashView(Context context)
	{
		super(context, "splash");
	}

}
