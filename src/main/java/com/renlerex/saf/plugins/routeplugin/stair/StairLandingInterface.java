/*
 * Footprint polygon and elevation shared by stair steps and landings.
 */
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.Point;

public interface StairLandingInterface
{
	public Point[] getFootprint();
	public double getElevation();
}
