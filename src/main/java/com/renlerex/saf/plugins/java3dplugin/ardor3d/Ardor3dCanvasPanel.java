/*
 * Hosts one Ardor3D LWJGL canvas inside a Swing panel and ties the canvas's life to the panel
 * being attached to a window. addNotify creates or reuses the canvas, adds it and starts the
 * renderer and event handler. removeNotify pauses the shared view updater and either hides the
 * canvas for reuse or releases it. The updater drives frames through updateFrame and
 * processElapsedTime, and nearly every AWT ancestor, component, container and paint event only
 * asks the updater for one more render. The canvas is reused only when the plugin's same-context
 * option is on and the updater has a single container.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.lwjgl.LwjglCanvasRenderer;
import com.ardor3d.util.ContextGarbageCollector;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ViewStateChangedEvent;
import com.renlerex.saf.core.ViewStateChangedEventTypes;
import com.renlerex.saf.core.ViewStateChangedListener;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.lwjgl.LWJGLException;

/**
 * A panel that contains a Canvas.
 *
 */
final class Ardor3dCanvasPanel extends CanvasPanel
    implements AncestorListener, ComponentListener, ContainerListener, ViewStateChangedListener,
    Ardor3dUpdatable
{
    private static final long serialVersionUID = 1L;

    final Ardor3dRenderer renderer;

    /**
     * Window the current canvas was created in; addNotify compares it with the new window to
     * decide whether the canvas must be destroyed and rebuilt.
     */
    private Window canvasWindow = null;

    /**
     * Null until createCanvas succeeds and null again after releaseCanvas, so getCanvas can return
     * null.
     */
    private Ardor3dCanvas canvas;
    private final Ardor3dCamera camera;
    private final Ardor3dEventHandler eventHandler = new Ardor3dEventHandler();
    private final Ardor3dViewUpdater updater;

    /**
     * Constructor of the CanvasPanel.
     *
     * @param renderer Renderer that is used for the CanvasPanel.
     * @param updater View updater the panel registers itself with.
     */
    Ardor3dCanvasPanel(Ardor3dRenderer renderer, Ardor3dViewUpdater updater)
    {
        this.renderer = renderer;
        // Created once and bound to each new canvas in createCanvas, so camera state outlives
        // canvas rebuilds.
        this.camera = new Ardor3dCamera(Ardor3dRenderer.getDisplaySettings());
        this.updater = updater;

        addAncestorListener(this);
        addComponentListener(this);
        addContainerListener(this);

        // Registering here, before the panel is shown, makes this panel count in the updater's
        // hasMultipleContainers check.
        updater.addRenderingContainer(this);
    }

    /**
     * Stops the renderer before freeing GL resources. Cleanup and context-release errors are only
     * printed, so the canvas is still detached from the panel and the frame handler. Passing
     * destroy also destroys the canvas, which addNotify does when the window has changed.
     */
    private void releaseCanvas(boolean destroy)
    {
        if (canvas != null) {
            stopRenderer();
            try {
                // Frees GL objects queued with this renderer while its context still exists, which
                // is why it runs before releaseContext.
                ContextGarbageCollector.doRuntimeCleanup(renderer.getRenderer());
                canvas.releaseContext();
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }

            canvas.setVisible(false);
            remove(canvas);
            updater.getFrameHandler().removeCanvas(canvas);

            if (destroy) {
                canvas.destroy();
            }

            canvas = null;
        }
    }

    /**
     * Does nothing if a canvas exists. Otherwise it records the window, initialises the canvas,
     * then binds the camera and event handler and registers the canvas with the frame handler.
     */
    private void createCanvas()
    {
        if (canvas == null) {
            try {
                canvas = new Ardor3dCanvas(Ardor3dRenderer.getDisplaySettings(), renderer);
                canvasWindow = SwingUtilities.getWindowAncestor(this);
                canvas.init();
                this.camera.setCanvas(canvas);
                eventHandler.handleEvents(canvas);
                updater.getFrameHandler().addCanvas(canvas);
            } catch (LWJGLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeNotify()
    {
        updater.pauseRendering();
        // In reuse mode the canvas stays attached to this panel and keeps its context; otherwise
        // the canvas is released but not destroyed.
        if (Java3dPlugin.getInstance().useSameContext.getValue() && !updater.hasMultipleContainers())
        {
            // Keep the canvas for reuse; only hide it (and shrink it on Mac)
            if (canvas != null) {
                canvas.setVisible(false);
                if (Utils.isMac) {
                    canvas.setSize(0, 0);
                }
            }
        } else {
            releaseCanvas(false);
        }
        super.removeNotify();
    }

    @Override
    public void addNotify()
    {
        // The first attach only records the window. A move to a different window destroys the
        // canvas so createCanvas below builds a new one. A null window leaves it untouched.
        if (Java3dPlugin.getInstance().useSameContext.getValue() && !updater.hasMultipleContainers()) {
            Window window = SwingUtilities.getWindowAncestor(this);
            if (canvasWindow == null) {
                canvasWindow = window;
            } else if (window != null && window != canvasWindow) {
                canvasWindow = window;
                releaseCanvas(true);
            }
        }
        updater.continueRendering();
        createCanvas();
        if (canvas != null) {
            canvas.setVisible(true);
            add(canvas, BorderLayout.CENTER);
        }
        // The renderer starts only after the panel is displayable, and not at all if canvas
        // creation failed.
        super.addNotify();
        if (getCanvas() != null) {
            startRenderer();
        }
    }

    /**
     * Draws only when the canvas is showing with a positive size and the renderer has a camera, so
     * a canvas shrunk to 0x0 skips frames. IllegalStateException is dropped silently; other
     * exceptions are printed.
     */
    @Override
    public void updateFrame()
    {
        try {
            if (canvas != null && canvas.isShowing()) {
                int w = canvas.getWidth();
                int h = canvas.getHeight();
                if (w > 0 && h > 0 && renderer.getCamera() != null) {
                    camera.update(w, h);
                    updater.getFrameHandler().updateFrame();
                }
            }
        } catch (IllegalStateException e) {
            // ignored
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Previous still-frame state, kept so a render is requested only when the state flips.
     */
    private boolean lastIsStillFrame = false;

    @Override
    public void processElapsedTime()
    {
        final long currentModTime = Java3dPlugin.getInstance().getSceneModel().getModificationTime();
        // Still means the scene model was unmodified for over 500 ms, the same threshold the
        // contribution culling uses. Modified at 1000 and checked at 1600 gives 600, so one render
        // is requested on becoming still.
        final boolean isStillFrame = System.currentTimeMillis() - currentModTime > 500;

        if (isStillFrame != lastIsStillFrame) {
            lastIsStillFrame = isStillFrame;
            if (isStillFrame) {
                renderOnce();
            }
        }
    }

    public Ardor3dEventHandler getEventHandler()
    {
        return eventHandler;
    }

    @Override
    public Camera getCamera()
    {
        return camera;
    }

    @Override
    public Canvas getCanvas()
    {
        return canvas;
    }

    /**
     * The event handler starts before rendering is unstopped, and a first frame is requested at
     * once.
     */
    @Override
    public void startRenderer()
    {
        eventHandler.start();
        renderer.setStopped(false);
        renderOnce();
    }

    @Override
    public void stopRenderer()
    {
        eventHandler.stop();
        renderer.setStopped(true);
    }

    @Override
    public boolean isStopped()
    {
        return renderer.isStopped();
    }

    @Override
    public void renderOnce()
    {
        updater.renderOnce();
    }

    /**
     * Holding the updater's monitor, it waits up to ms only while frames are pending, then waits
     * on the canvas. It needs a non-null canvas.
     */
    @Override
    public void waitForRender(final long ms)
    {
        synchronized (updater) {
            if (updater.getRenderFrames() > 0) {
                try {
                    updater.wait(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            canvas.waitForRender(ms);
        }
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        renderOnce();
    }

    @Override
    public boolean isRendererRunning()
    {
        return true;
    }

    /**
     * Every ancestor, component and container event below just requests one render from the
     * updater.
     */
    @Override
    public void ancestorAdded(AncestorEvent event)
    {
        renderOnce();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event)
    {
        renderOnce();
    }

    @Override
    public void ancestorMoved(AncestorEvent event)
    {
        renderOnce();
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        renderOnce();
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
        renderOnce();
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        renderOnce();
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
        renderOnce();
    }

    @Override
    public void componentAdded(ContainerEvent e)
    {
        renderOnce();
    }

    @Override
    public void componentRemoved(ContainerEvent e)
    {
        renderOnce();
    }

    @Override
    public void viewChanged(ViewStateChangedEvent changeEvent)
    {
        // On Mac, shrink the canvas when the 3D view is hidden
        if (changeEvent.getView() == Java3dPlugin.getInstance().getThreeDView()
            && changeEvent.getType() == ViewStateChangedEventTypes.VIEW_HIDDEN && canvas != null && Utils.isMac) {
            canvas.setSize(0, 0);
        }
    }

    /**
     * Both lifecycle hooks are empty, since the constructor and addNotify do this panel's setup.
     */
    @Override
    public void init(Ardor3dSceneModel sceneModel, Ardor3dViewUpdater viewUpdater)
    {
    }

    @Override
    public void activate()
    {
    }

    @Override
    public LwjglCanvasRenderer[] getRenderers()
    {
        return new Ardor3dRenderer[] { renderer };
    }
}
