/*
 * Defines the free rectangle required at the end of a stair's last flight. Each query gets that
 * flight through getStairFlight with first set to false, which reads RoutePlugin's stair
 * properties. When the stair has no properties, the queries return an empty area, no baselines,
 * the inherited elevation or no info components. The footprint lies on the end segment and points
 * along the end direction. The end slabs are attached to violations.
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
 * accessibility requirement which specifies an area to be free around the end of a stair flight
 * 
 */
public class StairEndRectangleRequirement extends StairRectangleRequirement
{
    private static final long serialVersionUID = -4740207893475565181L;


    @Override
    public ImmutableArea getRequirementFootPrint(IComponent stairComponent)
    {
        ImmutableArea result = ImmutableArea.EMPTY_AREA;
        // false selects the last flight, so a stair with several flights is checked only at the
        // end of its last one.
        StairFlight flight = getStairFlight(stairComponent, false);
        if (flight != null) {
            Point[] segment = flight.getEndSegment();
            double depth = getDepth();
            // For example, a configured width of 900 and an end width of 1500 give max(900, 1100)
            // = 1100. The rectangle therefore follows the flight only once its end width is more
            // than 400 greater than the configured width.
            double width = Math.max(getWidth(), flight.getEndWidth() - 400.0);
            Vector3d dir = flight.getEndDir();
            Point[] fp = getRectangleFootprint(segment[0], segment[1], width, depth, 0, dir);
            // The corner points become an area through LayoutPlugin, wrapped as an ImmutableArea.
            result = new ImmutableArea(LayoutPlugin.polygonToArea(fp));
        }
        return result;
    }

    @Override
    public Point[][] getMeasurementBaselines(IComponent stairComponent)
    {
        StairFlight flight = getStairFlight(stairComponent, false);
        if (flight != null) {
            Point[] segment = flight.getEndSegment();
            Vector3d dir = flight.getEndDir();
            // The single baseline pairs the end segment with the end direction.
            return new Point[][] { getBaselineWithDirection(segment, dir) };
        } else {
            return new Point[0][];
        }
    }

    @Override
    public double getGlobalBottomElevation(IComponent stairComponent)
    {
        final StairFlight flight = getStairFlight(stairComponent, false);

        // The bottom of the check is the end elevation, with the inherited value used when the
        // stair has no properties.
        return (flight != null) ? flight.getEndElevation() :
                super.getGlobalBottomElevation(stairComponent);
    }

    @Override
    public String getName()
    {
        final String key = "StairEndRectangleRequirement.NAME";
        return AccessibilityPlugin.getInstance().getResources().getString(key);
    }

    @Override
    protected String createViolationDescription(final IComponent component)
    {
        final String pattern =
            AccessibilityPlugin.getInstance().getResources()
                .getString("StairEndRectangleRequirement.VIOLATION_DESCRIPTION");
        // The display name of the stair component fills the pattern's {0} placeholder.
        return MessageFormat.format(pattern, component.getDisplayName());
    }

    @Override
    protected Collection getInfoComponents(IComponent element)
    {
        Collection result = Collections.EMPTY_LIST;
        StairFlight flight = getStairFlight(element, false);
        if (flight != null) {
            // The end slabs become a fixed-size list view, and the empty default is the immutable
            // Collections.EMPTY_LIST.
            IComponent[] components = flight.getEndSlabs();
            result = Arrays.asList(components);
        }
        return result;
    }
}
