package com.weltaria;

import android.content.Intent;

import com.weltaria.common.UserApp;
import com.weltaria.number.AppActivity;

import org.robolectric.Robolectric;

/**
 * The game screen, started as the welcome screen starts it (after the app's start).
 */
public class Game {

    public static AppActivity start() {
        // onAppStart runs before the activity is built, as it does on the welcome screen.
        UserApp.curApp().onAppStart();
        // This is the action and package that the game screen is started with.
        Intent main = new Intent("com.weltaria.number.MAIN").setPackage("com.weltaria.number");
        return Robolectric.buildActivity(AppActivity.class, main).setup().get();
    }
}
