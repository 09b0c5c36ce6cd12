package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.saf.core.ViewStateChangedEvent;
import com.renlerex.saf.core.ViewStateChangedListener;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * 3D graphics panel with canvas and camera.
 */
public abstract class CanvasPanel extends JPanel implements ViewStateChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a transparent panel with a border layout.
     */
    protected CanvasPanel()
    {
        super(new BorderLayout());
        setOpaque(false);
    }

    /**
     * Returns the camera to observe and manipulate the view.
     */
    public abstract Camera getCamera();

    /**
     * Returns the canvas where the contents will be rendered.
     */
    public abstract Canvas getCanvas();

    /**
     * Starts the renderer.
     */
    public abstract void startRenderer();

    /**
     * Stops the renderer completely.
     */
    public abstract void stopRenderer();

    /**
     * Renders once.
     */
    public abstract void renderOnce();

    /**
     * Implementation specific waiting for rendering. Does nothing by default.
     *
     * @param ms time value used by the implementation
     */
    public void waitForRender(long ms)
    {
        
    }

    /**
     * Subclasses that must react to view state changes override this. The base panel ignores every
     * event.
     */
    @Override
    public void viewChanged(ViewStateChangedEvent changeEvent)
    {
        // By default, do nothing
    }

    /**
     * Returns whether the renderer is running.
     */
    public abstract boolean isRendererRunning();

    /**
     * Processes the elapsed time. Does nothing by default.
     */
    public void processElapsedTime()
    {
        
    }

    /**
     * Checks whether the renderer is stopped.
     *
     * @return <code>true</code> if the renderer is stopped, <code>false</code> otherwise.
     */
    public boolean isStopped()
    {
        // The base panel never reports itself stopped, whatever isRendererRunning returns. A
        // subclass that can stop must override this as well.
        return false;
    }
}
