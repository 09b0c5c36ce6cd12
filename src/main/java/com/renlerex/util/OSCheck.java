package com.renlerex.util;

import java.util.Locale;

/**
 * Tells which operating system the program runs on.
 */
public final class OSCheck
{
    public enum OSType
    {
        Windows, MacOS, Linux, Other
    }

    private OSCheck()
    {
    }

    public static OSType getOperatingSystemType()
    {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (os.contains("win"))
        {
            return OSType.Windows;
        }
        if (os.contains("mac") || os.contains("darwin"))
        {
            return OSType.MacOS;
        }
        if (os.contains("nux"))
        {
            return OSType.Linux;
        }
        return OSType.Other;
    }

    /**
     * @return True if the Java VM runs in 64-bit mode
     */
    public static boolean is64bit()
    {
        return System.getProperty("os.arch", "").contains("64");
    }
}
