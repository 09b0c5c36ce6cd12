/*
 * Action bound to a canvas whose name, description and icon come from the ChangeViewpointAction
 * resource keys.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.Canvas;

import java.awt.event.ActionEvent;

final class ChangeViewpointAction
	extends CanvasAction
{
	private static final long serialVersionUID = 1L;

	ChangeViewpointAction(Canvas canvas)
	{
		super(canvas, "ChangeViewpointAction.NAME", "ChangeViewpointAction.SHORT_DESCRIPTION", "ChangeViewpointAction.SMALL_ICON", 0);
	}

	@Override
	public void performAction(ActionEvent e)
	{
		// not implemented
	}
}
