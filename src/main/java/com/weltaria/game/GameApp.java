package com.weltaria.game;

import com.weltaria.common.UserApp;

/**
 * Application base of the library's games.
 */
public class GameApp extends UserApp {
}
