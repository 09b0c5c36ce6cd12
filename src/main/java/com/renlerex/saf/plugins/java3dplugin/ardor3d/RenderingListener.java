package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.Renderer;
import com.ardor3d.scenegraph.Node;

/**
 * Called after each frame of the scene has been drawn, in the rendering thread.
 */
interface RenderingListener {
	void render(Renderer renderer, Node rootNode);
}
