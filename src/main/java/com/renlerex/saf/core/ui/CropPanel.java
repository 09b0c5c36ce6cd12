/*
 * Shows an image scaled to fit the panel and centred in it, with a CropHandle child laid over it
 * whose position is kept as fractions of the drawn image. setImage, setCropRectangle and every
 * resize all go through adjustImage, which recomputes drawingRect and turns the handle's stored
 * ratio back into pixel bounds. drawingRect is shared with the handle, which limits drags to it
 * and writes the ratio back while the user drags.
 */
package com.renlerex.saf.core.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A view panel for cropping an image, showing the image scaled to the panel with a movable
 * and resizable cropping rectangle on top of it.
 */
public class CropPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	
	private BufferedImage image = null;
    /**
     * Passed to the handle as its drag limits; x and y are the top-left corner, while width and
     * height hold the right and bottom edges, which is also how paintComponent hands them to
     * drawImage.
     */
    private final Rectangle drawingRect = new Rectangle();
    private final CropHandle cropHandle;
    
    public CropPanel() 
    {
    	cropHandle = new CropHandle(this, drawingRect);
    	// With no layout manager, the handle stays exactly where adjustImage places it with
    	// setBounds.
    	setLayout(null);
    	add(cropHandle);
    	
    	addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e)
			{
				adjustImage();
			}
		});
    }
    
    public void setImage(BufferedImage image) {
    	this.image = image;
    	drawingRect.setBounds(0, 0, image.getWidth(), image.getHeight());
    	adjustImage();
    	repaint();
    }
    
    public Rectangle2D.Double getCropRectangle()
    {
    	Rectangle2D.Double rect = cropHandle.getCropRatio();
    	// A copy is returned so callers cannot change the handle's live ratio.
    	return new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height);
    }
    
    public void setCropRectangle(Rectangle2D.Double rect) {
    	// The ratio is in fractions of the drawn image, so (0, 0, 1, 1) selects the whole image.
    	cropHandle.getCropRatio().setRect(rect);
    	adjustImage();
    	repaint();
    }
    
    @Override
    public void setEnabled(boolean enabled) 
    {
        cropHandle.setVisible(enabled);
        super.setEnabled(enabled);
    }

    private void adjustImage() 
    {
    	if (image == null) 
    	{
    		return;
    	}
    	Dimension panelSize = getSize();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        
        int newWidth = imageWidth;
        int newHeight = imageHeight;
        // Fit the width first, keeping the aspect ratio: an 800x600 image in a 400x400 panel
        // becomes 400x300.
        if (imageWidth > panelSize.width) 
        {
        	newWidth = panelSize.width;
        	newHeight = (newWidth * newHeight) / imageWidth;
        } 
        else if (panelSize.width > imageWidth) 
        {
        	newWidth = imageWidth;
        	newHeight = (newWidth * newHeight) / imageWidth;
        }
        
        // If the height still overflows, fit the height instead.
        if (newHeight > panelSize.height) 
        {
            newHeight = panelSize.height;
            newWidth = (newHeight * imageWidth) / imageHeight;
        }
        
        // Centre the image: in the example above, x = 0 and y = 50, so drawingRect becomes (0, 50,
        // 400, 350).
        int x = Math.abs(panelSize.width - newWidth) / 2;
        int y = Math.abs(panelSize.height - newHeight) / 2;
        drawingRect.setBounds(x, y, newWidth + x, newHeight + y);
        
        // Adjust the cropping rectangle size according to the current image bounds and
        // previous relative cropping rectangle ratio.
        Rectangle2D.Double ratio = cropHandle.getCropRatio();
        // With ratio (0.25, 0.25, 0.5, 0.5), the example gives handle bounds (100, 125, 200, 150).
        x = (int) (x + newWidth * ratio.getX());
        y = (int) (y + newHeight * ratio.getY());
        int width = (int) (newWidth * ratio.getWidth());
        int height = (int) (newHeight * ratio.getHeight());
        cropHandle.setBounds(x, y, width, height);
    }

    @Override
    protected void paintComponent(Graphics g) 
    {
        super.paintComponent(g);
        if (image != null && isEnabled()) 
        {
        	g.drawImage(image, drawingRect.x, drawingRect.y, drawingRect.width, drawingRect.height,
        					   0, 0, image.getWidth(), image.getHeight(), this);
        }
    }
}
