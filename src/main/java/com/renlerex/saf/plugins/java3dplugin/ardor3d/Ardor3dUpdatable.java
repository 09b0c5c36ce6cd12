package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.lwjgl.LwjglCanvasRenderer;

/**
 * A view drawn by the Ardor3D view updater thread.
 */
public interface Ardor3dUpdatable {
	void init(Ardor3dSceneModel sceneModel, Ardor3dViewUpdater viewUpdater);

	void activate();

	void updateFrame();

	LwjglCanvasRenderer[] getRenderers();
}
