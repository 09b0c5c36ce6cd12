/*
 * Label that turns text antialiasing on for each paint before Swing draws its text.
 */
package com.renlerex.saf.core.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Label whose text is painted antialiased.
 */
public class AntialisedLabel extends JLabel
{
    private static final long serialVersionUID = 1L;

    public AntialisedLabel(String text)
    {
        super(text);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The hint has to be set before this call, because the text is drawn inside
        // super.paintComponent.
        super.paintComponent(g);
    }
}
