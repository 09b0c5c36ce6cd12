package com.renlerex.saf.core.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

/**
 * Renders a transparent panel with a border, and modifies the parent CropPanel cropping
 * rectangle when it is moved.
 */
final class CropHandle extends JLabel
{
	/**
	 * Serialised form is not expected to change between builds, so the id is pinned.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The size of the handle (green) border */
	private static final int BORDER_SIZE = 2;
	
	/** The size of the cropping rectangle edge segments that allow changing the cropping
	 *  rectangle size by direction. */
	private static final int BORDER_OFFSET = BORDER_SIZE * 3;
	
	/** The size of corner handles that allow modifying cropping rectange size by origin. */
	private static final int HANDLE_SIZE = 10;
	
	/** The smallest allowable size of the handle in pixels. */
	private static final int MINIMUM_SIZE = 21;
	
	/** Mouse adapter to handle mouse events for resizing the cropping rectangle. */
	private final class ResizeListener extends MouseAdapter
	{
	    /**
	     * The cursor constant chosen at press selects the branch in mouseDragged; the default
	     * value makes a drag do nothing.
	     */
	    private int direction = Cursor.DEFAULT_CURSOR;
	    private Point pressedPoint = null;
	    private Rectangle pressedBounds = null;
	        
	    @Override
	    public void mouseClicked(MouseEvent e) 
	    {
	   		// A double click resets the ratio to the whole image, 0 to 1 on both axes, and
	   		// setCropRectangle then repositions this handle from it.
	   		if (e.getClickCount() == 2) 
	   		{
	   			// Reset crop box on double click
	   			cropPanel.setCropRectangle(new Rectangle2D.Double(0, 0, 1, 1));
	   			cropPanel.repaint();
	   		}
	   	}
	    
	    @Override
	    public void mousePressed(MouseEvent e) 
	    {
	    	this.pressedPoint = e.getPoint();
	    	// East and south resizes compute the size from these press-time bounds plus the total
	    	// mouse offset.
	    	this.pressedBounds = getBounds();
	    	this.direction = getDirection(pressedPoint);	    	
	    }
	    
	    @Override
	    public void mouseReleased(MouseEvent e)
	    {
	    	// Going back to the default direction means a drag not started by a press on this
	    	// handle does not resize it.
	    	this.direction = Cursor.DEFAULT_CURSOR;
	    	this.pressedPoint = null;
	    	this.pressedBounds = null;
	    }
	    
	    @Override
	    public void mouseMoved(MouseEvent e)
	    {
	    	CropHandle.this.setCursor(Cursor.getPredefinedCursor(getDirection(e.getPoint())));
	    }

		/**
		 * Maps a point in handle coordinates to a cursor. Corners are HANDLE_SIZE squares, the top
		 * band between them is 8 pixels and the bottom band 6 pixels high, and everything else
		 * moves the handle.
		 */
		private int getDirection(Point point)
		{
			int direction;
			if (point.x <= HANDLE_SIZE) 
			{
				if (point.y <= HANDLE_SIZE)
				{
					// Top Left
					direction = Cursor.NW_RESIZE_CURSOR;
				}
				else if (point.y < CropHandle.this.getHeight() - HANDLE_SIZE) 
				{
					// Left
					direction = Cursor.W_RESIZE_CURSOR;
				}
				else 
				{
					// Bottom Left
					direction = Cursor.SW_RESIZE_CURSOR;
				}
			} 
			else if (point.x < CropHandle.this.getWidth() - HANDLE_SIZE) 
			{
				if (point.y < BORDER_OFFSET + BORDER_SIZE) 
				{
					// Top
					direction = Cursor.N_RESIZE_CURSOR;
				}
				else if (point.y > CropHandle.this.getHeight() - BORDER_SIZE - BORDER_SIZE * 2) 
				{
					// Bottom
					direction = Cursor.S_RESIZE_CURSOR;
				}
				else 
				{
					// Middle, allow moving
					direction = Cursor.MOVE_CURSOR;
				}
			} 
			else
			{
				if (point.y <= HANDLE_SIZE) 
				{
					// Top Right
					direction = Cursor.NE_RESIZE_CURSOR;
				}
				else if (point.y < CropHandle.this.getHeight() - HANDLE_SIZE)
				{
					// Right
					direction = Cursor.E_RESIZE_CURSOR;
				}
				else 
				{
					// Bottom Right
					direction = Cursor.SE_RESIZE_CURSOR;
				}
			}
			return direction;
		}

