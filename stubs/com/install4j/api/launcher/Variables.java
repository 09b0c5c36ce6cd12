package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Stand-in for the launcher API of the installer builder (install4j), which cannot be had. The
 * program is not started by such a launcher, so no compiler variable is known.
 */
public final class Variables {

    private Variables() {
    }

    public static String getCompilerVariable(String name) throws IOException {
        return null;
    }
}
