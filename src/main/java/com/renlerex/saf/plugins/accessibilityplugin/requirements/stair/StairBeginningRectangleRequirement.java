/*
 * Defines the free rectangle required at the beginning of a stair's first flight. Each query gets
 * that flight through getStairFlight with first set to true, which reads RoutePlugin's stair
 * properties. When the stair has no properties, the queries fall back to an empty area, no
 * baselines, the inherited elevation or no info components. The footprint lies on the flight's
 * begin segment and points along its begin direction. The begin slabs are attached to each
 * violation through createRequirementViolation.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.stair;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Vector3d;

/**
 * accessibility requirement which specifies an area to be free around the beginning of a stair
 * flight
 * 
 */
public class StairBeginningRectangleRequirement extends StairRectangleRequirement
{
    private static final long serialVersionUID = -1794901527542626586L;

    @Override
    public ImmutableArea getRequirementFootPrint(IComponent stairComponent)
    {
        ImmutableArea result = ImmutableArea.EMPTY_AREA;
        StairFlight flight = getStairFlight(stairComponent, true);
        if (flight != null) {
            Point[] segment = flight.getBeginSegment();
            double depth = getDepth();
            // The rectangle is at least as wide as the flight's begin width reduced by 400
            double width = Math.max(getWidth(), flight.getBeginWidth() - 400.0);
            Vector3d dir = flight.getBeginDir();
            Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, 0, dir);
            // LayoutPlugin turns the rectangle's corner points into an area, which is wrapped so
            // callers receive an ImmutableArea.
            result = new ImmutableArea(LayoutPlugin.polygonToArea(fp));
        }
        return result;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent stairComponent)
    {
        StairFlight flight = getStairFlight(stairComponent, true);
        if (flight != null) {
            Point[] segment = flight.getBeginSegment();
            // The one baseline is the begin segment paired with the begin direction, returned as a
            // one-element array.
            Point[] returnSegment = getBaselineWithDirection(segment, flight.getBeginDir());
            return new Point[][] { returnSegment };
        } else {
            return new Point[0][];
        }
    }

    @Override
    public double getGlobalBottomElevation(IComponent stairComponent)
    {
        final StairFlight flight = getStairFlight(stairComponent, true);

        // The bottom of the check is the flight's begin elevation. A stair without properties uses
        // the inherited elevation.
        return (flight != null) ? flight.getBeginElevation() :
                super.getGlobalBottomElevation(stairComponent);
    }

    @Override
    public String getName()
    {
        final String key = "StairBeginningRectangleRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString(key);
    }

    @Override
    protected String createViolationDescription(final IComponent component)
    {
        final String pattern =
            AccessibilityPlugin.getInstance().getResources()
                .getString("StairBeginningRectangleRequirement.VIOLATION_DESCRIPTION");
        // The pattern's {0} placeholder receives the stair component's display name.
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    @Override
    protected Collection getInfoComponents(IComponent element)
    {
        Collection result = Collections.EMPTY_LIST;
        StairFlight flight = getStairFlight(element, true);
        if (flight != null) {
            IComponent[] components = flight.getBeginSlabs();
            // Arrays.asList gives a fixed-size list view of the slab array, and the empty default
            // is the immutable Collections.EMPTY_LIST.
            result = Arrays.asList(components);
        }
        return result;
    }
}
