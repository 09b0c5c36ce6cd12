package com.install4j.api.launcher;

/**
 * Stand-in for the launcher API of the installer builder (install4j), which cannot be had.
 * Without its launcher no files are handed over, so listeners are never called.
 */
public final class StartupNotification {

    public interface Listener {
        void startupPerformed(String parameters);
    }

    private StartupNotification() {
    }

    public static void registerStartupListener(Listener listener) {
    }
}
