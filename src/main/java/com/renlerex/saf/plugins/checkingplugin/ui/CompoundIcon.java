/*
 * Paints two icons as one that is as wide as both together and as tall as the taller one. Each
 * icon is pushed down by half of the height it lacks, so both share a vertical centre.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, the first on the left, both centred vertically.
 */
class CompoundIcon implements Icon
{
    private final Icon first;
    private final Icon second;

    CompoundIcon(Icon first, Icon second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        int height = getIconHeight();
        // For example, with a compound height of 16 and a first icon 9 tall, the offset is (16 -
        // 9) / 2 = 3. Integer division leaves the odd pixel below the icon.
        first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
        second.paintIcon(c, g, x + first.getIconWidth(), y + (height - second.getIconHeight()) / 2);
    }

    @Override
    public int getIconWidth()
    {
        return first.getIconWidth() + second.getIconWidth();
    }

    @Override
    public int getIconHeight()
    {
        return Math.max(first.getIconHeight(), second.getIconHeight());
    }
}
