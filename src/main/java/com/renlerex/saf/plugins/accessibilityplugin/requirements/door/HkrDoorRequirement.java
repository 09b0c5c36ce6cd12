/*
 * Defines a door requirement whose footprint is a rectangle built on the door's corner segment
 * along the door's global direction. The rectangle is as wide as the door and at least the
 * configured depth, and grows deeper when depthSum minus the door width exceeds that depth. The
 * door width comes from an AccessibleDoorDimensionGetter, which must be set through
 * setDimensionGetter before getRequirementFootPrint runs. The same corner segment is the only
 * measurement baseline, and depthSum takes part in toString, equals and hashCode.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;

import javax.vecmath.Vector3d;

public class HkrDoorRequirement extends DoorRectangleRequirement {

	private static final long serialVersionUID = -6731718299317207472L;
	
	/**
	 * Transient, so it is null after deserialization, and the copy constructor does not set it;
	 * setDimensionGetter has to be called again before a footprint is computed.
	 */
	transient private AccessibleDoorDimensionGetter dimGetter;

	/**
	 * Zero by default, which leaves the configured depth in force (see getRequirementFootPrint).
	 */
	private double depthSum = 0.0;

	public HkrDoorRequirement() {
		super();
		setWidth(900);
		setDepth(900);
		setHorizontalTolerance(20);
		setRequirementHeight(1500);
	}

	public HkrDoorRequirement(HkrDoorRequirement requirement) {
		super(requirement);
		setDepthSum(requirement.getDepthSum());
	}

	public void setDimensionGetter(AccessibleDoorDimensionGetter dimGetter) {
		this.dimGetter = dimGetter;
	}

	@Override
	public double getGlobalBottomElevation(IComponent component) {
		// Raises the door's bottom elevation by the inherited bottom tolerance.
		return QtoUtils.getBottomElevation((SEntity) component, false) + getBottomTolerance();
	}

	
	@Override
	public ImmutableArea getRequirementFootPrint(IComponent component) {
		SEntity door = (SEntity) component;
		
		Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
		
		Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);
		
		double width = dimGetter.getWidth(door);
		
		// The door width is subtracted from depthSum and the configured depth acts as a floor:
		// depthSum 2100 with a 900 door gives max(1200, 900) = 1200, while the default depthSum 0
		// gives max(-900, 900) = 900, the configured depth.
		double depth = Math.max(getDepthSum() - width, getDepth());
		
		Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, 0.0, globalY);			
		return new ImmutableArea(LayoutPlugin.polygonToArea(fp));
	}

	@Override
	public Point[][] getMeasurementBaselines(IComponent component) {
		SEntity door = (SEntity) component;
		
		Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
		
		Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);
		return new Point[][] { segment };
	}

	@Override
	protected String createViolationDescription(IComponent component) {
		String pattern = AccessibilityPlugin.getInstance().getResources().getString(
				"HkrDoorRequirement.NOT_ENOUGH_SPACE");
		return MessageFormat.format(pattern, component.getDisplayName());
	}


	public double getDepthSum() {
		return depthSum;
	}

	public void setDepthSum(double depthSum) {
		this.depthSum = depthSum;
	}
	
	@Override
	public AccessibilityRequirementEditorPanel getEditorInterface() {
		return new HkrDoorRequiremenEditorPanel(this);
	}

	@Override
	public String getName() {
		return AccessibilityPlugin.getInstance().getResources().getString("HkrDoorRequirement.NAME");
	}


	@Override
	public String toString() {
		return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(
				"HkrDoorRequirement.TO_STRING"),
				UnitSettingPlugin.getInstance().getLengthFormat().format(getDepthSum()));
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(depthSum);
		// Folds the bit pattern of depthSum into the inherited hash, matching the bitwise
		// comparison in equals so that equal objects hash alike.
		result = PRIME * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass never equals this type even
		// with the same values.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HkrDoorRequirement other = (HkrDoorRequirement) obj;
		// The bitwise comparison treats NaN as equal to itself and 0.0 as different from -0.0.
		if (Double.doubleToLongBits(depthSum) != Double.doubleToLongBits(other.depthSum)) {
			return false;
		}
		return true;
	}

}
