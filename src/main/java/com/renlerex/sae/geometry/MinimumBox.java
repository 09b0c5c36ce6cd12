/*
 * Collects a component footprint as a union of 2D areas plus a vertical range from the lowest and
 * highest elevations added; the three offsets are only stored for callers.
 */
package com.renlerex.sae.geometry;

import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Collection;

/**
 * Minimum box for component.
 */
public final class MinimumBox
{
	private final Area area = new Area();
	/**
	 * Starts inverted so the first elevation added becomes both top and bottom.
	 */
	private double top = -Double.MAX_VALUE;
	private double bottom = Double.MAX_VALUE;
	private double topOffset = 0.0;
	private double bottomOffset = 0.0;
	private double horizontalOffset = 0.0;

	public MinimumBox()
	{
	}

	public double getTopOffset()
	{
		return topOffset;
	}

	public void setTopOffset(double topOffset)
	{
		this.topOffset = topOffset;
	}

	public double getBottomOffset()
	{
		return bottomOffset;
	}

	public void setBottomOffset(double bottomOffset)
	{
		this.bottomOffset = bottomOffset;
	}

	public double getHorizontalOffset()
	{
		return horizontalOffset;
	}

	public void setHorizontalOffset(double horizontalOffset)
	{
		this.horizontalOffset = horizontalOffset;
	}

	public double getTop()
	{
		return top;
	}

	public double getBottom()
	{
		return bottom;
	}

	/**
	 * Returns the internal Area itself, so changes to it change this box.
	 */
	public Area getArea()
	{
		return area;
	}

	public void add(Area area)
	{
		this.area.add(area);
	}

	public void add(double elevation)
	{
		this.bottom = Math.min(elevation, this.bottom);
		this.top = Math.max(elevation, this.top);
	}

	public void add(Collection<IComponent> components)
	{
		Point lower = new Point();
		Point upper = new Point();

		// Adds nothing when the scene model finds no bounds for the components.
		if (Java3dPlugin.getInstance().getSceneModel().getBounds(components, lower, upper))
		{
			add(lower.z);
			add(upper.z);
			for (IComponent component : components)
			{
				add(LayoutPlugin.getArea(component));
			}
		}
	}

	public boolean isEmpty()
	{
		// A fresh box, or one holding a single elevation, has top - bottom <= 0 and counts as
		// empty.
		return area.isEmpty() || top - bottom <= 0.0;
	}
}
