package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;

import org.junit.Test;

/**
 * The free rectangles of a 900 wide door whose front faces +y: in front of it, behind it, and the
 * default side rectangle, 300 along the wall beside the door and 1000 deep.
 */
public class DoorRectangleRequirementTest
{
	private static SDoor door() throws Exception
	{
		Constructor<ArbitraryProfile> constructor = ArbitraryProfile.class.getDeclaredConstructor(String.class,
			TransformationMatrix.class, Point[].class, Point[][].class);
		constructor.setAccessible(true);
		Point[] outline = { new Point(-450, -50, 0), new Point(450, -50, 0), new Point(450, 50, 0), new Point(-450, 50, 0) };
		Extrusion extrusion = new Extrusion();
		extrusion.profile.setValue(constructor.newInstance("D", null, outline, null));
		extrusion.route.setValue(new Point[] { new Point(0, 0, 0), new Point(0, 0, 2100) });
		SDoor door = new SDoor();
		new SModel("Doors").add(door);
		door.setGeometry(extrusion);
		door.operation.setValue(DoorOperationType.SINGLE_SWING_LEFT);
		return door;
	}

	private static void assertBounds(double x1, double y1, double x2, double y2, AbstractRectangleRequirement requirement, SDoor door)
	{
		Rectangle2D bounds = requirement.getRequirementFootPrint(door).getBounds2D();
		assertEquals(new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1), bounds);
	}

	@Test
	public void rectanglesLieInFrontOfBehindAndBesideTheDoor() throws Exception
	{
		SDoor door = door();
		FrontDoorRectangleRequirement front = new FrontDoorRectangleRequirement();
		front.setDepth(1500);
		assertBounds(-500, 50, 500, 1550, front, door);
		BehindDoorRectangleRequirement behind = new BehindDoorRectangleRequirement();
		behind.setWidth(1200);
		assertBounds(-600, -1050, 600, -50, behind, door);
		SideDoorRectangleRequirement side = new SideDoorRectangleRequirement();
		side.setDimensionGetter(new AccessibleDoorDimensionGetter()
		{
			@Override
			public double getWidth(com.renlerex.sae.renlerex.SEntity entity)
			{
				return 900;
			}
		});
		assertBounds(450, 50, 750, 1050, side, door);
	}
}
