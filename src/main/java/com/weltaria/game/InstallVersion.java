package com.weltaria.game;

/**
 * Whether this is a new install of the game rather than an update (the game knows it).
 */
public class InstallVersion {
    private static final InstallVersion instance = new InstallVersion();

    public static InstallVersion getInstance() {
        return instance;
    }

    public boolean isInstallVersion() {
        // This only delegates, and the answer is read again from UserGameHelper on each call.
        return UserGameHelper.isInstallVersion();
    }
}
