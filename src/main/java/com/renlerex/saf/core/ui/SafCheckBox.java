/*
 * Check box whose label, tooltip, tip and tip priority are all read from a resource bundle under
 * keys built from one prefix, and which hands the tip to TipInterface callers.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.TipInterface;

import java.awt.Point;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;

/**
 * A check box with additional tips.
 */
public class SafCheckBox extends JCheckBox implements TipInterface {

    private static final long serialVersionUID = 1L;

    private String tip = null;
    private int tipPriority = 0;


    /**
     * Creates a check box using the texts found in the resource bundle.
     *
     * @param key
     *            resource key for the button
     * @param res
     *            the resource bundle used
     */
    public SafCheckBox(String key, ResourceBundle res) {
        // A missing key yields null instead of an exception, so an absent NAME entry just leaves
        // the box without text.
        setText(tryGetString(res, key + ".NAME"));
        setToolTipText(tryGetString(res, key + ".SHORT_DESCRIPTION"));
        this.tip = tryGetString(res, key + ".TIP");
        // A TIP_PRIORITY of "3" gives priority 3; a missing entry or a non-number such as "high"
        // leaves 0, the latter after printing a stack trace.
        String value = tryGetString(res, key + ".TIP_PRIORITY");
        int p = 0;
        if (value != null) {
            try {
                p = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.tipPriority = p;
    }

    /**
     * Only MissingResourceException is caught; any other failure from the bundle reaches the
     * caller.
     */
    private final String tryGetString(ResourceBundle res, String key) {
        String result = null;
        try {
            result = res.getString(key);
        }
        catch (MissingResourceException mre) {}
        return result;
    }

    @Override
    public String getTip() {
        return tip;
    }

    @Override
    public int getTipPriority() {
        return tipPriority;
    }

    @Override
    public Point getTipLocation() {
        Point location;
        // The tip sits at a fixed 8-pixel offset, and each call creates a new Point.
        location = new Point(8, 8);
        return location;
    }
}
