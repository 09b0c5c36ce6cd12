/*
 * Paints a small black filled triangle as a tree expand handle inside a fixed 16 x 16 icon. The
 * triangle points down for an expanded node and right for a collapsed one. Theme registers one
 * instance of each state as the tree's icons.
 */
package com.renlerex.saf.core.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icon indicating whether a tree node is expanded or collapsed.
 */
final class TreeNodeIcon
    implements Icon
{
    private final boolean isOpen;

    TreeNodeIcon( boolean isOpen )
    {
        this.isOpen = isOpen;
    }

    @Override
    public void paintIcon( Component c, Graphics g, int x, int y )
    {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2.setColor( Color.BLACK );

        final int triSize = 6;
        // Centers the 6-pixel triangle: (16 - 6) / 2 = 5, so it is offset 5 pixels right. The
        // extra 1 below moves it 6 pixels down instead of 5.
        x += ( getIconWidth() - triSize ) / 2;
        y += ( ( getIconHeight() - triSize ) / 2 ) + 1;

        if( isOpen )
        { 
            Polygon tri = new Polygon();
            // Points are left top, bottom middle, right top, giving a downward triangle 6 wide and
            // 6 tall.
            tri.addPoint( x + 0, y );
            tri.addPoint( x + ( triSize / 2 ), y + triSize );
            tri.addPoint( x + triSize, y );
            g.fillPolygon( tri );
        }
        else
        {
            Polygon tri = new Polygon();
            // Points are left top, right middle, left bottom, giving a right-pointing triangle.
            tri.addPoint( x + 0, y );
            tri.addPoint( x + triSize, y + ( triSize / 2 ) );
            tri.addPoint( x + 0, y + triSize );
            g.fillPolygon( tri );
        }
    }

    @Override
    public int getIconWidth()
    {
        return 16;
    }

    @Override
    public int getIconHeight()
    {
        return 16;
    }
}
