/*
 * Java3D engine, named "Java3D" and running in SafeMode. It lazily creates one Java3dSceneModel,
 * builds canvas panels over it and takes its event handler from it. reset closes the model and
 * destroys the 3D view's canvas panel, and the next getSceneModel call builds a fresh model.
 * createInfo turns Java3D's universe and canvas property maps into label and value rows.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.EngineEventHandler;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.VirtualUniverse;

/**
 * The Java 3d implementation of the Engine class.
 */
public final class Java3dEngine
extends Engine
{
	/** The scene model. */
	private Java3dSceneModel sceneModel = new Java3dSceneModel();

	/**
	 * Create a new instance.
	 */
	public Java3dEngine()
	{
		super("Java3D", Mode.SafeMode);
	}
	
	@Override
	public CanvasPanel createCanvasPanel()
	{
		// Goes through getSceneModel, so a model is recreated after reset.
		return new Java3dCanvasPanel((Java3dSceneModel) getSceneModel());
	}
	
	@Override
	public SceneModel getSceneModel()
	{
		if (sceneModel == null)
		{
			sceneModel = new Java3dSceneModel();
		}
		return sceneModel;
	}
	
	@Override
	public void reset()
	{
		if (sceneModel != null)
		{
			sceneModel.close();
		}
		// After this, getSceneModel creates a new model on demand.
		sceneModel = null; 
		((Java3dCanvasPanel)Java3dPlugin.getInstance().getThreeDView().getCanvasPanel()).destroy();
	}
	
	@Override
	public EngineEventHandler getEventHandler() {
		return ((Java3dSceneModel)getSceneModel()).getEventHandler();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected String[][] createInfo()
	{
		// Empty defaults keep the lookups below working if the query fails. The affected values
		// are then null.
		Map vuMap = new HashMap();
		Map c3dMap = new HashMap();
		
		try
		{
			vuMap = VirtualUniverse.getProperties();
	
			final Window window = Application.getApplication().getFrame();
			GraphicsConfiguration config = Java3dCanvasPanel.getPreferredConfiguration(window);
	
			// A Canvas3D with the preferred configuration is created only to query native adapter
			// properties.
			Canvas3D canvas3D = new Canvas3D(config);
			c3dMap = canvas3D.queryProperties();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		final Java3dPlugin plugin = Java3dPlugin.getInstance();
		
		// The renderer type decides which version row is added below.
		final String rendererType = (String) vuMap.get("j3d.renderer");
		final ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[] {
			plugin.getString("Info.Adapter-Vendor"), //$NON-NLS-1$
			(String) c3dMap.get("native.vendor") //$NON-NLS-1$
		});
		list.add(new String[] {
			plugin.getString("Info.Adapter"), //$NON-NLS-1$
			(String) c3dMap.get("native.renderer") //$NON-NLS-1$
		});
		list.add(new String[] {
			plugin.getString("Info.3D-Interface"), //$NON-NLS-1$
			rendererType
		});
		String libver = (String) vuMap.get("j3d.version"); //$NON-NLS-1$
		// remove -experimental postfix
		if (libver != null && libver.indexOf("-experimental") >= 0) {
			libver = libver.substring(0, libver.indexOf("-experimental"));
		}
		list.add(new String[] {
			plugin.getString("Info.Library-Version"), //$NON-NLS-1$
			libver
		});
		final String vendor = (String) vuMap.get("j3d.vendor"); //$NON-NLS-1$
		// The library vendor row is added only when the vendor string is non-empty.
		if (vendor != null && vendor.length() > 0)
		{
			list.add(new String[] {
				plugin.getString("Info.Library-Vendor"),
				vendor
			});
		}

		// The same native.version value is labelled by the active graphics API. Any other renderer
		// gets no version row.
		if ("OpenGL".equals(rendererType)) //$NON-NLS-1$
		{
			list.add(new String[] {
				plugin.getString("Info.OpenGL-Version"), //$NON-NLS-1$
				(String) c3dMap.get("native.version") //$NON-NLS-1$
			});
		}
		else if ("DirectX".equals(rendererType)) //$NON-NLS-1$
		{
			list.add(new String[] {
				plugin.getString("Info.DirectX-Version"), //$NON-NLS-1$
				(String) c3dMap.get("native.version")
			});
		}
		
		// Each row is a two-element array of label and value, and the value may be null.
		return list.toArray(new String[list.size()][]);
	}
}
