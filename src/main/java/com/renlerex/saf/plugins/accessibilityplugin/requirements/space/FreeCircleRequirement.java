package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * This requirement indicates that the accessible area of a space must contain a free circle
 * with the specified diameter.
 */
public class FreeCircleRequirement
    extends FreeSpaceRequirement
{
    private static final long serialVersionUID = -8763724504141848503L;

    /**
     * The tested diameter is reduced by this amount so near misses still pass. For example, a
     * required 1500 is checked as 1495.
     */
    private static final double CIRCLE_TOLERANCE = 5.0;

    /**
     * Constructs a circular requirement.
     *
     * @param diamater the minimum diameter the largest circle is checked against
     */
    public FreeCircleRequirement(double diamater)
    {
        // The diameter is kept as the shared dimension of FreeSpaceRequirement.
        setDimension(diamater);
    }

    /**
     * Copy constructor.
     *
     * @param requirement the requirement to copy
     */
    public FreeCircleRequirement(FreeCircleRequirement requirement)
    {
        super(requirement);
    }

    /**
     * The component must be an SSpace, or the casts throw ClassCastException. The method returns
     * null when the reduced circle fits.
     */
    @Override
    public RequirementViolation check(IComponent component)
    {
        RequirementViolation violation = null;

        AccessibleArea spaceArea =
            AccessibilityPlugin.getInstance().getAccessibleArea((SSpace) component);
        if (isViolatingArea((SSpace) component, spaceArea)) {
            // Every obstacle of the accessible area is reported, not only those next to where the
            // circle would have gone.
            Set obstacles = spaceArea.getObstacles();
            ArrayList violations = new ArrayList(obstacles.size());
            for (Iterator iter = obstacles.iterator(); iter.hasNext();) {
                IComponent obstacle = (IComponent) iter.next();
                ViolatingComponent c = new ViolatingComponent(obstacle);
                violations.add(c);
            }

            // The description shows both the required diameter and the largest circle that
            // actually fits.
            AccessibleArea.Circle circle = spaceArea.getLargestCircle((SSpace) component);
            String pattern =
                AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeCircleRequirement.DESCRIPTION");
            LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();
            String description =
                MessageFormat.format(pattern, component.getDisplayName(),
                    lengthFormat.format(getDimension()), lengthFormat.format(circle.diameter));

            violation =
                new RequirementViolation(component, violations, description);
            // The key is the negated diameter, so ordering by key is the reverse of ordering by
            // circle size. For example, 1200 becomes -1200 and sorts before 800, which becomes
            // -800.
            violation.setSorterKey(new Double(-circle.diameter));
        }
        return violation;
    }

    @Override
    public double getBottomTolerance()
    {
        // No tolerance
        return 0;
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // The panel gets a copy, so edits made in it do not change this instance directly.
        return new FreeSpaceRequirementPanel(new FreeCircleRequirement(this),
            "FreeCircleRequirement.DIAMETER", "FreeCircleRequirement.ICON");
    }

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        // No representation in model space
        return null;
    }

    @Override
    public boolean isViolatingComponent(IComponent component, IComponent candidate)
    {
        // This requirement is not checked against components
        return false;
    }

    /**
     * Checks whether a circle of the specified diameter cannot be placed inside the accessible
     * area of the given space.
     *
     * @param space the space to be checked
     * @param spaceArea the accessible area of the space
     *
     * @return <code>true</code> if the circle does not fit,
     *         <code>false</code> otherwise
     */
    public boolean isViolatingArea(SSpace space, AccessibleArea spaceArea)
    {
        // The area is computed for the reduced diameter. If no polygon is left after conversion,
        // the circle fits nowhere and the space violates.
        Area area = spaceArea.getAccessibleArea(space, getDimension() - CIRCLE_TOLERANCE);
        ArrayList polygons = new ArrayList();

        LayoutPlugin.areaToPolygons(area, polygons, null);
        return polygons.isEmpty();
    }

    @Override
    public String getName()
    {
        return AccessibilityPlugin.getInstance().getResources().getString(
            "FreeCircleRequirement.NAME");
    }

    @Override
    public String toString()
    {
        return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(
            "FreeCircleRequirement.TO_STRING"), UnitSettingPlugin.getInstance().getLengthFormat()
            .format(getDimension()));
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        // Returns null because check builds its own description.
        return null;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        return new Point[0][];
    }
}