		@Override
		public void mouseDragged(MouseEvent e) 
		{
			// Without a recorded press, the first drag event gives a zero offset.
			if (pressedPoint == null)
		    {
		    	pressedPoint = e.getPoint();
		    }
			Point point = e.getPoint();
			// The offset is in handle coordinates. When the origin moves (north, west, move), the
			// handle follows the mouse, so dx acts as a per-event delta on the current bounds.
			// East and south sizes instead add it to pressedBounds.
			int dx = point.x - pressedPoint.x;
			int dy = point.y - pressedPoint.y;
			
			Rectangle bounds = CropHandle.this.getBounds();
			int x = bounds.x;
			int width = bounds.width;
			int y = bounds.y;
			int height = bounds.height;
			switch (direction)
			{
			case Cursor.N_RESIZE_CURSOR:
				y = y + dy;
				// Height changes only when the top edge actually moved, so the bottom edge stays
				// fixed.
				if (y != bounds.y)
				{
					height = height - dy;
				}
				break;
			case Cursor.W_RESIZE_CURSOR:
				x = x + dx;
				if (x != bounds.x)
				{
					width = width - dx;
				}
				break;
			case Cursor.NW_RESIZE_CURSOR:
				x = x + dx;
				y = y + dy;
				if (x != bounds.x)
				{
					width = width - dx;
				}
				if (y != bounds.y)
				{
					height = height - dy;
				}
				break;
			case Cursor.NE_RESIZE_CURSOR:
				y = y + dy;
				width = pressedBounds.width + dx;
				if (point.x < HANDLE_SIZE) 
				{
					x = x - (HANDLE_SIZE - point.x);
				}
				if (y != bounds.y)
				{
					height = height - dy;
				}
				break;
			case Cursor.SW_RESIZE_CURSOR:
				x = x + dx;
				if (x != bounds.x)
				{
					width = width - dx;
				}
				if (point.y < HANDLE_SIZE) 
				{
					y = y - (HANDLE_SIZE - point.y);
				}
				height = pressedBounds.height + dy;
				break;
			case Cursor.SE_RESIZE_CURSOR:
				width = pressedBounds.width + dx;
				height = pressedBounds.height + dy;
				if (point.x < HANDLE_SIZE) 
				{
					x = x - (HANDLE_SIZE - point.x);
				}
				if (point.y < HANDLE_SIZE) 
				{
					y = y - (HANDLE_SIZE - point.y);
				}
				break;
			case Cursor.E_RESIZE_CURSOR:
				width = pressedBounds.width + dx;
				if (point.x < HANDLE_SIZE) 
				{
					x = x - (HANDLE_SIZE - point.x);
				}
				break;
			case Cursor.S_RESIZE_CURSOR:
				height = pressedBounds.height + dy;
				if (point.y < HANDLE_SIZE) 
				{
					y = y - (HANDLE_SIZE - point.y);
				}
				break;
			case Cursor.MOVE_CURSOR:
				x = x + dx;
				y = y + dy;
				break;
			default:
				break;
			}
			
			// Moving keeps the size and only clamps the origin against the edges.
			if (direction == Cursor.MOVE_CURSOR)
		    {
		    	// Keep the moved handle inside the image bounds
		    	x = Math.min(Math.max(CropHandle.this.bounds.x, x), CropHandle.this.bounds.width - width);
		    	y = Math.min(Math.max(CropHandle.this.bounds.y, y), CropHandle.this.bounds.height - height);
		    } else {
		    	// Limit the width and height of the handle to not drag outside the image panel
		    	// or create a handle smaller than allowed minimum size
		    	int tempX = x; int tempY = y;
		    	// The origin may come no closer than MINIMUM_SIZE to the right or bottom edge.
		    	// With a right edge of 500, the largest x is 479.
		    	x = Math.min(Math.max(CropHandle.this.bounds.x, x), CropHandle.this.bounds.width - MINIMUM_SIZE);
		    	y = Math.min(Math.max(CropHandle.this.bounds.y, y), CropHandle.this.bounds.height - MINIMUM_SIZE);
		    	// When clamping moved the origin, the size changes by the opposite amount so the
		    	// far edge stays put. An x of 490 clamped to 479 grows the width by 11.
		    	if (x != tempX) {
		    		width = width - (x - tempX);
		    	}
		    	if (y != tempY) {
		    		height = height - (y - tempY);
		    	}
		    	if (x + width > CropHandle.this.bounds.width) { 
		        	width = CropHandle.this.bounds.width - x;
		    	}
		    	if (y + height > CropHandle.this.bounds.height) {
		    		height = CropHandle.this.bounds.height - y;
		    	}
		    	// This is applied last, so the minimum size wins over the edge trim above.
		    	width = Math.max(MINIMUM_SIZE, width);
		    	height = Math.max(MINIMUM_SIZE, height);
		    }
			
			CropHandle.this.setBounds(x, y, width, height);
			
			// Store the handle location relative to the image bounds
			int realWidth = CropHandle.this.bounds.width - CropHandle.this.bounds.x;
			int realHeight = CropHandle.this.bounds.height - CropHandle.this.bounds.y;
			
			// Ratios are fractions of the drawn image. An image drawn from x 50 to 450, with the
			// handle at x 150 and width 100, gives x 0.25 and width 0.25. CropPanel scales these
			// back on resize.
			cropHandleRatio.x = (double) (x - CropHandle.this.bounds.x) / realWidth;
			cropHandleRatio.y = (double) (y - CropHandle.this.bounds.y) / realHeight;
			cropHandleRatio.width = (double) width / realWidth;
			cropHandleRatio.height = (double) height / realHeight;
			cropPanel.repaint();
		}
	};
	
