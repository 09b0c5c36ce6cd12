/*
 * Fixed RGB palette, shared as constants across the user interface.
 */
package com.renlerex.saf.core.ui;

import java.awt.Color;

/**
 * The colour palette of the user interface.
 */
public final class Colors
{
    public static final Color white = new Color(255, 255, 255);
    public static final Color black = new Color(0, 0, 0);
    /**
     * CalloutDialog uses this as the line color of its border.
     */
    public static final Color grey = new Color(128, 128, 128);
    public static final Color greyLight = new Color(200, 200, 200);
    public static final Color greyLighter = new Color(235, 235, 235);
    public static final Color blue = new Color(0, 102, 204);
    public static final Color blueLighter = new Color(200, 220, 240);
    public static final Color blueDarker = new Color(40, 70, 110);
    public static final Color red = new Color(204, 0, 0);
    public static final Color yellow = new Color(255, 220, 90);

    /**
     * The constructor is private, so the class is never instantiated and only holds the constants.
     */
    private Colors()
    {
    }
}
