package com.weltaria.number;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's screen.
 */
public class AppActivity extends Cocos2dxActivity {
}
