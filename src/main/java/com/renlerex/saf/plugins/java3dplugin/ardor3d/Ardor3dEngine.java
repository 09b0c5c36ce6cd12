package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.framework.FrameHandler;
import com.ardor3d.framework.Scene;
import com.ardor3d.framework.lwjgl.LwjglHeadlessCanvas;
import com.ardor3d.intersection.PickResults;
import com.ardor3d.math.Ray3;
import com.ardor3d.renderer.ContextCapabilities;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.RenderContext;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.TextureRendererFactory;
import com.ardor3d.renderer.lwjgl.LwjglTextureRendererProvider;
import com.ardor3d.util.Timer;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.lwjgl.opengl.Pbuffer;
import org.lwjgl.opengl.PixelFormat;

/**
 * Initializes and contains the implementation of the Ardor3D framework used in the plugin.
 */
public final class Ardor3dEngine extends Engine {
	private final Ardor3dSceneModel sceneModel;
	private final Ardor3dRenderer renderer;
	private final FrameHandler frameHandler;
	private final Ardor3dViewUpdater viewUpdater;
	private final Ardor3dCanvasPanel canvasPanel;
	private final ArrayList<Ardor3dUpdatable> renderViews;

	public Ardor3dEngine() {
		super("Ardor3D");
		
		sceneModel = new Ardor3dSceneModel();
		renderer = new Ardor3dRenderer(sceneModel);
		frameHandler = new FrameHandler(new Timer());
		viewUpdater = new Ardor3dViewUpdater(frameHandler);
		canvasPanel = new Ardor3dCanvasPanel(renderer, viewUpdater);
		renderViews = new ArrayList<Ardor3dUpdatable>();

		// Installs the LWJGL texture renderer provider on the shared factory, so every later
		// TextureRendererFactory use in the process gets LWJGL-backed renderers once any engine
		// has been constructed.
		TextureRendererFactory.INSTANCE.setProvider(new LwjglTextureRendererProvider());
	}
	
	public Ardor3dRenderer getRenderer() {
		return renderer;
	}
	
	public Ardor3dViewUpdater getViewUpdater() {
		return viewUpdater;
	}

	public FrameHandler getFrameHandler() {
		return frameHandler;
	}

	public void addView(Ardor3dUpdatable o) {
		renderViews.add(o);
	}

	/** {@inheritDoc} */
	@Override
	public CanvasPanel createCanvasPanel() {
		// All registered views are activated on every call, and the same canvasPanel instance is
		// returned each time.
		for (Ardor3dUpdatable renderView : renderViews) {
			renderView.activate();
		}
		return canvasPanel;
	}
	
	/** {@inheritDoc} */
	@Override
	public SceneModel getSceneModel() {
		return sceneModel;
	}

	/** {@inheritDoc} */
	@Override
	public void reset() {
		sceneModel.removePresentations();
		// Views added before a reset are forgotten and are not activated by later
		// createCanvasPanel calls.
		renderViews.clear();
	}

	/** {@inheritDoc} */
	@Override
	public EngineEventHandler getEventHandler() {
		return canvasPanel.getEventHandler();
	}

	/** {@inheritDoc} */
	@Override
	protected String[][] createInfo() {

		// Extract information on the graphics context and pass it in the model data.
		ArrayList<String[]> list = new ArrayList<String[]>();
		LwjglHeadlessCanvas tmpCanvas = null;
		try {
			RenderContext tmpContext = ContextManager.getCurrentContext();
			// The headless canvas is built only so that it makes a GL context current; the canvas
			// is kept only to be cleaned up afterwards, which also removes its context from the
			// manager. A context that was already current is left alone.
			if (tmpContext == null) {
				// Create a headless canvas if there is no context.
				final Scene tmpScene = new Scene() {
					@Override
					public boolean renderUnto(final Renderer renderer) {
						return false;
					}

					public PickResults doPick(final Ray3 pickRay) {
						return null;
					}
				};

				final DisplaySettings tmpSettings = new DisplaySettings(800, 600, 16, 0, false);
				tmpCanvas = new LwjglHeadlessCanvas(tmpSettings, tmpScene);
			}
			// Re-reads the context; if it is still null, getCapabilities throws a
			// NullPointerException without a message, which the catch block treats as "no
			// context".
			tmpContext = ContextManager.getCurrentContext();

			ContextCapabilities caps = tmpContext.getCapabilities();

			if (System.getProperty("ListAll3DCapabilities") != null) {
				// List *all* capabilities that can be determined:
				for (Method method : ContextCapabilities.class.getMethods()) {
					String name = method.getName();
					// Only zero-argument methods declared on ContextCapabilities itself are
					// invoked; a null result makes toString throw, and the rows already collected
					// are kept.
					if (method.getDeclaringClass() == ContextCapabilities.class && method.getParameterTypes().length == 0) {
						Object result = method.invoke(caps);
						list.add(new String[] {name, result.toString()});
					}
				}
			} else {
				// List the information found to be of most interest:
				String openGL = caps.getDisplayVersion();
				
				Java3dPlugin plugin = Java3dPlugin.getInstance();
				list.add(new String[] {plugin.getString("Info.Adapter-Vendor"), caps.getDisplayVendor()});
				list.add(new String[] {plugin.getString("Info.Adapter"), caps.getDisplayRenderer()});
				list.add(new String[] {plugin.getString("Info.3D-Interface"), "OpenGL"});
				list.add(new String[] {plugin.getString("Info.OpenGL-Version"), openGL});
				// Reported as unsupported when instancing is missing, the version is unknown, or
				// the version string starts with "3.0".
				list.add(new String[] {plugin.getString("Info.Optimized-Rendering"),
						plugin.getString(!caps.isGeometryInstancingSupported() || openGL == null || openGL.startsWith("3.0") ?
									"Info.NotSupported" : "Info.Supported")});
			}
		} catch (Throwable e) {
			String message = e.getMessage();
			if (e instanceof NullPointerException && message == null) {
				/*
				 * No context was available: try to create a Pbuffer to obtain a more
				 * descriptive error message.
				 */
				final DisplaySettings tmp = new DisplaySettings(800, 600, 16, 0, false);
				final PixelFormat format = new PixelFormat(tmp.getAlphaBits(), tmp.getDepthBits(), tmp.getStencilBits());
				try {
					// A 1x1 Pbuffer is created only to capture the driver's failure message; if
					// creation succeeds, it is destroyed at once and the message stays null.
					final Pbuffer buff = new org.lwjgl.opengl.Pbuffer(1, 1, format, null);
					buff.destroy();
				} catch (Throwable ex) {
					message = ex.getMessage();
				}
			}
			if (message != null && message.length() > 0) {
				Java3dPlugin plugin = Java3dPlugin.getInstance();
				list.add(new String[] {plugin.getString("Info.Error"), message});
			}
			
			System.err.println("Failed to list 3D information.");
		} finally {
			if (tmpCanvas != null) {
				tmpCanvas.cleanup();
			}
		}
		// After a failure, the result holds the rows added before the exception plus an optional
		// error row.
		return list.toArray(new String[list.size()][]);
	}

}
