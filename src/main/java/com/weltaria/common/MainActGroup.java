package com.weltaria.common;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * The app's main screen as an ActivityGroup: it registers itself as MainAct does, and
 * UserApp.exitApp finishes it with finishAct.
 */
@SuppressWarnings("deprecation")
public class MainActGroup extends ActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserApp.curApp().onAppStart();
		UserApp.curApp().setMainAct(this);
	}

	@Override
	public void finish() {
		// Finishing the main activity also runs the app-wide exit.
		super.finish();
		// The app-wide exit runs after super.finish, on every finish, including through finishAct.
		UserApp.curApp().doAppExit();
	}

	public void finishAct() {
		finish();
	}
}
