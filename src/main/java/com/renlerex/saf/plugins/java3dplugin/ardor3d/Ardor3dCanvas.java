package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.framework.lwjgl.LwjglAwtCanvas;
import com.ardor3d.renderer.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.lwjgl.LWJGLException;

/**
 * The AWT canvas the Ardor3D renderer draws into. Frames are requested by the frame handler of the
 * view updater; renderOnce asks the canvas panel holding this canvas for them.
 */
final class Ardor3dCanvas extends LwjglAwtCanvas implements Canvas
{
    private static final long serialVersionUID = 1L;

    private final Ardor3dRenderer renderer;

    /**
     * Counted down when the last requested frame has been drawn (or skipped).
     */
    private volatile CountDownLatch lastFrame = null;

    Ardor3dCanvas(DisplaySettings settings, Ardor3dRenderer renderer) throws LWJGLException
    {
        super(settings, renderer);
        this.renderer = renderer;
    }

    @Override
    public void draw(CountDownLatch latch)
    {
        lastFrame = latch;
        super.draw(latch);
    }

    /**
     * Waits at most ms milliseconds for the last requested frame to be drawn.
     */
    void waitForRender(long ms)
    {
        CountDownLatch latch = lastFrame;
        if (latch != null)
        {
            try
            {
                latch.await(ms, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    Camera getCamera()
    {
        return renderer.getCamera();
    }

    @Override
    public void renderOnce()
    {
        if (getParent() instanceof CanvasPanel)
        {
            ((CanvasPanel) getParent()).renderOnce();
        }
    }

    @Override
    public void renderOnceLater()
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                renderOnce();
            }
        });
    }

    /**
     * The last frame drawn, as grabbed by the snapshot listener of the scene.
     */
    @Override
    public BufferedImage getCapturedImage()
    {
        return SnapshotListener.getInstance().createImage();
    }

    /**
     * Overlays such as the navigation map are part of the Ardor3D scene, so nothing is drawn here.
     */
    @Override
    public void postRender()
    {
    }

    @Override
    public void stopRenderer()
    {
        renderer.setStopped(true);
    }

    @Override
    public void startRenderer()
    {
        renderer.setStopped(false);
    }

    @Override
    public Component getComponent()
    {
        return this;
    }
}
