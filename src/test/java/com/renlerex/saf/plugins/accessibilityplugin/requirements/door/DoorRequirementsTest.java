/*
 * Builds a door and spaces as box extrusions in one model. It checks the footprints of the door
 * rectangle requirements and the results of DoorDirectionRequirement. The add helper gives any
 * entity a rectangular profile extruded 2100 up, adding the entity to the model and then setting
 * its geometry. The door helper makes a left-swinging door centred on the origin. The rectangle
 * tests compare each footprint's bounding box exactly; the direction test checks which pairs of
 * spaces give a violation.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;

import org.junit.Test;

/**
 * Requirements on a 900 wide door whose front faces +y: its free rectangles in front of it, behind
 * it and beside it (by default 300 along the wall and 1000 deep), and its opening direction
 * between the space behind it and the space in front of it.
 */
public class DoorRequirementsTest
{
	private final SModel model = new SModel("Doors");

	private <T extends SEntity> T add(T entity, double x1, double y1, double x2, double y2) throws Exception
	{
		// The ArbitraryProfile constructor taking a name, a transform, an outline and holes is
		// reached by reflection and made accessible. It is called with no transform and no holes.
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		// When x1 < x2 and y1 < y2, as in every call here, the corners run counter-clockwise at z
		// 0.
		Point[] outline = { new Point(x1, y1, 0), new Point(x2, y1, 0), new Point(x2, y2, 0), new Point(x1, y2, 0) };
		Extrusion extrusion = new Extrusion();
		extrusion.profile.setValue(constructor.newInstance("P", null, outline, null));
		// The route from z 0 to z 2100 sets the height of every box.
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(0, 0, 2100) });
		model.add(entity);
		entity.setGeometry(extrusion);
		return entity;
	}

	private SDoor door() throws Exception
	{
		// The door spans -450 to 450 along x, so it is 900 wide, and -50 to 50 along y. Its front
		// face is at y 50 and its back face at y -50.
		SDoor door = add(new SDoor(), -450, -50, 450, 50);
		door.operation.setValue(DoorOperationType.SINGLE_SWING_LEFT);
		return door;
	}

	private static void assertBounds(double x1, double y1, double x2, double y2, AbstractRectangleRequirement requirement, SDoor door)
	{
		Rectangle2D bounds = requirement.getRequirementFootPrint(door).getBounds2D();
		// The expected rectangle is built from its corners. For example (-500, 50, 500, 1550)
		// becomes x -500, y 50, width 1000, height 1500.
		assertEquals(new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1), bounds);
	}

	@Test
	public void rectanglesLieInFrontOfBehindAndBesideTheDoor() throws Exception
	{
		SDoor door = door();
		FrontDoorRectangleRequirement front = new FrontDoorRectangleRequirement();
		front.setDepth(1500);
		// The front rectangle starts at the front face, y 50, and runs the set depth of 1500 to y
		// 1550. It is 1000 wide, reaching 50 past each jamb.
		assertBounds(-500, 50, 500, 1550, front, door);
		BehindDoorRectangleRequirement behind = new BehindDoorRectangleRequirement();
		behind.setWidth(1200);
		// The behind rectangle runs from the back face, y -50, 1000 deep to y -1050. The set width
		// of 1200 is centred on the door, from -600 to 600.
		assertBounds(-600, -1050, 600, -50, behind, door);
		SideDoorRectangleRequirement side = new SideDoorRectangleRequirement();
		// The side rectangle takes the door width from a dimension getter, and this one gives the
		// same 900 as the geometry.
		side.setDimensionGetter(new AccessibleDoorDimensionGetter()
		{
			@Override
			public double getWidth(SEntity entity)
			{
				return 900;
			}
		});
		// With the default 300 along the wall and 1000 deep, the side rectangle starts at the
		// jamb, x 450, ends at x 750, and lies in front of the door, from y 50 to 1050.
		assertBounds(450, 50, 750, 1050, side, door);
	}

	@Test
	public void backSideRectangleLiesBesideTheSameJambAsTheFrontOne() throws Exception
	{
		SDoor door = door();
		SideDoorRectangleRequirement side = new SideDoorRectangleRequirement();
		side.setBackSide(true);
		side.setWidth(300);
		side.setDepth(1000);
		side.setDimensionGetter(new AccessibleDoorDimensionGetter()
		{
			@Override
			public double getWidth(SEntity entity)
			{
				return 900;
			}
		});
		// With backSide set, the rectangle keeps the same x range beside the x 450 jamb but lies
		// behind the door, from y -50 to -1050.
		assertBounds(450, -1050, 750, -50, side, door);
	}

	@Test
	public void doorsMustOpenFromTheFirstSpaceIntoTheSecond() throws Exception
	{
		SDoor door = door();
		// The behind space ends at the door's back face and the front space starts at its front
		// face. Each reaches 3000 to either side.
		SSpace behind = add(new SSpace(), -3000, -4000, 3000, -50);
		SSpace front = add(new SSpace(), -3000, 50, 3000, 4000);
		DoorDirectionRequirement requirement = new DoorDirectionRequirement();
		// With the default direction, the door between these two spaces gives no violation.
		assertNull(requirement.check(door, behind, front));
		requirement.setDirection(DoorDirectionRequirement.DIR_2TO1);
		// With DIR_2TO1, the violation's text is the resource message formatted with the behind
		// space's display name.
		assertEquals(MessageFormat.format(AccessibilityPlugin.getInstance().getResources()
			.getString("DoorDirectionRequirement.DESCRIPTION"), behind.getDisplayName()),
			requirement.check(door, behind, front).toString());
		requirement.setDirection(DoorDirectionRequirement.DIR_1TOOUT);
		// With DIR_1TOOUT and no second space, the behind space passes and the front space gives a
		// violation.
		assertNull(requirement.check(door, behind, null));
		assertNotNull(requirement.check(door, front, null));
	}
}
