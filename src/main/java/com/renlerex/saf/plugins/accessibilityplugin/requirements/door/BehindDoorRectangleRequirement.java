package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.text.MessageFormat;

import javax.vecmath.Vector3d;

/**
 * Ensures that the defined rectangle behind the door is not intersected by other components.
 * 
 */
public class BehindDoorRectangleRequirement extends DoorRectangleRequirement
{
	/**
	 * Keeps serialized requirements readable while this value stays the same.
	 */
	private static final long serialVersionUID = 7461649128722713358L;

	private static final double DEFAULT_WIDTH = 1000.0;

	private static final double DEFAULT_DEPTH = 1000.0;

	/**
	 * When true, the footprint width comes from dimGetter rather than the stored width.
	 */
	private boolean useDoorWidth;

	/** A transient getter of the door's width */
	private transient AccessibleDoorDimensionGetter dimGetter;

	/** The summed depth to be used with the other door. */
	private double depthSum = 0;

	/**
	 * Construct a BehindDoorRectangleRequirement with default values.
	 * 
	 */
	public BehindDoorRectangleRequirement()
	{
		setDepth(DEFAULT_DEPTH);
		setWidth(DEFAULT_WIDTH);
		useDoorWidth = false;
	}

	/**
	 * Construct a BehindDoorRectangleRequirement with the same values as the other
	 * BehindDoorRectangleRequirement.
	 * 
	 */
	public BehindDoorRectangleRequirement(BehindDoorRectangleRequirement other)
	{
		// The copy shares the same dimension getter rather than a new one.
		super(other);
		useDoorWidth = other.useDoorWidth;
		depthSum = other.depthSum;
		dimGetter = other.dimGetter;
	}

	/**
	 * Computes area for given component's foot print in global units.
	 * 
	 */
	public ImmutableArea getRequirementFootPrint(IComponent component)
	{
		SEntity door = (SEntity) component;
		Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
		// Negated so that the rectangle is built on the side opposite the door's direction.
		globalY.negate();

		Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);

		double depth = getDepth();
		double width;

		if (useDoorWidth)
		{
			// dimGetter is transient, so after deserialization it is null until setDimensionGetter
			// is called. Calling this path before that throws NullPointerException.
			width = dimGetter.getWidth(door);
		}
		else
		{
			width = getWidth();
		}

		Point[] footprint = getRectangleFootprint(segment[0], segment[1], width, depth, 0, globalY);

		Area area = LayoutPlugin.polygonToArea(footprint);

		// A positive depth sum adds a second rectangle that is as wide as the door and as deep as
		// depthSum minus the door width, never less than 0. For example, a sum of 2500 and a door
		// of 900 give an extra depth of 1600.
		if (depthSum > 0)
		{
			// Compute another polygon for the other door's depth.
			double extraWidth = dimGetter.getWidth(door);
			double extraDepth = Math.max(0, getDepthSum() - extraWidth);

			Point[] extraFootprint =
				getRectangleFootprint(segment[0], segment[1], extraWidth, extraDepth, 0, globalY);

			Area extraArea = LayoutPlugin.polygonToArea(extraFootprint);

			// The footprint is the union of both rectangles.
			area.add(extraArea);
		}

		return new ImmutableArea(area);
	}

	/**
	 * Computes measurement baseline for given component's foot print in global units.
	 * 
	 */
	public Point[][] getMeasurementBaselines(IComponent component)
	{
		SEntity door = (SEntity) component;
		Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
		globalY.negate();

		Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);

		// There is one baseline: the door's corner segment on the back side.
		return new Point[][] {segment};
	}

	/**
	 * Returns requirement UI editing interface.
	 * 
	 */
	public AccessibilityRequirementEditorPanel getEditorInterface()
	{
		// The editor works on a copy, so this instance is unchanged until the panel's requirement
		// is taken back.
		return new DoorRectangleRequirementEditorPanel(
			new BehindDoorRectangleRequirement(this));
	}

	/**
	 * Returns requirement name for UI.
	 * 
	 */
	public String getName()
	{
		final String key = "BehindDoorRectangleRequirement.NAME";
		return AccessibilityPlugin.getInstance().getResources().getString(key);
	}

	/**
	 * Returns requirement name and dimensions to string.
	 * 
	 */
	public String toString()
	{
		final LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
		// Shows the stored width even when useDoorWidth makes the check use the door's width.
		final Object[] args = {lf.format(getWidth()), lf.format(getDepth())};

		final String key = "BehindDoorRectangleRequirement.TO_STRING";
		final String pattern =
			AccessibilityPlugin.getInstance().getResources().getString(key);

		return MessageFormat.format(pattern, args);
	}

	/**
	 * Creates the correct string for violation description.
	 * 
	 */
	protected String createViolationDescription(IComponent component)
	{
		final String pattern =
			AccessibilityPlugin.getInstance().getResources().getString(
				"BehindDoorRectangleRequirement.VIOLATION_DESCRIPTION");
		return MessageFormat.format(pattern, component.getDisplayName());
	}

	/**
	 * Sets the transient width getter of the door.
	 * 
	 */
	public void setDimensionGetter(AccessibleDoorDimensionGetter dimGetter)
	{
		this.dimGetter = dimGetter;
	}

	/**
	 * Sets whether a door's width is used to determine the rectangle's width. If set to true, the
	 * rectangle's width will the same as the checked door width.
	 * 
	 */
	public void setUseDoorWidth(boolean b)
	{
		useDoorWidth = b;
	}

	/**
	 * Returns whether a door's width is used to determine the rectangle's width. If set to true, the
	 * rectangle's width will the same as the checked door width.
	 * 
	 */
	public boolean getUseDoorWidth()
	{
		return useDoorWidth;
	}

	/**
	 * Sets the depth sum to be used with the other door.
	 * 
	 */
	public void setDepthSum(double depthSum)
	{
		this.depthSum = depthSum;
	}

	/**
	 * Returns the summed depth to be used with the other door.
	 * 
	 */
	public double getDepthSum()
	{
		return depthSum;
	}
}
