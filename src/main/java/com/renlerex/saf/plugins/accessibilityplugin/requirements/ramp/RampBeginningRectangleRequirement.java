/*
 * Builds the rectangular enforcement region at the start of a ramp. Every override fetches the
 * ramp's first flight through getRampFlight(component, true). When that flight exists, it supplies
 * the begin segment, width, direction, elevation and slabs. When it is null, the methods fall back
 * to an empty area, no baselines, the inherited bottom elevation or an empty list. The footprint,
 * the baseline and the bottom elevation all derive from the same begin segment, so they describe
 * one region. The name and the violation text come from the plugin's resource bundle.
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
 * Rectangular enforcement region at the beginning of the ramp, to define the inside of/below the
 * ramp.
 *
 */
public class RampBeginningRectangleRequirement
    extends RampRectangleRequirement
{

    /**
     * Generated serial version UID for this serializable class.
     */
    private static final long serialVersionUID = -9066572186137174662L;

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent component)
    {
        ImmutableArea result = ImmutableArea.EMPTY_AREA;
        // Null when the component has no ramp properties; the region then has no footprint.
        RampFlight flight = getRampFlight(component, true);
        if (flight != null) {
            Point[] segment = flight.getBeginSegment();
            double depth = getDepth();
            double width = flight.getBeginWidth();
            Vector3d dir = flight.getBeginDir();
            // Hands the two segment end points, the flight's begin width, the configured depth, an
            // offset of 0 and the begin direction to the inherited rectangle builder.
            Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, 0, dir);
            result = new ImmutableArea(LayoutPlugin.polygonToArea(fp));
        }
        return result;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent component)
    {
        RampFlight flight = getRampFlight(component, true);
        if (flight != null) {
            Point[] segment = flight.getBeginSegment();

            Point[] returnSegment = getBaselineWithDirection(segment, flight.getBeginDir());
            return new Point[][] {returnSegment};
        }

        // Returns an empty array rather than null, so callers can loop over the result without a
        // null check.
        return new Point[0][];
    }

    @Override
    public double getGlobalBottomElevation(IComponent component)
    {
        RampFlight flight = getRampFlight(component, true);
        if (flight != null) {
            // The region's bottom sits at the elevation where the first flight begins.
            return flight.getBeginElevation();
        }

        return super.getGlobalBottomElevation(component);
    }

    @Override
    public String getName()
    {
        String key = "RampBeginningRectangleRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString(key);
    }

    @Override
    protected String createViolationDescription(IComponent component)
    {
        String pattern =
            AccessibilityPlugin.getInstance().getResources().getString(
                "RampBeginningRectangleRequirement.VIOLATION_DESCRIPTION");
        // The component's display name is passed as argument 0 of the localized pattern.
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    @Override
    protected Collection getInfoComponents(IComponent component)
    {
        Collection result = Collections.EMPTY_LIST;
        RampFlight flight = getRampFlight(component, true);
        if (flight != null) {
            // These slabs become the info components of any violation, through
            // createRequirementViolation in the base class.
            IComponent[] components = flight.getBeginSlabs();
            result = Arrays.asList(components);
        }
        return result;
    }

}
