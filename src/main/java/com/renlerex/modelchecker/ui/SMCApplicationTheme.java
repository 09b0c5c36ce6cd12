/*
 * Holds the top and bottom panel colours of the application theme and picks label text colours
 * from them. Setting a panel colour recomputes the matching text colour: white on dark colours and
 * black on light ones. updateComponent then paints JLabels with those cached colours when active,
 * or with a muted blend of the panel colour when inactive. Components that are not JLabels are
 * left unchanged.
 */
package com.renlerex.modelchecker.ui;

import com.renlerex.sae.util.ColorUtils;
import com.renlerex.saf.core.ApplicationTheme;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class SMCApplicationTheme implements ApplicationTheme
{
    private Color panelTopColor = Color.WHITE;
    private Color panelBottomColor = new Color(0xC3D7FF);

    private Color topTextColor = Color.BLACK;
    /**
     * Starts black and is recomputed from the bottom colour only once setPanelBottomColor is
     * called.
     */
    private Color bottomTextColor = Color.BLACK;

    public void setPanelTopColor(Color topColor) {
        panelTopColor = topColor;
        // The text colour is derived once here, so updateComponent only reads the cached value.
        if (ColorUtils.isDarkColor(topColor)) {
            topTextColor = Color.WHITE;
        } else {
            topTextColor = Color.BLACK;
        }
    }

    public void setPanelBottomColor(Color bottomColor) {
        panelBottomColor = bottomColor;
        if (ColorUtils.isDarkColor(bottomColor)) {
            bottomTextColor = Color.WHITE;
        } else {
            bottomTextColor = Color.BLACK;
        }
    }

    public Color getPanelTopColor()
    {
        return panelTopColor;
    }

    public Color getPanelBottomColor()
    {
        return panelBottomColor;
    }

    public void updateComponent(JComponent component, int location, boolean isActive)
    {
        if (isActive) {
            // Active labels take the cached text colours.
            updateComponent(component, location);
        } else {
            if (component instanceof JLabel) {
                JLabel label = ((JLabel) component);

                Color panelColor;
                // location 3 is the bottom panel, everything else uses the top colour
                if (location == 3) {
                    panelColor = getPanelBottomColor();
                } else {
                    panelColor = getPanelTopColor();
                }
                // Inactive labels ignore the cached text colours. On dark panels the panel colour
                // is blended halfway toward white, and on light panels toward black. Example: the
                // default white top panel has luminance at or above 0.5, so its inactive labels
                // get white mixed with black at 0.5.
                float lum = ColorUtils.calculateRelativeLuminance(panelColor);
                if (lum < 0.5) {
                    label.setForeground(ColorUtils.interpolate(panelColor, Color.WHITE, 0.5));
                } else {
                    label.setForeground(ColorUtils.interpolate(panelColor, Color.BLACK, 0.5));
                }
            }
        }
    }

    public void updateComponent(JComponent component, int location)
    {
        if (component instanceof JLabel) {
            JLabel label = ((JLabel) component);

            if (location == 3) {
                label.setForeground(bottomTextColor);
            } else {
                label.setForeground(topTextColor);
            }
        }
    }

}
