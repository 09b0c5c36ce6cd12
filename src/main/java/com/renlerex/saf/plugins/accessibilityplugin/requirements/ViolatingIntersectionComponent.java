/*
 * Records where one component intersects a requirement area, as bounding boxes, and renders them
 * as a localized message of measured sizes. Callers add boxes with addBoundingBox. toString then
 * picks a single-intersection or multi-intersection resource pattern. It formats each box's longer
 * and shorter side lengths with the unit setting plugin's length format.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * 
 * ViolatingIntersectionComponent is a specific ViolatingComponent for intersecting components.
 * 
 */
public class ViolatingIntersectionComponent extends ViolatingComponent
{
	/**
	 * Each element is a Point[] bounding box, kept in the order added. The capacity of 3 is only a
	 * sizing hint.
	 */
	private ArrayList boundingBoxes = new ArrayList(3);

	/**
	 * Constructs a violating intersection component instance with the given {@code IComponent}.
	 * 
	 */
	public ViolatingIntersectionComponent(IComponent component)
	{
		super(component);
	}

	public void addBoundingBox(Point[] bb)
	{
		boundingBoxes.add(bb);
	}

	/**
	 * Returns description of the violating component, with message that component intersects with
	 * requirement area.
	 * 
	 */
	public String toString()
	{
		String returnString = "";
		ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

		// With exactly one box, the pattern gets the display name, then the longer and shorter
		// side lengths, as arguments 0, 1 and 2. Zero boxes fall to the else branch, which reports
		// a count of 0 and writes no dimension entries.
		if (boundingBoxes.size() == 1)
		{
			final String pattern =
				res.getString("ViolatingComponent.SINGLE_COMPONENT_INTERSECTION");

			final Point[] bb = (Point[]) boundingBoxes.get(0);

			final Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(bb);

			final Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(bb);

			returnString =
				MessageFormat.format(pattern, getComponent().getDisplayName(), UnitSettingPlugin
					.getInstance().getLengthFormat().format(longer[0].distance(longer[1])),
					UnitSettingPlugin.getInstance().getLengthFormat().format(
						shorter[0].distance(shorter[1])));
		}
		else
		{
			final StringBuffer buffer = new StringBuffer(60);
			final String pattern = res.getString("ViolatingComponent.MULTI_COMPONENT_INTERSECTION");

			final MessageFormat patternFmt = new MessageFormat(pattern);
			// The same buffer and FieldPosition are passed to every format call below, so each
			// call appends to the text already written.
			final FieldPosition pos = new FieldPosition(0);
			patternFmt.format(new Object[] {getComponent().getDisplayName(),
					Integer.toString(boundingBoxes.size())}, buffer, pos);

			final String dimPattern = res.getString("ViolatingComponent.DIMENSIONS");
			// After the header is written, the same MessageFormat is switched to the dimensions
			// pattern and reused for every box.
			patternFmt.applyPattern(dimPattern);

			for (Iterator iter = boundingBoxes.iterator(); iter.hasNext();)
			{
				final Point[] bb = (Point[]) iter.next();

				final Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment(bb);
				final Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment(bb);

				patternFmt.format(new Object[] {
					UnitSettingPlugin.getInstance().getLengthFormat().format(
						longer[0].distance(longer[1])),
					UnitSettingPlugin.getInstance().getLengthFormat().format(
						shorter[0].distance(shorter[1]))}, buffer, pos);

				// The newline goes only between entries, so the text has no trailing line break.
				if (iter.hasNext())
				{
					buffer.append('\n');
				}
			}

			returnString = buffer.toString();
		}
		return returnString;
	}
}
