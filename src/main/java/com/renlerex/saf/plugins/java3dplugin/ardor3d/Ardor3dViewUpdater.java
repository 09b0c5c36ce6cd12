/*
 * Runs a render loop on its own thread, started by the constructor. The loop calls `updateFrame`
 * on each registered updatable for a limited number of frames, then sleeps on the updater's
 * monitor. `renderOnce` refills the frame budget and wakes the loop, while `pauseRendering` and
 * `continueRendering` gate it. The list of updatables is guarded by its own lock, which is held
 * for all of each frame. When the loop ends, each renderer's GL context is made current for final
 * cleanup.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.FrameHandler;
import com.ardor3d.framework.lwjgl.LwjglCanvasRenderer;
import com.ardor3d.util.ContextGarbageCollector;

import java.util.ArrayList;

public class Ardor3dViewUpdater implements Runnable
{
	/**
	 * Number of frames each `renderOnce` call allows.
	 */
	private static final int FRAME_COUNT_IN_RENDER_ONCE = 3;

    private boolean exit = false;
    private boolean paused = false;
    /**
     * Starts at the full budget, so a few frames render right after `init` without a `renderOnce`
     * call.
     */
    private int renderFrames = FRAME_COUNT_IN_RENDER_ONCE;

	private FrameHandler frameHandler;

	private final ArrayList<Ardor3dUpdatable> updatables = new ArrayList<Ardor3dUpdatable>();

	/**
	 * The thread starts inside the constructor after `frameHandler` is assigned, so `run` sees the
	 * handler.
	 */
	public Ardor3dViewUpdater(FrameHandler frameHandler)
	{
		super();
		this.frameHandler = frameHandler;
		(new Thread(this, "Ardor3D thread")).start();
	}

	public void addRenderingContainer(Ardor3dUpdatable renderingContainer)
	{
        synchronized( updatables ) {
            // Adding a container that is already registered has no effect, so each one is updated
            // at most once per frame.
            if( !updatables.contains( renderingContainer ) )
            {
                updatables.add( renderingContainer );
            }
        }

	}

	public void removeRenderingContainer(Ardor3dUpdatable renderingContainer)
	{
        synchronized( updatables ) {
            updatables.remove( renderingContainer );
        }
	}


	@Override
	public void run()
	{
		try
		{
			frameHandler.init();

            while (!exit) {
                // One frame is taken from the budget per pass. The list lock is held while every
                // updatable updates, so adding or removing a container waits for the frame to
                // finish.
                while (renderFrames > 0 && !paused) {
                    --renderFrames;
                    synchronized (updatables) {
                        for (int i = 0; i < updatables.size(); i++) {
                            updatables.get( i ).updateFrame();
                        }
                    }

                    Thread.yield();
                }
				// wait until more frames are requested
				synchronized (this)
				{
					// Wakes any thread waiting on this updater, then sleeps until renderOnce
					// notifies, unless frames were requested meanwhile.
					notify();
					// The frame count is rechecked under the monitor, so a `renderOnce` that ran
					// after the inner loop ended is not lost and the thread does not sleep.
					if (renderFrames <= 0 || paused)
						wait();
				}
			}
			// final cleanup

            synchronized( updatables ) {
                // Each renderer's context must be current before its GL objects are freed, and it
                // is released afterwards.
                for( Ardor3dUpdatable renderingContainer : updatables ) {
                    for( LwjglCanvasRenderer renderer : renderingContainer.getRenderers() ) {
                        renderer.makeCurrentContext();
                        ContextGarbageCollector.doFinalCleanup( renderer.getRenderer() );
                        renderer.releaseCurrentContext();
                    }
                }
            }
				
		}
		catch (final Throwable t)
		{
			// Any error ends the render thread after it is printed; nothing restarts the thread.
			System.err.println("Throwable caught in " + Thread.currentThread());
			t.printStackTrace(System.err);
		}
	}

    /**
     * Stops rendering of frames until continueRendering() is called.
     */
    public void pauseRendering() {
        // Works without taking the monitor; the inner loop stops after the frame in progress
        // because it checks both fields.
        renderFrames = 0;
        paused = true;
    }

    /**
     * Allows rendering of frames again. renderOnce() must be called
     * for frames to be rendered.
     */
    public void continueRendering() {
        // Does not wake the thread; only `renderOnce` sends a notify, so it is needed to resume
        // drawing.
        paused = false;
    }

    public boolean hasMultipleContainers() {
        // Reads the list size without taking the list lock.
        return updatables.size() > 1;
    }

    public FrameHandler getFrameHandler()
    {
        return frameHandler;
    }

    public void renderOnce()
    {
        synchronized (this) {
            // Resets the budget to three instead of adding to it, so repeated calls during
            // rendering do not pile up frames.
            renderFrames = FRAME_COUNT_IN_RENDER_ONCE;
            notify();
        }
    }

	public int getRenderFrames()
	{
		return renderFrames;
	}

}
