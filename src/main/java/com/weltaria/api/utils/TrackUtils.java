/*
 * Sends ad tracking reports for one platform id and ad type. doTrack(ResponseData, ...) filters
 * events through canReportClick: a show enables one click report, and a new request clears it. It
 * gathers the response's URLs for the event type plus an internal URL from RequestUtil, fills
 * touch coordinates into click URLs, and passes each one to doTrack(String). That sends a GET
 * through the shared Volley queue with the device user agent, except for internal-endpoint URLs,
 * and in debug mode the internal reports are also counted in SqliteHelper.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackUtils {
	private Context ctx;
	/** 平台ID */
	private int apiID;

	/** 广告类型 */
	private String positionType;
	protected VolleySingleton volleySingleton;
	//判断点击是否来自于展示
	protected boolean canReportClick = false;

	public TrackUtils(Context ctx, VolleySingleton volleySingleton, int apiID,
			String positionType) {
		this.ctx = ctx;
		this.volleySingleton = volleySingleton;
		this.apiID = apiID;
		this.positionType = positionType;
	}

	public void doTrack(ResponseData data, String type) {
		doTrack(data, type, null);
	}

	public void doTrack(ResponseData data, String type, Position position) {
		// ctx must be an Activity; any other Context fails the cast with ClassCastException.
		if (data == null || ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}

		switch (type) {

		// After the sequence show, click, click, only the first click is reported; the second one
		// returns here because the flag was cleared.
		case "Track_Show":
			canReportClick = true;
			break;
		case "Track_Click":
			Logger.LogD(positionType,"TrackType.CLICK" + " canReportClick : " + canReportClick);
			if (canReportClick) {
				canReportClick = false;
			} else {
				return;
			}
			break;
		// Types other than these three pass through without changing the flag.
		case "Track_request":
			//新的请求，重置状态
			canReportClick = false;
			break;
		}

		Map<String, Object> trackMap = data.getTracking();
		if (trackMap != null) {
			List<String> list = new ArrayList<>();
			// If the response has no entry for this type, the list stays empty and nothing is
			// sent, not even the internal URL.
			if (trackMap.containsKey(type)) {
				// A copy of the response's list, so that each call adds the internal track URL once.
				list = new ArrayList<>((ArrayList<String>) trackMap.get(type));
				//追加当前广告类型的上报统计
				String dobestTrackUrl = RequestUtil.getDobestTrackURL(ctx,positionType,type,apiID);
				list.add(dobestTrackUrl);
			}

			if (list != null && list.size() > 0) {
				Logger.LogD(positionType, type + ":开始上报");
				for (String url : list) {
					if ("Track_Click".equals(type)) {
						// Only click URLs get coordinate placeholders filled in.
						url = replaceUrl(url, position);
					}
					Logger.LogD(positionType, type + ":开始上报:" + url);
					doTrack(url);
				}
			}
		}
	}

	public void doTrack(String url) {
		// URLs starting with the internal track endpoint are not sent by this method; they only
		// reach trackData.
		if (!url.startsWith("http://adsapi.example/AdsApiServer/track.do")) {
			StringRequest request = new StringRequest(url, null, null) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("User-Agent",
							RequestUtil.getDeviceUA(TrackUtils.this.ctx));
					return hashMap;
				}
			};
			volleySingleton.addToRequestQueue(request);
		}

		trackData(url);
	}

	private void trackData(String url) {
		if (Logger.isDebug) {
			if (url.startsWith("http://adsapi.example/AdsApiServer/track.do")) {
				// The tcktype query parameter of the internal URL becomes the track_type counted
				// for today.
				String trackType = (String) RequestUtil.getUrlParams(url).get("tcktype");
				SqliteHelper.getInstance(ctx.getApplicationContext()).insertTrackData(apiID, positionType,
						trackType);
			}
		}
	}

	private String replaceUrl(String url, Position pos) {
		// The pixel placeholders {DBT_R_*} are only replaced when one of the four coordinate
		// placeholders is also present and pos is non-null. Floats are written with Float.toString
		// (12.5 becomes "12.5"), and pixel values as integers.
		if (url.contains("{DBT_DOWN_X}") || url.contains("{DBT_DOWN_Y}")
				|| url.contains("{DBT_UP_X}") || url.contains("{DBT_UP_Y}")) {
			if (pos == null) {
				// 上报url中不需要上传坐标
				Logger.LogD(positionType, "上报url中不需要上传坐标");
			} else {
				int counLonglatCount = 0;
				if (url.contains("{DBT_DOWN_X}")) {
					url = url.replace("{DBT_DOWN_X}",
							Float.toString(pos.down_x));
					counLonglatCount++;
				}
				if (url.contains("{DBT_DOWN_Y}")) {
					url = url.replace("{DBT_DOWN_Y}",
							Float.toString(pos.down_y));
					counLonglatCount++;
				}
				if (url.contains("{DBT_UP_X}")) {
					url = url.replace("{DBT_UP_X}", Float.toString(pos.up_x));
					counLonglatCount++;
				}
				if (url.contains("{DBT_UP_Y}")) {
					url = url.replace("{DBT_UP_Y}", Float.toString(pos.up_y));
					counLonglatCount++;
				}

				int countPixelCount = 0;
				if (url.contains("{DBT_R_DOWN_X}")) {
					url = url.replace("{DBT_R_DOWN_X}",
							Integer.toString(pos.down_r_x));
					countPixelCount++;
				}
				if (url.contains("{DBT_R_DOWN_Y}")) {
					url = url.replace("{DBT_R_DOWN_Y}",
							Integer.toString(pos.down_r_y));
					countPixelCount++;
				}
				if (url.contains("{DBT_R_UP_X}")) {
					url = url.replace("{DBT_R_UP_X}",
							Integer.toString(pos.up_r_x));
					countPixelCount++;
				}
				if (url.contains("{DBT_R_UP_Y}")) {
					url = url.replace("{DBT_R_UP_Y}",
							Integer.toString(pos.up_r_y));
					countPixelCount++;
				}

			}
		}else {
			Logger.LogD(positionType, "上报url中不需要上传坐标");
		}

		return url;
	}
}
