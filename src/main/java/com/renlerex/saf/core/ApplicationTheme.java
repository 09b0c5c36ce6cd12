/*
 * Declares the contract for an application theme: restyling a Swing component with a default alpha
 * value, and reading and setting the panel's top and bottom colors.
 */
package com.renlerex.saf.core;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * These are interface methods for application specific themes.
 */
public interface ApplicationTheme
    {
    public void updateComponent(JComponent component, int defaultAlpha);

    public void setPanelTopColor(Color color);

    public void setPanelBottomColor(Color color);

    public Color getPanelTopColor();

    public Color getPanelBottomColor();

    public void updateComponent(JComponent component, int defaultAlpha, boolean add);
    }
