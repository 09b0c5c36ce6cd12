package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Vector3d;

/**
 * DoorDirectionRequirement class is used to store settings for the requirement, and for checking
 * intersection violations.
 * 
 */
public class DoorDirectionRequirement implements LayoutRequirement
{
	private static final long                      serialVersionUID = 5668938771532012926L;

	/**
	 * These strings are stored in the serialized form. ALL_DIRS order matches the combo box
	 * indices in DoorDirectionRequirementEditorPanel.
	 */
	public static final String                     DIR_1TO2         = "DIR_1TO2";
	public static final String                     DIR_2TO1         = "DIR_2TO1";
	public static final String                     DIR_1TOOUT       = "DIR_1TOOUT";
	public static final String[]                   ALL_DIRS         =
		{DIR_1TO2, DIR_2TO1, DIR_1TOOUT};

	private String                                 direction        = DIR_1TO2;

	/**
	 * Construct a door requirement checker with default values.
	 * 
	 */
	public DoorDirectionRequirement()
	{
	}

	/**
	 * Clones the given door requirement.
	 * 
	 */
	private DoorDirectionRequirement(DoorDirectionRequirement other)
	{
		direction = other.direction;
	}

	/**
	 * A stream with a boolean field directionFrom1to2 maps true to DIR_1TO2 and false to DIR_2TO1.
	 * Otherwise direction is read, defaulting to DIR_1TO2.
	 */
	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException
	{
		final ObjectInputStream.GetField gf = ois.readFields();
		final ObjectStreamClass osc = gf.getObjectStreamClass();
		if (osc.getField("directionFrom1to2") != null)
		{
			direction = gf.get("directionFrom1to2", true) ? DIR_1TO2 : DIR_2TO1;
		}
		else
		{
			direction = (String) gf.get("direction", DIR_1TO2);
		}
	}

	/**
	 * Returns null because both of the intersecting components are needed. Use
	 * {@link DoorDirectionRequirement#check(SDoor, SSpace, SSpace)} instead.
	 * 
	 */
	public RequirementViolation check(IComponent component)
	{
		// Always null here. A single component cannot be judged without both spaces.
		return null;
	}

	/**
	 * Checks the doors that intersect with two spaces.
	 * 
	 * Requirement checking is done by creating a point that is some distance outside the door on the
	 * direction of the door. If the point falls inside the space that we are checking, then there
	 * will be a violation.
	 * 
	 * The direction of a door is obtained by getting the global direction of the door.
	 * 
	 */
	public RequirementViolation check(SDoor door, SSpace space1, SSpace space2)
	{
		// A door touching no space is never a violation. DIR_1TOOUT is only checked when just
		// space1 is present.
		if ((space1 == null) && (space2 == null))
		{
			return null;
		}
		else if (!((space1 != null) && (space2 == null)) && direction.equals(DIR_1TOOUT))
		{
			// The outside direction is only checked for door-outside intersections
			return null;
		}

		// An unknown or non-single-swing operation is never reported.
		final DoorOperationType type = (DoorOperationType) door.operation.getValue();
		if ((type == null) || !type.isSingleSwing())
		{
			//If the door is double swing or opening direction is not known then return null here.
			return null;
		}
		// Get either of the spaces as the space that should be in the correct direction.
		final SSpace checkSpace = (space1 != null) ? space1 : space2;
		// Only one space is enough if the door is supposed to be facing outside
		boolean checkResult = true;

		// If checkResult is true, then the door should face a space inside. If checkResult
		// is false, then the door should open outside.

		if (direction.equals(DIR_1TO2))
		{
			// checkSpace is space1 whenever space1 exists. So DIR_1TO2 requires the door to point
			// away from space1, or into space2 when only space2 is given. DIR_2TO1 is the reverse.
			checkResult = (checkSpace != space1);
		}
		else if (direction.equals(DIR_2TO1))
		{
			checkResult = (checkSpace == space1);
		}
		else if (direction.equals(DIR_1TOOUT))
		{
			checkResult = false;
		}

		final Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
		final Point[] doorFP = LayoutPlugin.getFootprint(door);
		final Point center = new Point();
		GeomUtils2D.polygonCentroid(doorFP, center);
		// The probe point is 700 units beyond the door footprint's centroid, along the door
		// direction.
		center.scaleAdd(700, globalY, center);
		final ImmutableArea area = LayoutPlugin.getArea(checkSpace);
		// An e-by-e test rectangle at the probe is compared with the expected result. Any mismatch
		// is a violation.
		final double e = 5;
		if (area.intersects(center.x, center.y, e, e) != checkResult)
		{
			// The info components are the spaces that are present, space1 first.
			final ArrayList<SSpace> info = new ArrayList<SSpace>(2);
			if (space1 != null)
			{
				info.add(space1);
			}
			if (space2 != null)
			{
				info.add(space2);
			}

			final String[] args = new String[] {checkSpace.getDisplayName()};

			String pattern;
			if (checkResult)
			{
				pattern = "DoorDirectionRequirement.DESCRIPTION";
			}
			else
			{
				pattern = "DoorDirectionRequirement.DESCRIPTION_NOT";
			}
			final String message =
				MessageFormat.format(
					AccessibilityPlugin.getInstance().getResources().getString(pattern),
					(Object[]) args);
			// No ViolatingComponents are given, so the violation's text is the message alone.
			return new RequirementViolation(door, info, Collections.EMPTY_LIST, message);
		}

		return null;
	}

