/*
 * Ties each screen's lifecycle to the UserApp object and to the helper's resume and pause hooks.
 * Subclasses supply their layout in setContentView and put their one-time start work in
 * onStartRun.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity that restores app state when recreated and saves it on stop; the Activity twin
 * of BaseActFragment.
 */
public class BaseAct extends Activity {
	protected BaseActivityHelper baseHelper = null;
	protected boolean bStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The state is restored before super.onCreate so that views rebuilt during that call
		// already see the app's data.
		if (savedInstanceState != null) {
			UserApp.curApp().restoreAppInfo();
		}
		super.onCreate(savedInstanceState);
		initControls();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		UserApp.curApp().restoreAppInfo();
	}

	protected void setContentView() {
	}

	protected void initControls() {
		setContentView();

		baseHelper = new BaseActivityHelper();
		baseHelper.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserApp.curApp().onResume(this);
		BaseActivityHelper.onResume(this);
		// onStartRun runs only on the first resume, and only if overrides call super so that
		// bStarted gets set.
		if (!bStarted) {
			onStartRun();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseActivityHelper.onPause(this);
	}

	@Override
	protected void onStop() {
		UserApp.curApp().saveAppInfo();
		super.onStop();
	}

	public void onStartRun() {
		bStarted = true;
	}

	public void finishAct() {
		finish();
	}
}