	/** Bounds of the image area the handle is limited to; width and height hold the right and bottom edges. */
    private final Rectangle bounds;
    
    /** Contains location of the CropHandle relative to the parent image bounds. */
    private final Rectangle2D.Double cropHandleRatio = new Rectangle2D.Double();;
    
    /** The panel where the cropping cursor is being used. */
    private final CropPanel cropPanel;
	
	CropHandle(CropPanel cropPanel, Rectangle bounds)
	{
		this.cropPanel = cropPanel;
		this.bounds = bounds;
		// Not opaque, so the image painted by CropPanel shows through the handle.
		setOpaque(false);
		
		ResizeListener resizeListener = new ResizeListener();
		// Both registrations are needed: presses and clicks arrive as mouse events, moves and
		// drags as motion events.
		addMouseListener(resizeListener);
		addMouseMotionListener(resizeListener);
	}
	
	/**
	 * Get the cropped rectangle relative to the image bounds, i.e. resized and scaled.
	 */
	Rectangle2D.Double getCropRatio() 
	{
		// Returns the live rectangle. The drag handler and CropPanel.setCropRectangle both change
		// it in place.
		return cropHandleRatio;
	}
	
	@Override
	protected void paintComponent(Graphics g) 
	{
		g.setColor(Color.GREEN);
		
		// Draw green lines on edges or corners
		g.fillRect(0, 0, BORDER_SIZE, getHeight());
		g.fillRect(getWidth() - BORDER_SIZE, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), BORDER_SIZE);
		g.fillRect(0, getHeight() - BORDER_SIZE, getWidth(), getHeight());
		
		// The corner squares mark the areas that getDirection treats as diagonal resizes.
		g.fillRect(0, 0, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(getWidth() - HANDLE_SIZE, 0, getWidth(), HANDLE_SIZE);
		g.fillRect(0, getHeight() - HANDLE_SIZE, HANDLE_SIZE, getHeight());
		g.fillRect(getWidth() - HANDLE_SIZE, getHeight() - HANDLE_SIZE, getWidth(), getHeight());
	}
}
