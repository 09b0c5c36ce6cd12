/*
 * Java3D canvas that serves as the plugin's rendering surface. It owns a PickCanvas over the scene
 * locale and schedules one delayed redraw when an enclosing CanvasPanel is resized. Each frame it
 * draws overlays (an optional frame rate counter and the navigation map), and it can read back the
 * framebuffer. renderOnce stops the renderer, renders one frame if the view is stopped, then
 * restarts the renderer.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.sun.j3d.utils.pickfast.PickCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.J3DGraphics2D;
import javax.media.j3d.PickInfo;
import javax.media.j3d.Raster;
import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

/**
 * The Java3D implemention of the {@link Canvas} interface.
 */
public final class Java3dCanvas
extends Canvas3D
implements Canvas, HierarchyBoundsListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to null by destroy, after which getPickCanvas returns null.
	 */
	private PickCanvas pickCanvas;

	/**
	 * Create a new instance.
	 */
	public Java3dCanvas(
		final GraphicsConfiguration graphicsConfiguration,
		final Java3dSceneModel sceneModel)
	{
		super(graphicsConfiguration);
	
		// Picks against actual geometry, not bounds, within a 2-pixel tolerance around the
		// pointer.
		pickCanvas = new PickCanvas(this, sceneModel.getLocale());
		pickCanvas.setMode(PickInfo.PICK_GEOMETRY);
		pickCanvas.setFlags(Java3dSceneModel.PICKING_FLAGS);
		pickCanvas.setTolerance(2.0f);

		// Listens to its own ancestors so that resizes of the enclosing panel trigger a redraw.
		addHierarchyBoundsListener(this);
		
		setDoubleBufferEnable(true);
	}

	@Override
	public Component getComponent()
	{
		return this;
	}
	
	@Override
	public void destroy()
	{
		pickCanvas = null;
	}
	
	public PickCanvas getPickCanvas()
	{
		return pickCanvas;
	}

	private final Transform3D tmpTransform = new Transform3D();
	
	/**
	 * Canvas3D fills left-eye and right-eye inverse projections. The right-eye result goes into
	 * tmpTransform and is discarded.
	 */
	public void getInverseVworldProjection(Transform3D transform)
	{
		getInverseVworldProjection(transform, tmpTransform);
	}
	
	/**
	 * Non-null while a delayed redraw is pending, so a burst of resize events schedules only one
	 * redraw.
	 */
	private SwingWorker resizeWorker = null;

	@Override
	public void renderOnce()
	{
		// View.renderOnce throws if the view is running, so the frame is drawn only for a stopped
		// view.
		this.stopRenderer();
		if (getView() != null && !getView().isViewRunning())
		{
			// Render a single frame while the view is not running.
			getView().renderOnce();
		}
		this.startRenderer();
	}

	@Override
	@SuppressWarnings("javadoc")
	public void renderOnceLater()
	{
		// Defers the render to the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				renderOnce();
			}
		});
	}
	
	@Override
	public void ancestorMoved(HierarchyEvent e)
	{
	}

	@Override
	public void ancestorResized(HierarchyEvent e)
	{
		if (e.getChanged() instanceof CanvasPanel)
		{
			// Wait for the effects from the previous syncs to take place,
			// and then re-render.
			Toolkit.getDefaultToolkit().sync();
			if (getView() != null && (resizeWorker == null))
			{
				resizeWorker = new SwingWorker(
					"Java3D canvas resize")
				{
					@Override
					public Object construct()
					{
						try {
							// The 300 ms pause lets the new size settle before rendering. An
							// interrupt only shortens the wait. Clearing resizeWorker afterwards
							// lets a later resize schedule another redraw.
							Thread.sleep(300);
						}
						catch (InterruptedException ex) {
							// OK.
						}
						renderOnce();
						resizeWorker = null;
						return null;
					}
				};
				resizeWorker.start();
			}
		}
	}
	
	public BufferedImage getCapturedImage() {
		int width = getWidth();
		int height = getHeight();
		// Reads the whole canvas, with its origin at the top-left corner, into an RGB image of the
		// current size.
		ImageComponent2D readImageComponent = new ImageComponent2D(ImageComponent.FORMAT_RGB, width, height);
		Raster readRaster = new Raster(
				new Point3f(0, 0, 0),
				Raster.RASTER_COLOR,
				0, 0, width, height,
				readImageComponent, null);

		GraphicsContext3D gc = getGraphicsContext3D();
		gc.readRaster(readRaster);

		BufferedImage capturedImage = readRaster.getImage().getImage();
		
		return capturedImage;
	}
	
	private static final Font FPS_FONT = new Font("Dialog", Font.BOLD, 30);
	
	/**
	 * Ring buffer of the last 10 frame timestamps. The counter is shown only when the system
	 * property fps is "true".
	 */
	private final long[] frameTimes = new long[10];
	private int frameNumber = 0;
	private boolean showFPS = "true".equals(System.getProperty("fps"));
	
	private void drawFPS() {
		// Records this frame in slot frameNumber % 10. The loop then averages the gaps between
		// neighbouring slots. It skips gaps of zero (unfilled slots), gaps of one second or more,
		// and the wrap from the newest slot to the oldest. An average gap of 16,666,666 ns gives
		// 1e9 / 16,666,666 = 60.
		frameTimes[frameNumber++ % frameTimes.length] = System.nanoTime();
		long nDeltas = 0;
		long sumDelta = 0;
		for (int i = 0; i < frameTimes.length; i++) {
			long delta = Math.abs(frameTimes[(i+1) % frameTimes.length] - frameTimes[i % frameTimes.length]);
			if (delta > 0 && delta < 1000000000L && i != (frameNumber - 1) % frameTimes.length) {
				sumDelta += delta;
				nDeltas++;
			}
		}
		long fps = (nDeltas > 0) ? 1000000000L / (sumDelta / nDeltas) : 0;
		getGraphics2D().setFont(FPS_FONT);
		getGraphics2D().setColor(Color.GREEN);
		// Drawn with its baseline at the font size, so the text sits in the top-left corner.
		getGraphics2D().drawString(Long.toString(fps), 0, FPS_FONT.getSize());
		getGraphics2D().flush(false);
	}

	@Override
	public void postRender() {
		if (showFPS) {
			drawFPS();
		}
		// The map is resized to the canvas on every frame, so it follows resizes without a
		// listener.
		if (NavigationMap.isVisible()) {
			J3DGraphics2D g2 = getGraphics2D();
			NavigationMap map = Java3dPlugin.getInstance().getSceneModel().getNavigationMap();
			map.setCanvasSize(getWidth(), getHeight());
			map.paint(g2, true, false);
			g2.flush(false);
		}
	}
}
