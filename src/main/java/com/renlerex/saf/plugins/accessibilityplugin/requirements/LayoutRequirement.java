package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;

/**
 * LayoutRequirement is an AccessibilityRequirement which is used by the LayoutPlugin.
 * 
 */
public interface LayoutRequirement extends AccessibilityRequirement
{
	/**
	 * Returns area for the given component's requirement area.
	 * 
	 */
	ImmutableArea getRequirementFootPrint(IComponent component);

	/**
	 * Returns measurement baseline for the given component's requirement area.
	 * 
	 */
	Point[][] getMeasurementBaselines(IComponent component);

	/**
	 * Returns requirement's bottom elevation in global units.
	 * 
	 */
	double getGlobalBottomElevation(IComponent component);

	/**
	 * Returns requirement's height
	 * 
	 */
	double getRequirementHeight(IComponent component);

	/**
	 * Return true if layout plugin should check elevation of the candidate component against
	 * requirement's elevation parameters.
	 * 
	 */
	boolean isViolatingComponent(IComponent requirementComponent, IComponent candidateComponent);

	/**
	 * Gets the requirement's vertical tolerance in global units.
	 * 
	 */
	double getBottomTolerance();
	
	/**
	 * Gets the requirement's horizontal tolerance in global units. This defines the minimum
	 * requirement area's intersection with other components that is tolerated and not counted as a
	 * violation.
	 * 
	 */
	double getHorizontalTolerance();

	/**
	 * Computes intersection area between the given component and requirement area. The returned area
	 * should be empty if requirement should not consider the intersection at all.
	 * 
	 * @param requirementComponent the com which requirement belongs to
	 * @param candidateComponent currently handled com
	 * 
	 * @param requirementArea current requirement area to check
	 * 
	 * @return the computed intersection area (in global units)
	 * 
	 */
	Area getIntersectionArea(IComponent requirementComponent, IComponent candidateComponent,
		Area requirementArea);
}
