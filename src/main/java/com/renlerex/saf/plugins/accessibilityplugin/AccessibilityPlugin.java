/*
 * Plug-in singleton that caches an AccessibleArea per space and computes the projected area of a
 * component's openings over a height band. The cache is filled lazily by getAccessibleArea and
 * emptied whenever the product model handling plug-in reports the model opened, modified or
 * closed, so areas are rebuilt against the current model. getOpeningsArea is static and uses no
 * instance state, only two shared scratch points for bounds queries.
 */
package com.renlerex.saf.plugins.accessibilityplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedSet;

public class AccessibilityPlugin
    extends DefaultPlugIn
{
    /**
     * Maps a space to its AccessibleArea; one area is stored under every space it covers, so
     * several keys can share one value.
     */
    private HashMap accessibleAreas = new HashMap(101);

    private static AccessibilityPlugin instance = null;

    /**
     * The constructor registers the new object as the singleton, which is how getInstance obtains
     * the instance it creates.
     */
    private AccessibilityPlugin()
    {
        instance = this;
    }

    public static AccessibilityPlugin getInstance()
    {
        if (instance == null)
        {
            new AccessibilityPlugin();
        }
        return instance;
    }

    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.accessibilityplugin.res.AccessibilityPlugin", currentLocale);
    }

    public void exit()
        throws PlugInExitException
    {
    }

    public void update(PluginStateChangedEvent event)
    {
        // Only state events from the product model handling plug-in are handled; each of the three
        // model event types checked below drops every cached area so later lookups rebuild from
        // the current model.
        if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
        {
            ModelHandlingPluginStateEventTypes type =
                ((ModelHandlingPluginStateChangedEvent)event).getType();
            if (type.equals(ModelHandlingPluginStateEventTypes.MODEL_MODIFIED))
            {
                accessibleAreas.clear();
            }
            if (type.equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED))
            {
                accessibleAreas.clear();
            }
            if (type.equals(ModelHandlingPluginStateEventTypes.MODEL_OPENED))
            {
                accessibleAreas.clear();
            }
        }
    }

    /**
     * On a cache miss the area is built from the given space and then stored under each space the
     * area reports, so a later lookup of any of those spaces returns the same object without
     * rebuilding.
     */
    public AccessibleArea getAccessibleArea(SSpace space)
    {
        AccessibleArea area = (AccessibleArea)accessibleAreas.get(space);
        if (area == null)
        {
            area = new AccessibleArea(space);
            Collection spaces = area.getSpaces();
            Iterator iter = spaces.iterator();
            while (iter.hasNext())
            {
                Object currentSpace = iter.next();
                accessibleAreas.put(currentSpace, area);
            }
        }
        return area;
    }

    /**
     * Static scratch points filled by the bounds query and overwritten on each call; their only
     * use is inside the block that holds the LOWER lock.
     */
    private static final Point UPPER = new Point();
    private static final Point LOWER = new Point();

    /** 
     * Returns the total projected area of all openings intersecting the element's
     * given height range (min and max) in XY plane, with some tolerance (given parameter). 
     * 
     * @param component The component whose openings are collected.
     * @param bottomElevation The bottom of the height range.
     * @param topElevation The top of the height range.
     * @param tolerance The allowed shortfall of the intersection height.
     * @param includeFilled Whether filled openings are included.
     * @return The combined area of the matching openings.
     */
    public static Area getOpeningsArea(IComponent component, double bottomElevation,
        double topElevation, double tolerance, boolean includeFilled)
    {
        Area openingArea = new Area();
        // Get the openings
        SortedSet openings = ((Entity)component).getRelated(SVoids.class, false, SOpening.class);

        double requirementHeight = (topElevation - bottomElevation);
        // Iterate through openings
        Iterator iter = openings.iterator();
        while (iter.hasNext())
        {
            SOpening opening = (SOpening)iter.next();

            // With includeFilled false, an opening that has any fill relation is skipped.
            if (!includeFilled)
            {
                SortedSet fillsOpening = opening.getRelated(SFills.class, false);
                if (!fillsOpening.isEmpty())
                {
                    continue;
                }
            }

            double intersectionHeight;
            synchronized (LOWER)
            {
                ModelSearchTreePlugin.getInstance().getBounds(opening, LOWER, UPPER);
                // Overlap of the opening's vertical extent with the requested range; it is
                // negative when the two do not meet.
                intersectionHeight =
                    Math.min(topElevation, UPPER.z) - Math.max(bottomElevation, LOWER.z);
            }

            // An opening counts when its overlap falls short of the full range by less than the
            // tolerance. With range 0.0 to 2.1 and tolerance 0.05, an opening spanning -0.1 to 2.2
            // overlaps 2.1, shortfall 0, and is added; one spanning 0.9 to 2.0 overlaps 1.1,
            // shortfall 1.0, and is skipped.
            if (requirementHeight - intersectionHeight < tolerance)
            {
                // Area.add forms a union, so overlapping openings are not counted twice.
                openingArea.add(LayoutPlugin.getArea(opening));
            }
        }
        return openingArea;
    }
}
