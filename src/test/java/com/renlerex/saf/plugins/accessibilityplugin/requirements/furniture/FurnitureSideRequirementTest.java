/*
 * Checks FurnitureSideRequirement on a single bed with the model search replaced. An anonymous
 * subclass overrides check(component, area) to report a violation whenever the area meets one of
 * the given rectangles. The assertions then show which combinations of blocked long sides fail,
 * with double-sided mode on and off.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.junit.Test;

/**
 * A 2000 x 900 bed whose long edges run along x, with 600 of free space needed beside them. The
 * model search is left out: a footprint counts as blocked when it meets one of the given
 * rectangles.
 */
public class FurnitureSideRequirementTest
{
	/**
	 * A strip from y -400 to -200 below the bed's long edge at y 0, inside a 600 wide footprint on
	 * that side.
	 */
	private static final Rectangle2D BELOW = new Rectangle2D.Double(0, -400, 2000, 200);
	/**
	 * A strip from y 1100 to 1300 above the bed's long edge at y 900.
	 */
	private static final Rectangle2D ABOVE = new Rectangle2D.Double(0, 1100, 2000, 200);

	private static SFurniture bed() throws Exception
	{
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		// The bed is 2000 along x and 900 along y, so its long edges lie at y 0 and y 900.
		Point[] outline = { new Point(0, 0, 0), new Point(2000, 0, 0), new Point(2000, 900, 0), new Point(0, 900, 0) };
		Extrusion extrusion = new Extrusion();
		extrusion.profile.setValue(constructor.newInstance("P", null, outline, null));
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(0, 0, 500) });
		SFurniture bed = new SFurniture();
		// The bed is added to a model of its own before its geometry is set.
		new SModel("Beds").add(bed);
		bed.setGeometry(extrusion);
		return bed;
	}

	private static RequirementViolation check(boolean doubleSided, final Rectangle2D... blocked) throws Exception
	{
		FurnitureSideRequirement requirement = new FurnitureSideRequirement((ClassificationParameter) null)
		{
			@Override
			public RequirementViolation check(IComponent component, Area area)
			{
				for (Rectangle2D rectangle : blocked) {
					if (area.intersects(rectangle)) {
						// Any non-null violation marks a footprint as blocked; its contents are
						// never checked.
						return new RequirementViolation(component, new ArrayList<Object>(), "");
					}
				}
				return null;
			}
		};
		requirement.setWidth(600);
		requirement.setDepth(1500);
		// Front and back footprints are switched off, so only the long sides are tested.
		requirement.setFrontAndBack(false);
		requirement.setDoubleSided(doubleSided);
		return requirement.check(bed());
	}

	@Test
	public void withAFootprintFromEachEndBothLongEdgesCount() throws Exception
	{
		// Double-sided needs both long sides free, so blocking either one gives a violation.
		assertNotNull(check(true, BELOW));
		assertNotNull(check(true, ABOVE));
		// Single-sided needs only one free long side, so one blocked side passes and two blocked
		// sides fail.
		assertNull(check(false, BELOW));
		assertNull(check(false, ABOVE));
		assertNotNull(check(false, BELOW, ABOVE));
		// With nothing blocked, even double-sided mode passes.
		assertNull(check(true));
	}
}
