/*
 * Paints a small tiled dot pattern behind a label and shows a move cursor over it, so the label
 * works as a drag handle.
 */
package com.renlerex.saf.core.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

/**
 * Handy grip-label to show on widget ends etc.
 *
 */
public class Grip extends JLabel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The tile stays transparent except for four pixels on its diagonal: white at (0,0) and (2,2),
	 * grey at (1,1) and (3,3).
	 */
	private final static BufferedImage GRIP_IMAGE = new BufferedImage( 4, 4, BufferedImage.TYPE_INT_ARGB );
	
	static
	{
		Graphics2D big = GRIP_IMAGE.createGraphics();
		
		big.setColor( Color.WHITE );
		big.fillRect( 0, 0, 1, 1 );
		big.fillRect( 2, 2, 1, 1 );
			
		big.setColor( new Color( 0x7B8C9C ) );
		big.fillOval( 1, 1, 1, 1 );
		big.fillRect( 3, 3, 1, 1 );
	}
	
	public Grip()
	{
		setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
	}
	
	@Override
	public void paint( Graphics g )
	{
		Graphics2D g2 = (Graphics2D)g;
		
		TexturePaint texPaint = new TexturePaint( GRIP_IMAGE, new Rectangle( 4, 4 ) );
		
		g2.setPaint( texPaint );
		// The fill keeps a 1-pixel margin and stops at 50 pixels wide, so a 30-pixel label gets a
		// 28-pixel fill and a 200-pixel label gets 50; super.paint then draws the label on top.
		int w = Math.min( 50, getWidth() - 2 );
		g2.fillRect( 1, 1, w, getHeight() - 2 );
		
		super.paint( g );
	}
}
