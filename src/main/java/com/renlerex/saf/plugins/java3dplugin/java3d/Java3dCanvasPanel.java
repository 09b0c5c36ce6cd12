package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.WeakHashMap;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.RenderingError;
import javax.media.j3d.RenderingErrorListener;
import javax.media.j3d.View;
import javax.swing.SwingUtilities;

/**
 * Instance of the java3d canvas panel.
 */
public final class Java3dCanvasPanel
extends CanvasPanel
implements HierarchyListener
{
	private static final long serialVersionUID = 1L;

	/** Shared listener that clears cached configurations when a window moves. */
	private static final ErrorRecover RENDERING_ERROR_LISTENER = new ErrorRecover();
	
	/**
	 * Rendering canvas.
	 */
	private Java3dCanvas canvas;
	
	/**
	 * Camera.
	 */
	private Java3dCamera camera;
	
	/**
	 * Number of bits in the z-buffer.
	 */
	private static int Z_BUFFER_BITS = 16;
	
	/**
	 * The scene model.
	 */
	private final Java3dSceneModel sceneModel;

	/**
	 * Constructor.
	 */
	public Java3dCanvasPanel(Java3dSceneModel smodel)
	{
		this.sceneModel = smodel;
		
		addHierarchyListener(this);
		
		// The camera needs the canvas to attach to its view. Its branch group joins the locale
		// last, after the canvas is in the panel.
		canvas = createImmcanvas();
		camera = new Java3dCamera(canvas);

		try
		{
			add(canvas, BorderLayout.CENTER);
		}
		catch (Exception ex)
		{
			// A failure to add is only printed, and construction continues.
			ex.printStackTrace();
		}
		sceneModel.getLocale().addBranchGraph(camera.getBranchGroup());
	}
	
	private Java3dCanvas createImmcanvas()
	{
		Window window = null;
		
		// Prefers the 3D view panel's window, else the application frame, so the configuration
		// matches the screen the canvas will appear on.
		ViewPanel viewPanel = Java3dPlugin.getInstance().getThreeDView().getViewPanel();
		if (viewPanel != null)
		{
			window = SwingUtilities.getWindowAncestor(viewPanel);
		}

		if (window == null)
		{
			window = Application.getApplication().getFrame();
		}

		return new Java3dCanvas(getPreferredConfiguration(window), sceneModel);
	}

	@Override
	public Canvas getCanvas()
	{
		return canvas;
	}

	@Override
	public Camera getCamera()
	{
		return camera;
	}
	
	/**
	 * Returns the number of bits in the Z-buffer of the canvas. It can be used to control
	 * the ordering of objects.
	 * 
	 * @return the number of bits in the z-buffer.
	 */
	public static int getZBufferBits()
	{
		// Set by the last getPreferredConfiguration that found a match, and shared by all panels;
		// 16 until then.
		return Z_BUFFER_BITS;
	}
	
	/** {@inheritDoc} */
	@Override
	public void startRenderer()
	{
		if (canvas != null)
		{
			final View view = canvas.getView();

			// A view that is not running renders one frame so the canvas is not left blank.
			if (view != null && !view.isViewRunning())
			{
				// Render a single frame while the view is not running.
				view.renderOnce();
			}
			canvas.startRenderer();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stopRenderer()
	{
		if (canvas != null)
		{
			canvas.stopRenderer();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void renderOnce()
	{
		if (canvas != null) {
			canvas.renderOnce();
		}
	}

	@Override
	public boolean isRendererRunning() {
		return (canvas != null) && canvas.isRendererRunning();
	}

	/**
	 * Destroy the camera and the canvas.
	 */
	public void destroy()
	{
		// The camera goes first so its view drops the canvas before the canvas is destroyed.
		if (camera != null)
		{
			camera.destroy();
			camera = null;
		}
		if (canvas != null)
		{
			canvas.destroy();
			canvas = null;
		}
		removeAll();
	}
	
	/** Preferred GraphicConfiguration for graphics devices. */
	private static final WeakHashMap<GraphicsDevice, GraphicsConfiguration> CONFIGURATION_MAP =
		new WeakHashMap<GraphicsDevice, GraphicsConfiguration>();
	
	/**
	 * Return the graphics configuration to use for creating a Canvas3D for the device.
	 * 
	 * @param window the window where the canvas is, or will be, added 
	 * 
	 * @return the preferred configuration for the device
	 */
	@SuppressWarnings("all")
	public static GraphicsConfiguration getPreferredConfiguration(final Window window) {
		// Configurations are cached per graphics device. window must be non-null and have a
		// configuration.
		final GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
		GraphicsConfiguration conf = CONFIGURATION_MAP.get(device);
		
		if (conf == null) {
			final String stereo = (String) AccessController.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					return System.getProperty("j3d.stereo"); // $NON-NLS-1$
				}
			});			

			GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();

			// Only "REQUIRED" and "PREFERRED" change the stereo setting; other values keep the
			// template default.
			if (stereo != null)
			{
				if (stereo.equals("REQUIRED")) //$NON-NLS-1$
				{
					template.setStereo(GraphicsConfigTemplate3D.REQUIRED);
				}
				else if (stereo.equals("PREFERRED")) //$NON-NLS-1$
				{
					template.setStereo(GraphicsConfigTemplate3D.PREFERRED);
				}
			}

			// Try all Z-buffer sizes.
			for (int bits = 32; bits >= 16; bits -= 8)
			{
				template.setDepthSize(bits);
				conf = device.getBestConfiguration(template);
				if (conf != null)
				{
					Java3dCanvasPanel.Z_BUFFER_BITS = bits;
					break;
				}
			}

			// With no match, null is returned and nothing is cached, so the next call searches
			// again.
			if (conf != null)
			{
				CONFIGURATION_MAP.put(device, conf);
				// Additionally, add a listener to clear them upon disposal.
				window.addComponentListener(RENDERING_ERROR_LISTENER);
			}
		}
		return conf;
	}
	
	@Override
	public void removeNotify()
	{
		// Rendering stops before the peer is removed, and starts only after super.addNotify has
		// created it.
		stopRenderer();
		super.removeNotify();
	}
	
	@Override
	public void addNotify()
	{
		super.addNotify();
		startRenderer();
	}

	private void recreateImmcanvas()
	{
		if (canvas != null)
		{
			// The old canvas leaves both the panel and the camera's view before a new one is
			// built. The camera keeps its transform.
			remove(canvas);
			if (camera != null) {
				camera.removeCanvas3D(canvas);
			}
		}
		canvas = createImmcanvas();
		add(canvas, BorderLayout.CENTER);
		if (camera != null) {
			camera.addCanvas(canvas);
		}
		canvas.startRenderer();
	}
	
	// Used to trap rendering errors and attempt to recover
	// by creating a new Java3DImmcanvas.
	private static class ErrorRecover
	implements Runnable, RenderingErrorListener, ComponentListener
	{
		private RenderingError error = null;

		@Override
		public void run()
		{
			// run executes on the Swing event thread, after errorOccurred has stored the error.
			final Canvas3D canvas3D = error.getCanvas3D();
			if (canvas3D instanceof Java3dCanvas)
			{
				// There no method to reset the canvas, instead we need to recreate it.
				final Container parent = canvas3D.getParent();
				// Only canvases whose direct parent is a Java3dCanvasPanel are recreated.
				if (parent instanceof Java3dCanvasPanel)
				{
					((Java3dCanvasPanel) parent).recreateImmcanvas();
					System.err.println(
						"New canvas created after rendering error: " + error.getErrorMessage());
				}
			}

			error = null;
		}

		@Override
		@SuppressWarnings("javadoc")
		public void errorOccurred(RenderingError error)
		{
			if (error != null)
			{
				System.err.println("Rendering error occured:  " + error.getErrorMessage());
				// The error is handed to run on the Swing event thread.
				this.error = error;
				SwingUtilities.invokeLater(this);
			}
		}

		@Override
		@SuppressWarnings("javadoc")
		public void componentMoved(ComponentEvent e)
		{
			if (e.getComponent() instanceof Window)
			{
				// Assume that we are being moved to another screen with
				// potentially a different configuration, and remove the cached
				// configurations.
				final Window window = (Window) e.getComponent();
				CONFIGURATION_MAP.clear();
				window.removeComponentListener(this);
			}
		}

		@Override
		@SuppressWarnings("javadoc")
		public void componentHidden(ComponentEvent e)
		{
		}

		@Override
		@SuppressWarnings("javadoc")
		public void componentResized(ComponentEvent e)
		{
		}

		@Override
		@SuppressWarnings("javadoc")
		public void componentShown(ComponentEvent e)
		{
		}
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{
		// If the parent of a valid 3D canvas changed, check that its graphics device is valid.
		if ((canvas != null) && ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0))
		{
			final Window window = SwingUtilities.getWindowAncestor(this);
			
			if (window == null)
			{
				// Without a window the canvas is only removed from the panel and kept, so it can
				// be added back later.
				remove(canvas); // Hide the canvas.
			}
			else
			{
				// A Canvas3D keeps the configuration it was built with, so a move to another
				// device needs a new canvas. Devices are compared by ID string.
				final GraphicsConfiguration immGC = canvas.getGraphicsConfiguration();
				final String immGcID = (immGC != null) ? immGC.getDevice().getIDstring() : null;
				final GraphicsConfiguration windowGC = window.getGraphicsConfiguration();
				final String windowGcID = (windowGC != null) ?
					windowGC.getDevice().getIDstring() : null;
				
				// If the device is not the same, recreate canvas.
				if (windowGcID == null && immGcID != null || !windowGcID.equals(immGcID))
				{
					recreateImmcanvas();
				}
				else
				{
					add(canvas, BorderLayout.CENTER);
				}
			}
		}
	}
}
