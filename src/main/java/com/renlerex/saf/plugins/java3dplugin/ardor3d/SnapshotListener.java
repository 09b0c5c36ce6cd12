/*
 * Captures rendered frames as AWT images through one lazily created instance. render() stores the
 * canvas size in w and h and reads the frame's pixels into the shared buffer. createImage() later
 * converts whatever the latest render left there, so it needs an earlier render with a positive
 * size.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.image.ImageDataFormat;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

final class SnapshotListener implements RenderingListener {
    
    private static SnapshotListener INSTANCE = null;
    
    
    static SnapshotListener getInstance() {

        if(INSTANCE==null) {
            INSTANCE = new SnapshotListener();
        }
        return INSTANCE;
    }
    
    
    
    
    private SnapshotListener() { }
    
    
    
    
    /**
     * Starts at capacity 1, so the first real render, which needs at least 4 bytes, allocates a
     * little-endian buffer of the right size.
     */
    private ByteBuffer buffer = BufferUtils.createByteBuffer(1);
    
    
    private int w = 0;
    private int h = 0;
    private int size = 0;
    
    
    @Override
    public void render(final Renderer renderer, final Node rootNode) {
        
        final Canvas canvas = Java3dPlugin.getInstance().getCanvas();
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        if( height<=0 || width<=0 ) {
            return;
        }
        w = width;
        h = height;
        
        // Four bytes per pixel, so a 640x480 canvas needs 1,228,800 bytes. A larger earlier buffer
        // is reused, with its limit cut to this size.
        size = w * h * 4; 
        if( buffer.capacity()<size ) {
            buffer = BufferUtils.createByteBuffer(size).order(ByteOrder.LITTLE_ENDIAN);
        }
        else {
            buffer.limit(size);
            buffer.rewind();
        }
        
        renderer.renderBuckets();
        
        // Little-endian BGRA bytes read back as ints give 0xAARRGGBB, which is the layout
        // TYPE_INT_ARGB expects.
        renderer.grabScreenContents(buffer, ImageDataFormat.BGRA, 0, 0, w, h);
    }
    
    
    
    BufferedImage createImage() {

        final BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        final DataBufferInt data = (DataBufferInt) image.getRaster().getDataBuffer();

        final IntBuffer intBuffer = buffer.asIntBuffer();
        intBuffer.rewind();
        final int[] oldBuffer = data.getData();
        // flip it as it comes off the graphics card
        for( int y = h; --y >= 0; ) {
            // Screen rows arrive bottom-up, so the first w ints fill the last image row.
            intBuffer.get( oldBuffer, y * w, w );
        }
        return image;
    }
    
}
