/*
 * Gathers several spaces into one unit for the route graph, with the connections between pairs of
 * spaces and their combined area. It starts from a single space, whose lowest bound sets a fixed
 * floor level. The area stays null until the first merge, which seeds it from space1 and then adds
 * the other parts to it. Until then getArea falls back to the area of the one space held. Both
 * merge forms record one connection for each polyline passed in.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Several spaces merged into one for use in the route graph.
 */
public final class MergedSpace
{

    /**
     * A set, so merging a space that is already held adds nothing twice.
     */
    private final HashSet<SSpace>                   spaces           = new HashSet<SSpace>();
    private final ArrayList<SpaceConnection>        spaceConnections = new ArrayList<SpaceConnection>();
    /**
     * Null until the first merge; while null, the set holds exactly the constructor's space.
     */
    private       Area                              area             = null;
    /**
     * Taken from the first space only; later merges never change it.
     */
    private final double        floorLevel;

    MergedSpace(SSpace space)
    {
        spaces.add(space);
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point spaceMin = new Point();
        // Only the minimum corner is needed, so null is passed for the maximum.
        searchTree.getBounds(space, spaceMin, null);
        floorLevel = spaceMin.z;
    }

    // Merges another, already merged space into this one
    void merge(SSpace space1, SSpace space2, MergedSpace merged, Area mergeArea, Point[][] mergePolylines)
    {
        // On the first merge the combined area starts from space1's area through getAreaCopy, and
        // later adds grow it.
        if (area == null)
        {
            area = LayoutPlugin.getAreaCopy(space1);
        }
        // Takes over the other unit's spaces and connections; the other object itself is left
        // unchanged.
        spaces.addAll(merged.spaces);
        spaceConnections.addAll(merged.spaceConnections);
        // If the other unit was never merged, getArea gives the area of its single space.
        area.add(merged.getArea());
        area.add(mergeArea);
        spaces.add(space1);
        spaces.add(space2);
        for (int i = 0; i < mergePolylines.length; i++)
        {
            // One connection per polyline; an empty polyline array adds none.
            spaceConnections.add(new SpaceConnection(space1, space2, mergePolylines[i]));
        }
    }

    void merge(SSpace space1, SSpace space2, Area mergeArea, Point[][] mergePolylines)
    {
        if (area == null)
        {
            // Example: a unit built from A, merged with B, gets A's area, then B's area, then
            // mergeArea.
            area = LayoutPlugin.getAreaCopy(space1);
        }

        // Add the area of the second space unless it is already included
        if (!spaces.contains(space2))
        {
            area.add(LayoutPlugin.getArea(space2));
        }
        area.add(mergeArea);
        spaces.add(space1);
        spaces.add(space2);
        for (int i = 0; i < mergePolylines.length; i++)
        {
            spaceConnections.add(new SpaceConnection(space1, space2, mergePolylines[i]));
        }
    }

    public Collection<SSpace> getSpaces()
    {
        // Returns the live set, so changes made by callers change this unit.
        return spaces;
    }

    public SSpace[] getSpaceArray()
    {
        return spaces.toArray(new SSpace[spaces.size()]);
    }

    public Area getArea()
    {
        if (area == null)
        {
            // Only the constructor's space is in the set at this point, so iterator().next() picks
            // that space.
            return LayoutPlugin.getArea((IComponent) spaces.iterator().next());
        }
        return area;
    }

    public double getFloorLevel()
    {
        return floorLevel;
    }
    
    /**
     * Returns the space connections for this merged space.
     */
    public Collection<SpaceConnection> getSpaceConnections()
    {
        // Returns the live list, which later merges keep extending.
        return spaceConnections;
    }
    
    /**
     * The constructor is private, so only MergedSpace creates these; the two spaces and the
     * polyline are fixed once set.
     */
    public static class SpaceConnection
    {
        
        private final SSpace space1;
        private final SSpace space2;
        private final Point[] polyline;
        
        private SpaceConnection(SSpace space1, SSpace space2, Point[] polyline)
        {
            this.space1 = space1;
            this.space2 = space2;
            this.polyline = polyline;
        }

        /**
         * Returns the polyline for this space connection.
         */
        public Point[] getPolyline() {
            return polyline;
        }

        /**
         * Returns one of the two spaces this connection connects.
         */
        public SSpace getSpace1() {
            return space1;
        }

        /**
         * Returns one of the two spaces this connection connects.
         */
        public SSpace getSpace2() {
            return space2;
        }
        
    }
    
}