	/**
	 * Returns null, since this method is not needed in this context.
	 * 
	 */
	public ImmutableArea getRequirementFootPrint(IComponent component)
	{
		// The LayoutRequirement methods below return neutral values, because this requirement is
		// checked through check(SDoor, SSpace, SSpace).
		return null;
	}

	/**
	 * Returns 0.0, since this method is not needed in this context.
	 * 
	 */
	public double getGlobalBottomElevation(IComponent component)
	{
		return 0.0d;
	}

	/**
	 * Returns 0.0, since this method is not needed in this context.
	 * 
	 */
	public double getRequirementHeight(IComponent component)
	{
		return 0.0d;
	}

	/**
	 * Returns false, since this method is not needed in this context.
	 * 
	 */
	public boolean isViolatingComponent(IComponent requirementComponent,
		IComponent candidateComponent)
	{
		return false;
	}

	/**
	 * Returns 0.0, since this method is not needed in this context.
	 * 
	 */
	public double getBottomTolerance()
	{
		return 0.0d;
	}

	/**
	 * Returns 0.0, since this method is not needed in this context.
	 * 
	 */
	public double getHorizontalTolerance()
	{
		return 0.0d;
	}

	/**
	 * Returns an empty area, since this method is not needed in this context.
	 * 
	 */
	public Area getIntersectionArea(
		IComponent requirementComponent,
		IComponent candidateComponent,
		Area requirementArea)
	{
		return ImmutableArea.EMPTY_AREA;
	}

	/**
	 * Returns a new DoorDirectionRequirementEditorPanel with a copy of this requirement.
	 * 
	 */
	public AccessibilityRequirementEditorPanel getEditorInterface()
	{
		// The editor works on a copy, so this instance is unchanged until the panel's requirement
		// is taken back.
		return new DoorDirectionRequirementEditorPanel(new DoorDirectionRequirement(
			this));
	}

	/**
	 * Returns name of the DoorRequirement.
	 * 
	 */
	public String getName()
	{
		final String key = "DoorDirectionRequirement.NAME";
		return AccessibilityPlugin.getInstance().getResources().getString(key);
	}

	/**
	 * Returns the direction of the requirement.
	 * 
	 */
	public String toString()
	{
		return direction;
	}

	/**
	 * Sets new direction for the checked doors.
	 * 
	 */
	public void setDirection(String newDirection)
	{
		// Any string is accepted. A value outside ALL_DIRS leaves checkResult true in check and
		// gives index -1 in the editor panel.
		direction = newDirection;
	}

	public String getDirection()
	{
		return direction;
	}

	/**
	 * Returns an empty [][] as, since this method is not needed in this context.
	 * 
	 */
	public Point[][] getMeasurementBaselines(IComponent component)
	{
		return new Point[][] {};
	}
}
