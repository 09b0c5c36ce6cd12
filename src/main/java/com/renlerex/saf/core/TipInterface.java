package com.renlerex.saf.core;

import java.awt.Point;

/**
 * Component or action that offers a tip to the TipManager.
 */
public interface TipInterface
{
	/**
	 * @return The tip text, or null if there is none.
	 */
	public String getTip();

	public int getTipPriority();

	/**
	 * @return Where the tip points, relative to the component.
	 */
	public Point getTipLocation();
}
