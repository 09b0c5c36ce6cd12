/*
 * Remembers in user Preferences, under the node for the Licensing package, whether an offline
 * licence was installed. isFlag clears the stored flag when the given licence folder exists but
 * lists no files, then returns the stored value. setFlag(false) removes the key instead of storing
 * false.
 */
package com.renlerex.sae.smp;

import java.io.File;
import java.util.prefs.Preferences;

class OfflineFlag {
    private static Preferences preferences = Preferences.userNodeForPackage(Licensing.class);
    private static final String OFFLINE_LICENSE_INSTALLED = "offline-license";

    static boolean isFlag(File licenseDir) {
        if (Boolean.parseBoolean(preferences.get(OFFLINE_LICENSE_INSTALLED, "false"))) {
            // A missing folder leaves the stored flag unchanged.
            if (licenseDir.exists()) {
                String[] files = licenseDir.list();
                if (files == null || files.length == 0)
                    setFlag(false);
            }
        }
        return Boolean.parseBoolean(preferences.get(OFFLINE_LICENSE_INSTALLED, "false"));
    }

    static void setFlag(boolean on) {
        if (on) {
            preferences.put(OFFLINE_LICENSE_INSTALLED, "true");
        } else {
            preferences.remove(OFFLINE_LICENSE_INSTALLED);
        }
    }
}
