/*
 * Logs the current user session out by requesting a sign-off URL on a background AsyncTask and
 * reporting the outcome. callLogout checks for a session id, then init stores the context, silence
 * flag and callback, shows a progress dialog when possible, builds the URL and starts LogoutTask.
 * The task holds the helper only weakly. When it finishes, it dismisses any dialog still showing
 * and passes the result, either the response or the caught Throwable, to doLogoutResult. Pressing
 * back on the dialog stops the request for logoutUrl.
 */
package com.weltaria.common.ct.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

import java.lang.ref.WeakReference;

/**
 * 用户会话注销助手
 */
public class CtLogoutHelper {
	private Context theCtx;
	private AfterLogoutEvent theEvt;
	private boolean silenceMode;
	private ProgressDialog mProgressDlg = null;
	private String logoutUrl;

	/**
	 * The result falls into three cases: a task-cancel marker is ignored, a Throwable produces an
	 * error toast, and anything else counts as success. The callback fires only when not silent,
	 * so a silent caller never receives afterLogout.
	 */
	public void doLogoutResult(Object res) {
		if (NetUserApp.isTaskCancelMessage(res))
			return;
		if (res instanceof Throwable) {
			// res是error，提示错误信息,
			if (!silenceMode)
				NetUserApp.showToast(theCtx, "注销出错-" + ((Throwable) res).getMessage());
		} else {
			// 成功，不解析服务器的返回内容
			if (!silenceMode && theEvt != null)
				theEvt.afterLogout();
		}
	}

	public void init(Context ctx, boolean silence, AfterLogoutEvent event) {
		// A null context falls back to the application object. It has no window token, so the
		// progress dialog is shown only on an Activity.
		if (ctx == null)
			ctx = NetUserApp.curApp_2();
		theCtx = ctx;
		theEvt = event;
		silenceMode = silence;
		// The dialog is built only when the call is not silent and the context is an Activity;
		// otherwise the logout runs with no visible progress.
		if (!silenceMode && ctx instanceof Activity) {
			mProgressDlg = new ProgressDialog(ctx);
			mProgressDlg.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
			mProgressDlg.setMessage("正在注销...");
			mProgressDlg.setCancelable(false);
			DialogInterface.OnKeyListener kl = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// The back key stops the network request registered under logoutUrl and
						// then dismisses the dialog. Returning true consumes the key.
						NetUtil.stopNetUrl(logoutUrl);
						// 注销进度条只要一关掉，取消注销任务
						if (mProgressDlg != null)
							mProgressDlg.dismiss();
						result = true;
					}
					return result;
				}
			};
			mProgressDlg.setOnKeyListener(kl);

			DialogInterface.OnDismissListener dsl = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field on dismiss lets onPostExecute and the key handler skip a
					// second dismiss.
					mProgressDlg = null;
				}
			};
			mProgressDlg.setOnDismissListener(dsl);
			mProgressDlg.show();
		}

		logoutUrl = getLogoutUrl();
		LogoutTask task = new LogoutTask(this);
		task.execute(logoutUrl);
	}

	static class LogoutTask extends AsyncTask<String, Integer, Object> {
		/**
		 * Holding the helper weakly lets it be collected while the request runs; in that case
		 * onPostExecute drops the result.
		 */
		private final WeakReference<CtLogoutHelper> weakHold;

		public LogoutTask(CtLogoutHelper helper) {
			weakHold = new WeakReference<CtLogoutHelper>(helper);
		}

		@Override
		protected Object doInBackground(String... urls) {
			Object res;
			try {
				// Any exception is returned as the result rather than thrown, so doLogoutResult
				// can detect failure with instanceof Throwable.
				res = NetUserApp.curApp_2().getUrlJsonData(urls[0], null, 0L);
			} catch (Throwable e) {
				res = e;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (weakHold.get() == null)
				return;
			// make sure dismiss dialog
			if (weakHold.get().mProgressDlg != null)
				weakHold.get().mProgressDlg.dismiss();
			weakHold.get().doLogoutResult(result);
		}

	}

	public String getLogoutUrl() {
		String url = NetUserApp.curApp_2().getCtSignOffUrl();
		// The current millisecond time is appended as the tk parameter, which makes each URL
		// distinct. It is joined with '&', so the base URL must already carry a query string.
		url = url + "&tk=" + Long.toString(System.currentTimeMillis());
		return url;
	}

	/**
	 * 注销用户会话
	 * 
	 * @param ctx
	 * @param silence
	 *            true,不提示任何内容
	 * @param event
	 *            如果不为null且非静默模式，注销成功后会调用该函数
	 */
	public static void callLogout(Context ctx, boolean silence, AfterLogoutEvent event) {
		// A null or empty session id means there is nothing to log out. The method returns without
		// calling the callback.
		if (NetUserApp.curApp_2().sessionId == null || NetUserApp.curApp_2().sessionId.length() == 0) {
			return;
		}
		CtLogoutHelper clogout = new CtLogoutHelper();
		clogout.init(ctx, silence, event);
	}
}
