/*
 * Defines the rectangle beside a single-swing door for one of four variants chosen by the
 * hingeSide and backSide flags. The footprint is built on the door's corner segment, which is
 * turned to the back face when backSide is set. It uses an offset computed from the required width
 * and the door width supplied by the AccessibleDoorDimensionGetter. Any other door operation, or a
 * component that is not an SDoor, yields an empty area. Width and depth go to the inherited fields
 * only for the plain front variant and to width2/depth2 otherwise, so the flags must be set before
 * the size setters run. The flags also pick the resource keys for the name, the text and the
 * violation description.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.AreaIterator;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;

import javax.vecmath.Vector3d;

public class SideDoorRectangleRequirement extends DoorRectangleRequirement {

	private static final long serialVersionUID = 3975081398374187824L;

	private static final double DEFAULT_WIDTH = 300.0;
	private static final double DEFAULT_DEPTH = 1000.0;

	/**
	 * Transient and needed by getRequirementFootPrint; the copy constructor carries it over.
	 */
	transient private AccessibleDoorDimensionGetter dimGetter;

	private boolean hingeSide;
	private boolean backSide;
	/**
	 * Used by getWidth, getDepth and the setters whenever backSide or hingeSide is true.
	 */
	private double width2;
	private double depth2;

	public SideDoorRectangleRequirement() {
		super();
		// Both flags are still false here, so these values go to the inherited fields.
		setDepth(DEFAULT_DEPTH);
		setWidth(DEFAULT_WIDTH);
	}

	public SideDoorRectangleRequirement(SideDoorRectangleRequirement other) {
		super(other);

		hingeSide = other.isHingeSide();
		backSide = other.isBackSide();
		dimGetter = other.dimGetter;

		// Copied straight into the fields, bypassing the flag-routed setters, so both the
		// inherited and the alternate sizes carry over.
		depth2 = other.depth2;
		width2 = other.width2;
	}

	@Override
	public ImmutableArea getRequirementFootPrint(IComponent component) {
		ImmutableArea result = null;
		DoorOperationType operation = null;
		SEntity entity = (SEntity) component;

		if (entity instanceof SDoor) {
			SDoor door = (SDoor) entity;
			// Stays null for a component that is not an SDoor, which then falls to the empty-area
			// branch below.
			operation = (DoorOperationType) door.operation.getValue();
		}

		if (operation == DoorOperationType.SINGLE_SWING_LEFT
			|| operation == DoorOperationType.SINGLE_SWING_RIGHT) {

			Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(entity);

			if (isBackSide()) {
				// Reversing globalY puts the corner points and the rectangle on the opposite face
				// of the door.
				globalY.negate();
			}

			Point[] segment = ConstructionUtils.getDoorCornerPoints(entity, globalY, true);

			double width = getWidth();
			double depth = getDepth();
			double doorWidth = dimGetter.getWidth(entity);

			// Equals half the sum of the door width and the required width: a 900 door with the
			// default width 300 gives 900 + 0.5 * (300 - 900) = 600, before the sign is applied
			// below.
			double offset = doorWidth + 0.5 * (width - doorWidth);

			// Sign per case: left swing is positive on the front and negative on the back; right
			// swing is negative on the front and positive on the back. hingeSide then flips the sign.
			if ((operation == DoorOperationType.SINGLE_SWING_RIGHT) != isBackSide()) {
				offset *= -1.0;
			}

			if (isHingeSide()) {
				offset *= -1.0;
			}

			Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, offset, globalY);

			result = new ImmutableArea(LayoutPlugin.polygonToArea(fp));
		} else {

			// Doors with any other operation type, and components that are not doors, get no
			// footprint.
			result = ImmutableArea.EMPTY_AREA;
		}

		return result;
	}

	@Override
	public Point[][] getMeasurementBaselines(IComponent component) {

		// Reuses the footprint, so the baseline follows the same side and offset rules.
		ImmutableArea area = getRequirementFootPrint(component);

		if (!area.isEmpty()) {
			AreaIterator iter = new AreaIterator(area);
			Point p1 = (Point) iter.next();
			// The first two points of the footprint outline form the one baseline; which edge that
			// is depends on the point order from getRectangleFootprint.
			Point p2 = (Point) iter.next();

			return new Point[][] { { p1, p2 } };
		}
		// An empty area still yields one baseline with no points, rather than an empty outer
		// array.
		return new Point[][] { new Point[0] };
	}

	@Override
	public AccessibilityRequirementEditorPanel getEditorInterface() {
		// The panel edits a copy, so this instance changes only if the caller takes the result of
		// the panel's getRequirement.
		return new SideDoorRectangleRequirementEditorPanel(new SideDoorRectangleRequirement(this));
	}

	@Override
	public String getName() {
		String key = "SideDoorRectangleRequirement.NAME";

		if (isBackSide()) {
			if (isHingeSide()) {
				key = "HingeBackSideDoorRectangleRequirement.NAME";
			} else {
				key = "BackSideDoorRectangleRequirement.NAME";
			}
		} else {
			if (isHingeSide()) {
				key = "HingeFrontSideDoorRectangleRequirement.NAME";
			} else {
				key = "SideDoorRectangleRequirement.NAME";
			}
		}

		return AccessibilityPlugin.getInstance().getResources().getString(key);
	}

	@Override
	public String toString() {
		LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
		Object[] args = new Object[] { lf.format(getWidth()), lf.format(getDepth()) };

		String key = "SideDoorRectangleRequirement.TO_STRING";
		if (isHingeSide()) {
			if (isBackSide()) {
				key = "HingeBackSideDoorRectangleRequirement.TO_STRING";
			} else {
				key = "HingeFrontSideDoorRectangleRequirement.TO_STRING";
			}
		} else if (isBackSide()) {
			key = "BackSideDoorRectangleRequirement.TO_STRING";
		}

		return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(key),
				args);
	}

	@Override
	protected String createViolationDescription(IComponent component) {
		String key = "SideDoorRectangleRequirement.VIOLATION_DESCRIPTION";

		if (isHingeSide()) {
			if (isBackSide()) {
				key = "HingeBackSideDoorRectangleRequirement.VIOLATION_DESCRIPTION";
			} else {
				key = "HingeFrontSideDoorRectangleRequirement.VIOLATION_DESCRIPTION";
			}
		} else if (isBackSide()) {
			key = "BackSideDoorRectangleRequirement.VIOLATION_DESCRIPTION";
		}

		String pattern = AccessibilityPlugin.getInstance().getResources().getString(key);
		return MessageFormat.format(pattern, component.getDisplayName());
	}

	@Override
	public double getDepth() {
		// Reads follow the current flags: after setBackSide(true) and setDepth(1200), depth2 is
		// 1200 and the inherited depth is 0, so this returns 1200; clearing the flag afterwards
		// would return the inherited 0 instead.
		if (isBackSide() || isHingeSide()) {
			return depth2;
		} else {
			return super.getDepth();
		}
	}

	@Override
	public double getWidth() {
		if (isBackSide() || isHingeSide()) {
			return width2;
		} else {
			return super.getWidth();
		}
	}

	@Override
	public void setDepth(double d) {
		if (isBackSide() || isHingeSide()) {
			depth2 = d;
			// Zeroes the inherited depth so that only depth2 carries a value for this variant.
			super.setDepth(0.0);
		} else {
			super.setDepth(d);
		}
	}

	@Override
	public void setWidth(double d) {
		if (isBackSide() || isHingeSide()) {
			width2 = d;
			super.setWidth(0.0);
		} else {
			super.setWidth(d);
		}
	}

	public boolean isHingeSide() {
		return hingeSide;
	}

	public void setHingeSide(boolean hingeSide) {
		this.hingeSide = hingeSide;
	}

	public boolean isBackSide() {
		return backSide;
	}

	public void setBackSide(boolean backSide) {
		this.backSide = backSide;
	}

	public boolean isSameType(AccessibilityRequirement accessibilityRequirement) {
		if (accessibilityRequirement instanceof SideDoorRectangleRequirement) {
			SideDoorRectangleRequirement other = (SideDoorRectangleRequirement) accessibilityRequirement;
			// Matches on the flag pair alone; width and depth play no part.
			return other.isBackSide() == this.isBackSide()
				&& other.isHingeSide() == this.isHingeSide();
		}

		return false;

	}

	public void setDimensionGetter(AccessibleDoorDimensionGetter dimGetter) {
		this.dimGetter = dimGetter;
	}

}
