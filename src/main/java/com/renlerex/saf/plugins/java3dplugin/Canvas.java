package com.renlerex.saf.plugins.java3dplugin;

import java.awt.Component;
import java.awt.image.BufferedImage;

/**
 * Common graphics interface for rendering canvases.
 */
public interface Canvas {
    void renderOnce();
    void renderOnceLater();

    BufferedImage getCapturedImage();

    void postRender();
    
    void stopRenderer();
    void startRenderer();
    
    void requestFocus();
    
    int getWidth();
    int getHeight();

    /**
     * Cleans and frees all resources allocated by this instance. Do not use the instance any further after this call. 
     */
    void destroy();
    
    Component getComponent();
}
