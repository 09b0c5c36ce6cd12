/*
 * Base for actions that work on a 3D Canvas; it builds labels, description and icon from the given
 * keys in the plugin's resource bundle.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

abstract class CanvasAction
	extends AbstractSafAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept for subclasses to act on.
	 */
	protected final Canvas canvas;

	protected CanvasAction(Canvas canvas,
		String nameKey, String longDescriptionKey, String smallIconKey, int modifiers)
	{
		super(nameKey, longDescriptionKey, smallIconKey, Java3dPlugin.getInstance().getResources(), modifiers);
		this.canvas = canvas;
	}
}
