package com.renlerex.saf.core;

import javax.swing.JComponent;

/**
 * View that moves one of its components into the view pane's title bar while undocked.
 */
public interface UndockedViewComponentSwitcher
{
	public JComponent getComponentToSwitch();

	/**
	 * Puts the component back into the view.
	 */
	public void restoreComponentPosition();
}
