/*
 * Collects the ad API's shared constants: server endpoints, version numbers, result strings, view
 * ids, click action codes and the string keys for ad types, download tracking, placement
 * positions, track events and URL placeholders. The nested classes only group names. Most values
 * are compile-time constants, but requestAdsCount and Ln_Skip are mutable statics that any code
 * can change.
 */
package com.weltaria.api.utils;

/**
 * 此类主要描述：Ads的基础常量类
 */

@SuppressWarnings("all")
public class Constant {
	public static final float VERSION = 4.36f;
	public static final float CONFIGVERSION = 1f;
	public static final int DBVERSION = 1;
	public static final String PARAMEXMLName = "API";
	public static final String ResultSuccess = "success";
	public static final String ResultFail = "failure";
	public static final String PARAMEKEY_DBVERSION = "DBVersion";
	public static final String PARAMEKEY_UUID = "uuid";
	public static final String URL = "http://api.ads.example/AdsApiServer/api.do";
	public static final String CONFIGURL = "http://api.ads.example/AdsApiServer/apiconfig.do";
	public static final String DBTTRACKURL = "http://api.ads.example/AdsApiServer/track.do";
	/**
	 * Not final, so this is process-wide mutable state; nothing here limits its value.
	 */
	public static int requestAdsCount=1;
	public static final int VIEEWID_IMAGE=100;
	public static final int VIEEWID_WEBVIEW=101;
	//注：点击跳过的试图的Id不可用在该范围(100~106)内的id
	public static final int VIEEWID_SKIP=102;
	public static final int VIEEWID_CLOSE_IN_VIEW=103;
	public static final int VIEEWID_CLOSE_OUT_VIEW=104;
	public static final int VIEEWID_CLOSE_SKIP=105;
	public static final int VIEEWID_ICON=106;
	/**
	 * Not final, so code can replace the skip label at runtime.
	 */
	public static String Ln_Skip="跳过";
	
	public static class DBTActionType{
		public static final int WEBVIEWEXTERNAL=0;
		public static final int WEBVIEWINAPP=1;
		public static final int DOWNLOAD=2;
		public static final int DOWNLOAD_GDT=3;
	}
	
	/**
	 * 服务端对类型的说明
	 * txt(类型文本)：表示点击展示文字链接
	 * img(类型图片)：表示点击展示图片
	 * html(类型html)：表示点击展示展开交互
	 * img_txt：表示展示图文广告
	 * video:表示展示视频广告
	 */
	public class AdsDataType{
		/**
		 * An inner (non-static) class may hold static final constants, so these are read as
		 * Constant.AdsDataType.TXT without any outer instance.
		 */
		public static final String TXT="txt";
		public static final String HTML="html";
		public static final String IMAGE="img";
		public static final String IMAGE_TXT="img_txt";
		public static final String VIDEO="video";
	}
	
	public class AdsDownLoadTrackType{
		/**
		 * These strings equal TrackType's DOWNLOAD_START, DOWNLOAD_FINISH, INSTALL and OPENAPP, so
		 * either class yields the same event name.
		 */
		public static final String DBEGIN="download_begin";
		public static final String SUCCESS="download_access";
		public static final String INSTALL="download_install";
		public static final String OPEN="download_open";
	}
	
	public class PostionType{
		public static final String SPLASH="splash";//开屏
		public static final String FEED="feed";//信息流
		public static final String BANNER="ban";//perrolling,mediarolling
		public static final String INSERTITIAL="itst";//插屏And原生自定义
	}

	public class TrackType{
		public static final String SHOW="Track_Show";//展示
		public static final String CLICK="Track_Click";//Click
		public static final String DEEPLINK="Track_deeplink";//Deeplink
		public static final String REQUEST="Track_request";//请求上报
		public static final String CLOSE="Track_Colse";
		public static final String DRAW="Track_draw";//绘制成功
		
		public static final String DOWNLOAD_START="download_begin";
		public static final String DOWNLOAD_FAIL="download_fail";
		public static final String DOWNLOAD_FINISH="download_access";
		public static final String INSTALL="download_install";
		public static final String OPENAPP="download_open";
	}
	
	public class UrlTag{
		
		/**
		 * Each token includes its braces; code that fills a URL must match these literals exactly.
		 */
		public static final String DOWNX="{DBT_DOWN_X}";
		public static final String DOWNY="{DBT_DOWN_Y}";
		public static final String UPX="{DBT_UP_X}";
		public static final String UPY="{DBT_UP_Y}";
		public static final String CLICKID="{DBT_CLICK_ID}";
		
		
		public static final String RELATIVE_DOWNX="{DBT_R_DOWN_X}";
		public static final String RELATIVE_DOWNY="{DBT_R_DOWN_Y}";
		public static final String RELATIVE_UPX="{DBT_R_UP_X}";
		public static final String RELATIVE_UPY="{DBT_R_UP_Y}";
		
	}
}
