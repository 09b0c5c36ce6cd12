/*
 * Builds the rectangular enforcement region at the end of a ramp, mirroring the beginning variant
 * but reading the last flight via getRampFlight(component, false). From that flight it takes the
 * end segment, end width, end direction, end elevation and end slabs. When the component has no
 * ramp properties, the methods return an empty area, no baselines, the inherited bottom elevation
 * or an empty list. The localized name and violation pattern are read from the plugin's resource
 * bundle.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Vector3d;

/**
 * Rectangular enforcement region at the end of the ramp, to define the inside of/above the ramp.
 *
 */
public class RampEndRectangleRequirement
    extends RampRectangleRequirement
{

    /**
     * Generated serial version UID for this serializable class.
     */
    private static final long serialVersionUID = 6056596455261133840L;

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        ImmutableArea result = ImmutableArea.EMPTY_AREA;
        // Null when the ramp has no ramp properties, which leaves the footprint empty.
        RampFlight flight = getRampFlight(component, false);
        if (flight != null) {
            Point[] segment = flight.getEndSegment();
            double depth = getDepth();
            double width = flight.getEndWidth();
            Vector3d dir = flight.getEndDir();
            // The segment end points, the end width, the configured depth, a 0 offset and the end
            // direction go to the inherited rectangle builder, so footprint and baseline share the
            // end segment.
            Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, 0, dir);
            result = new ImmutableArea(LayoutPlugin.polygonToArea(fp));
        }
        return result;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        RampFlight flight = getRampFlight(component, false);
        if (flight != null) {
            Point[] segment = flight.getEndSegment();

            Point[] returnSegment = getBaselineWithDirection(segment, flight.getEndDir());
            return new Point[][] {returnSegment};
        }

        // An empty array instead of null, so callers can iterate unconditionally.
        return new Point[0][];
    }

    @Override
    public double getGlobalBottomElevation(IComponent component)
    {
        RampFlight flight = getRampFlight(component, false);
        if (flight != null) {
            // The region's bottom is placed at the elevation where the last flight ends.
            return flight.getEndElevation();
        }

        return super.getGlobalBottomElevation(component);
    }

    @Override
    public String getName()
    {
        String key = "RampEndRectangleRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString(key);
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        String pattern =
            AccessibilityPlugin.getInstance().getResources().getString(
                "RampEndRectangleRequirement.VIOLATION_DESCRIPTION");
        // The display name fills argument 0 of the localized pattern.
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    @Override
    protected Collection getInfoComponents(IComponent component)
    {
        Collection result = Collections.EMPTY_LIST;
        RampFlight flight = getRampFlight(component, false);
        if (flight != null) {
            // The slabs at the ramp's end are reported as info components of a violation.
            IComponent[] components = flight.getEndSlabs();
            result = Arrays.asList(components);
        }
        return result;
    }

}
