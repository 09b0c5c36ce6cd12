/*
 * Defines the clearance rectangle in front of a door that the accessibility check uses.
 * getRequirementFootPrint draws a rectangle from the door's corner segment along the door's global
 * direction. Its width is either the stored width or, when useDoorWidth is set, the width reported
 * by the dimension getter, and a second rectangle is added when depthSum is positive. The
 * dimension getter is transient and has to be supplied through setDimensionGetter before any
 * footprint that reads the door width is computed. getEditorInterface gives the editor panel a
 * copy, so editing never changes this instance directly.
 */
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

import java.awt.Dimension;
import java.awt.geom.Area;
import java.text.MessageFormat;

import javax.vecmath.Vector3d;

public class FrontDoorRectangleRequirement extends DoorRectangleRequirement
{

    private static final long serialVersionUID = -3704923624449715685L;

    /**
     * Default width and default depth given by the no-argument constructor, in the same units as
     * getWidth and getDepth.
     */
    private static final double DEFAULT_WIDTH = 1000.0;

    private static final double DEFAULT_DEPTH = 1000.0;

    private boolean useDoorWidth;

    /**
     * Transient, so it is not serialized; after deserialization it is null until
     * setDimensionGetter is called again.
     */
    private transient AccessibleDoorDimensionGetter dimGetter;

    /**
     * Zero or negative means no extra rectangle is added to the footprint; only a value above 0
     * triggers the sum branch.
     */
    private double depthSum = 0;

    public FrontDoorRectangleRequirement()
    {
        super();
        this.setDepth(DEFAULT_DEPTH);
        this.setWidth(DEFAULT_WIDTH);
    }

    /**
     * Copies the flag and the sum, and shares the same dimension getter reference, so the copy can
     * compute door-width footprints without being set up again.
     */
    public FrontDoorRectangleRequirement(FrontDoorRectangleRequirement other)
    {
        super(other);
        this.useDoorWidth = other.useDoorWidth;
        this.depthSum = other.depthSum;
        this.dimGetter = other.dimGetter;
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        SEntity door = (SEntity) component;
        Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
        Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);

        double depth = this.getDepth();
        double width;
        if (this.useDoorWidth)
        {
            width = this.dimGetter.getWidth(door);
        }
        else
        {
            width = this.getWidth();
        }
        Point[] footprint = getRectangleFootprint(segment[0], segment[1], width, depth, 0, globalY);
        Area area = LayoutPlugin.polygonToArea(footprint);

        // The extra rectangle is as wide as the door and as deep as depthSum minus the door width,
        // clamped at zero. For example, with depthSum 1500 and a door width of 900, a rectangle
        // 900 wide and 600 deep is added to the main area. With depthSum 800 and the same door,
        // its depth is 0.
        if (this.depthSum > 0) {
            double doorWidth = this.dimGetter.getWidth(door);
            double sumDepth = Math.max(0, this.getDepthSum() - doorWidth);
            Point[] sumFootprint = getRectangleFootprint(segment[0], segment[1], doorWidth, sumDepth, 0, globalY);
            Area sumArea = LayoutPlugin.polygonToArea(sumFootprint);
            area.add(sumArea);
        }
        return new ImmutableArea(area);
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        SEntity door = (SEntity) component;
        Vector3d globalY = ConstructionUtils.getDoorGlobalDirection(door);
        Point[] segment = ConstructionUtils.getDoorCornerPoints(door, globalY);
        // The door's corner segment is the only measurement baseline.
        return new Point[][] { segment };
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // The panel edits a copy, so this instance changes only if a caller applies the panel's
        // getRequirement result.
        return new DoorRectangleRequirementEditorPanel(new FrontDoorRectangleRequirement(this));
    }

    @Override
    public String getName()
    {
        String key = "FrontDoorRectangleRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString(key);
    }

    @Override
    public String toString()
    {
        // Only width and depth appear in the text; the door-width flag and depthSum are left out.
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        Object[] args = new Object[] { lf.format(getWidth()), lf.format(getDepth()) };
        String key = "FrontDoorRectangleRequirement.TO_STRING";
        return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(key), args);
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        String pattern = AccessibilityPlugin.getInstance()
                .getResources()
                .getString("FrontDoorRectangleRequirement.VIOLATION_DESCRIPTION");
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    public void setDimensionGetter(AccessibleDoorDimensionGetter dimGetter)
    {
        this.dimGetter = dimGetter;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(300, 150);
    }

    @Override
    public double getDepth() {
        return super.getDepth();
    }

    @Override
    public double getWidth() {
        return super.getWidth();
    }

    public void setUseDoorWidth(boolean useDoorWidth)
    {
        this.useDoorWidth = useDoorWidth;
    }

    public boolean getUseDoorWidth()
    {
        return this.useDoorWidth;
    }

    public void setDepthSum(double depthSum) {
        this.depthSum = depthSum;
    }

    public double getDepthSum() {
        return this.depthSum;
    }

}
