/*
 * Groups adjacent building spaces into merged spaces wherever their boundaries meet without a wall
 * or column between them, then adds route graph vertices and edges for each group and for stacked
 * elevators. mergeSpaces first builds a MergeSpaceDescriptor per space holding its same-level
 * neighbours and the parts of its boundary not covered by nearby walls and columns. It then
 * compares each unhandled neighbour pair, measuring their shared uncovered length.
 * addMergedSpacesToGraph gives each group space vertices, door, opening, stair, ramp and corner
 * end points, merge vertices and end-to-end edges, and maps them to the spaces in the plugin's
 * graph component. addElevatorsToGraph links elevator spaces stacked above each other through the
 * ELEVATOR end points that getEndPoints adds.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RoutePoint;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceEdge;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceMergeVertex;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceVertex;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalEdge;
import com.renlerex.saf.plugins.routeplugin.graph.VerticalVertex;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.MetricRouteGenerator;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JFrame;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Holds only the plugin; every other member is a constant or static helper, so calls share no
 * state beyond what they pass as arguments.
 */
class SpaceUtils
{
    /**
     * Supplies the localized progress messages and the graph component in which space vertices and
     * end points are recorded.
     */
    private final RoutePlugin plugin;

    /** Tolerance for searching for nearby spaces. */
    private static final double SPACE_SEARCH_TOLERANCE = 500;
    /** Tolerance for searching for nearby walls. */
    private static final double WALL_SEARCH_TOLERANCE = 500;

    /**
     * Segment tolerance passed to the GeomUtils calls that find uncovered boundary segments and
     * project one space's segments onto another's.
     */
    private static final double SEGMENT_TOLERANCE = 5;
    /**
     * Minimum width a door or opening must have to become a route end point; a recorded width of 0
     * is treated as unknown and passes.
     */
    private static final double MIN_OPENING_WIDTH = 400;
    /**
     * Minimum height a door or opening must have to become a route end point; a recorded height of
     * 0 is treated as unknown and passes.
     */
    private static final double MIN_OPENING_HEIGHT = 1200;
    /**
     * Shared uncovered boundary length two spaces must exceed to be merged: (int)(400 * 0.75)
     * gives 300.
     */
    private static final double MIN_MERGE_GAB = (int)(MIN_OPENING_WIDTH * 0.75);

    /** Tolerance for Z coordinates when searching for vertical elements. */
    static final double VERTICAL_ELEMENT_SEARCH_TOLERANCE_Z = 600;
    /** Tolerance for X and Y coordinates when searching for vertical elements. */
    static final double VERTICAL_ELEMENT_SEARCH_TOLERANCE_XY = 500;
    
    /**
     * End points are kept only when their z lies less than 500 from the space level.
     */
    private static final double ROUTE_END_POINT_ELEVATION_TOLERANCE = 500;
    /**
     * Neighbour spaces count as the same level only when their bounding-box bottom lies less than
     * 200 from the space's bottom.
     */
    private static final double SPACE_ELEVATION_TOLERANCE = 200;

    
    SpaceUtils(RoutePlugin plugin)
    {
        this.plugin = plugin;
    }
    
    /**
     * Runs two phases under one progress dialog: descriptors for all spaces are built first
     * because the merge phase looks up each neighbour's descriptor by its space. Every neighbour
     * that the search returns is looked up in that map, so neighbours are expected to be among the
     * given spaces. The result holds one MergedSpace per group, including groups of a single
     * space.
     */
    public Collection<MergedSpace> mergeSpaces(Collection<SSpace> spaces)
    {
        String message = plugin.getResources().getString("RoutePlugin.MERGING_SPACES");
        JFrame frame = Application.getApplication().getFrame();
        TaskProgressMonitor monitor = new TaskProgressMonitor(frame, message, 3);
        monitor.setCurrentTask(0);
        
        HashMap<SSpace, MergeSpaceDescriptor> spaceDescriptors = 
            createMergeSpaceDescriptors(spaces, monitor);
        monitor.setCurrentTask(1);
        
        HashSet<MergedSpace> mergedSpaces = createMergedSpaces(spaces, spaceDescriptors, monitor);
        
        monitor.close();
        return mergedSpaces;
    }
    

    /**
     * Builds a descriptor for each space from two bounding-box searches in the model search tree.
     * spaceMin and spaceMax are reused: getBounds overwrites them for each space and their z
     * values are then replaced for each search window. tmpPoint is scratch space handed to
     * filterSpaces.
     */
    private HashMap<SSpace, MergeSpaceDescriptor> createMergeSpaceDescriptors(
        Collection<SSpace> spaces, TaskProgressMonitor monitor)
    {
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point spaceMin = new Point(), spaceMax = new Point(), tmpPoint = new Point();
        int progress = 0;
        int progressMax = spaces.size();
        HashMap<SSpace, MergeSpaceDescriptor> spaceDescriptors = 
            new HashMap<SSpace, MergeSpaceDescriptor>(spaces.size() * 2);
        for (SSpace space : spaces) {
            searchTree.getBounds(space, spaceMin, spaceMax);

            // Search nearby spaces.
            double level = spaceMin.z;
            // The bounding-box bottom is taken as the space level; the neighbour search covers 450
            // below to 1450 above it, so level 3000 searches z 2550 to 4450.
            spaceMin.z = level - 450;
            spaceMax.z = level + 1450;
            IComponent[] nearSpaces = searchTree.search(spaceMin, spaceMax, SSpace.class, 
                                                        SPACE_SEARCH_TOLERANCE, 0);
            // Drops the space itself, space groups and spaces whose level differs by 200 or more.
            nearSpaces = filterSpaces(space, level, nearSpaces, tmpPoint);
            
            // Search nearby walls, doors, openings... Stay 450 mm above the space level to avoid
            // openings from the floor in the search.
            spaceMin.z = level + 450;
            spaceMax.z = level + 1450;
            HashSet<IComponent> nearWallsColumns = new HashSet<IComponent>();
            HashSet<IComponent> nearDoorWindows = new HashSet<IComponent>();
            // Doors and windows are searched first so that getWallsFromFills can add their host
            // walls to the same set the wall and column search fills next; the HashSet keeps each
            // component once.
            searchTree.search(spaceMin, spaceMax, NEAR_DOOR_WINDOW_FILTER,
                              WALL_SEARCH_TOLERANCE, 0, nearDoorWindows);
            ConstructionUtils.getWallsFromFills(nearDoorWindows, nearWallsColumns);
            searchTree.search(spaceMin, spaceMax, NEAR_WALL_COLUMN_FILTER, WALL_SEARCH_TOLERANCE, 
                              0, nearWallsColumns);
            
            // The descriptor constructor computes the uncovered boundary segments right away, so
            // all geometry work for the space happens here.
            spaceDescriptors.put(space, 
                                 new MergeSpaceDescriptor(space, nearWallsColumns, nearSpaces));
            
            // We have now the near walls and openings for the space.
            ++progress;
            monitor.setProgress(progress, progressMax);
        }
        return spaceDescriptors;
    }

    /**
     * Accepts only walls and columns, the elements that cover a space boundary.
     */
    private static final EntityFilterInterface NEAR_WALL_COLUMN_FILTER = new EntityFilterInterface()
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public boolean accept(Entity entity)
        {
            return entity instanceof SWall || entity instanceof SColumn;
        }
    };
    
    /**
     * Accepts only doors and windows, used to reach their host walls.
     */
    private static final EntityFilterInterface NEAR_DOOR_WINDOW_FILTER = new EntityFilterInterface()
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public boolean accept(Entity entity)
        {
            return entity instanceof SDoor || entity instanceof SWindow;
        }
    };
    
    /**
     * Groups spaces like a union of sets: mergedSpaces maps each space to its current group and
     * resultSpaces holds the groups still alive. The handled flag makes each pair compared once,
     * from whichever space comes first in iteration. The shared list is reused for every pair
     * because getSharedSegments clears it before filling it.
     */
    private HashSet<MergedSpace> createMergedSpaces(Collection<SSpace> spaces, 
        HashMap<SSpace, MergeSpaceDescriptor> spaceDescriptors,
        TaskProgressMonitor monitor)
    {
        HashMap<SSpace, MergedSpace> mergedSpaces = 
            new HashMap<SSpace, MergedSpace>(spaces.size() * 2);
        HashSet<MergedSpace> resultSpaces = new HashSet<MergedSpace>(spaces.size() * 2);
        int progress = 0;
        int progressMax = spaces.size();
        
        ArrayList<Point[]> shared = new ArrayList<Point[]>();
        for (SSpace currentSpace : spaces) {
            MergeSpaceDescriptor current = spaceDescriptors.get(currentSpace);
            MergedSpace currentMerged = mergedSpaces.get(currentSpace);
            // Set before the neighbour loop so that when a neighbour later becomes the current
            // space, this space is skipped as already compared.
            current.handled = true;
            
            for (int i = 0; i < current.nearSpaces.length; ++i) {
                SSpace nearSpace = (SSpace)current.nearSpaces[i];
                MergeSpaceDescriptor near = spaceDescriptors.get(nearSpace);
                MergedSpace nearMerged = mergedSpaces.get(nearSpace);

                // If the near space is already handled, the spaces are already checked.
                if (!near.handled) {
                    // Fills shared with the overlapping uncovered pieces and returns their summed
                    // length.
                    double totalLength = getSharedSegments(current, near, shared);
                    // For example pieces of 200 and 150 sum to 350 and merge, while a single 250
                    // piece does not.
                    if (totalLength > MIN_MERGE_GAB) {
                        Point[][] polylines = getSharedPolylines(shared);
                        Area mergedArea = getMergedArea(shared);
                        
                        // Neither space is grouped yet, so a new group is created and both spaces
                        // are mapped to it.
                        if (currentMerged == null && nearMerged == null) {
                            currentMerged = new MergedSpace(currentSpace);
                            currentMerged.merge(currentSpace, nearSpace, mergedArea, polylines);
                            mergedSpaces.put(currentSpace, currentMerged);
                            mergedSpaces.put(nearSpace, currentMerged);
                            resultSpaces.add(currentMerged);
                        } else if (currentMerged == null) {
                            nearMerged.merge(nearSpace, currentSpace, mergedArea, polylines);
                            mergedSpaces.put(currentSpace, nearMerged);
                            
                            currentMerged = nearMerged;
                        } else if (nearMerged == null) {
                            currentMerged.merge(currentSpace, nearSpace, mergedArea, polylines);
                            mergedSpaces.put(nearSpace, currentMerged);
                        } else if (currentMerged != nearMerged) {
                            currentMerged.merge(currentSpace, nearSpace, nearMerged, mergedArea, 
                                                polylines);
                            Collection<SSpace> spacesInNear = nearMerged.getSpaces();
                            for (SSpace s : spacesInNear) {
                                mergedSpaces.put(s, currentMerged);
                            }
                            resultSpaces.remove(nearMerged);
                        } else if (currentMerged == nearMerged) {
                            currentMerged.merge(currentSpace, nearSpace, mergedArea, polylines);
                        }
                    }
                }
            }
            
            // A space that merged with nothing still gets its own single-space group.
            if (currentMerged == null) {
                currentMerged = new MergedSpace(current.space);
                mergedSpaces.put(currentSpace, currentMerged);
                resultSpaces.add(currentMerged);
            }
            
            ++progress;
            monitor.setProgress(progress, progressMax);
        }
        
        return resultSpaces;
    }
    
    /**
     * Makes a CORNER end point at every vertex of the space footprint and of its holes. Each
     * direction is the unit vector from the vertex toward the centroid, and z is set to the
     * space's bounding-box bottom. The points are gathered in a set before being returned as an
     * array.
     */
    private static RouteEndPoint[] getCornerPoints(SSpace space, Point3d centroid)
    {
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point spaceMin = new Point();
        searchTree.getBounds(space, spaceMin, null);
        double level = spaceMin.z;
        
        HashSet<RouteEndPoint> result = new HashSet<RouteEndPoint>();
        
        // Add the vertices of the outer polygon
        Point[] outer = LayoutPlugin.getFootprint(space);
        for (int i = 0; i < outer.length; ++i) {
            Vector3d direction = new Vector3d();
            direction.sub(centroid, outer[i]);
            direction.normalize();
            RouteEndPoint p = new RouteEndPoint(space, outer[i], direction, RouteEndPoint.CORNER);
            p.z = level;
            result.add(p);
        }
        
        Point[][] holes = LayoutPlugin.getFootprintHoles(space);
        for (int i = 0; i < holes.length; ++i) {
            for (int j = 0; j < holes[i].length; ++j) {
                Vector3d direction = new Vector3d(1, 0, 0);
                direction.sub(centroid, holes[i][j]);
                direction.normalize();
                RouteEndPoint p = new RouteEndPoint(space, holes[i][j], direction, RouteEndPoint.CORNER);
                p.z = level;
                result.add(p);
            }
        }
        
        return result.toArray(new RouteEndPoint[result.size()]);
    }
    
    /**
     * Returns the end points for a single, non-merged space.
     */
    private static RouteEndPoint[] getEndPoints(SSpace space, Point3d centroid)
    {
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point spaceMin = new Point();
        searchTree.getBounds(space, spaceMin, null);
        // The bounding-box bottom of the space is the level used to filter end points by
        // elevation.
        double level = spaceMin.z;
        
        // Get the openings and doors related to the space
        Collection<IComponent> endEntities = getRelatedOpenings(space, level);
        // Add stairs and ramps that are directly on the space
        endEntities.addAll(getIntersectingComponents(space, level));
        
        HashSet<RouteEndPoint> result = new HashSet<RouteEndPoint>();
        // Keeps only end points less than 500 from the space level.
        getEndPoints(endEntities, level, result);

        // If the space is an elevator, add a virtual door 250 mm beyond the centroid, on the
        // side away from the first door.
        if (RoutePlugin.getInstance().isElevator(space)) {
            Vector3d dir = new Vector3d(1, 0, 0);
            Vector3d offset = new Vector3d();
            // With no door end points, dir stays (1, 0, 0) and offset stays zero, so the elevator
            // point sits exactly on the centroid.
            if (!result.isEmpty()) {
                // The reference door is whichever point the set's iterator yields first.
                RouteEndPoint doorPoint = result.iterator().next();
                dir.set(doorPoint.getDirection());
                offset.sub(centroid, doorPoint);
                offset.normalize();
                offset.scale(250);
            }
            // Type ELEVATOR marks the virtual elevator door. addElevatorEdges finds the elevator's end
            // point by this type.
            RouteEndPoint p = new RouteEndPoint(space, dir, RouteEndPoint.ELEVATOR);
            p.set(centroid);
            p.add(offset);
            result.add(p);
        }
        
        return result.toArray(new RouteEndPoint[result.size()]);
    }
    
    /**
     * Shows a single-task progress dialog advancing one step per merged space.
     */
    void addMergedSpacesToGraph(Collection<MergedSpace> mergedSpaces, RouteGraph graph)
    {
        String message = plugin.getResources().getString("RoutePlugin.SEARCHING_ROUTES");
        JFrame frame = Application.getApplication().getFrame();
        TaskProgressMonitor monitor = new TaskProgressMonitor(frame, message, 1);
        int progress = 0;
        int progressMax = mergedSpaces.size();
        
        for (MergedSpace merged : mergedSpaces) {
            addMergedSpaceToGraph(merged, graph);
            
            ++progress;
            monitor.setProgress(progress, progressMax);
        }
        
        monitor.close();
    }
    
    
    /**
     * Builds the graph for one group in steps whose order matters: space vertices are mapped first
     * because the merge vertex step reads them back from the graph component. End points are
     * linked to their space vertex, connections get merge vertices, each end point is linked to
     * the farthest corner found in a local metric graph, and all end points are linked pairwise.
     * Finally every space in the group is mapped to the full end point array.
     */
    private void addMergedSpaceToGraph(MergedSpace merged, RouteGraph graph)
    {
        HashSet<RouteEndPoint> allEndPoints = new HashSet<RouteEndPoint>();
        HashSet<RouteEndPoint> allCornerPoints = new HashSet<RouteEndPoint>(allEndPoints);
        HashMap<SSpace, RouteEndPoint[]> endPointsMap = new HashMap<SSpace, RouteEndPoint[]>();
        GraphComponent graphComponent = plugin.getGraphComponent();
        SSpace[] spaces = merged.getSpaceArray();
        
        // For each space, add space vertex, get end points and add edges that connect the space
        // center to end points.
        for (SSpace space : spaces) {
            // Get the centroid and create a space vertex for it.
            Point centroid = new Point();
            Point[] fp = LayoutPlugin.getFootprint(space);
            // The centroid is computed in the footprint plane and its z is replaced by the group's
            // floor level.
            GeomUtils2D.polygonCentroid(fp, centroid);
            centroid.z = merged.getFloorLevel();
            SpaceVertex spaceVertex = new SpaceVertex(centroid, space);
            
            // The same centroid sets the elevator point position and each corner's direction.
            RouteEndPoint[] endPoints = getEndPoints(space, centroid);
            RouteEndPoint[] cornerPoints = getCornerPoints(space, centroid);
            allEndPoints.addAll(Arrays.asList(endPoints));
            allCornerPoints.addAll(Arrays.asList(cornerPoints));

            for (RouteEndPoint endPoint : endPoints) {
                graph.addEdge(new SpaceEdge(spaceVertex, endPoint));
            }

            endPointsMap.put(space, endPoints);
            graphComponent.mapSpaceVertex(space, spaceVertex);
        }
        
        // Add merge vertices with edges from each connected space vertex.
        for (MergedSpace.SpaceConnection connection : merged.getSpaceConnections()) {
            SpaceMergeVertex mergeVertex = new SpaceMergeVertex(connection);
            mergeVertex.z = merged.getFloorLevel();
            // These lookups return the vertices mapped in the first loop of this method.
            SpaceVertex spaceVertex1 = graphComponent.getSpaceVertex(connection.getSpace1());
            SpaceVertex spaceVertex2 = graphComponent.getSpaceVertex(connection.getSpace2());
            graph.addEdge(new SpaceEdge(spaceVertex1, mergeVertex));
            graph.addEdge(new SpaceEdge(spaceVertex2, mergeVertex));
        }
        
        // We create now the space local route graphs for all end points and corner points. In
        // addition to the junction end points, we add corner points at the end of the longest
        // paths.
        ArrayList<RouteEndPoint> tmp = new ArrayList<RouteEndPoint>();
        tmp.addAll(allEndPoints);
        tmp.addAll(allCornerPoints);
        
        ArrayList<RouteEndPoint> remoteCorners = new ArrayList<RouteEndPoint>();
        MetricRouteGenerator generator = new MetricRouteGenerator(0);
        // The local graph spans all end and corner points of the group, so paths can run across
        // merged spaces.
        RouteGraph spaceGraph = generator.createGraph(merged, 
                                                      tmp.toArray(new RouteEndPoint[tmp.size()]));
        // For each end point the longest path to any corner is taken, and that corner becomes an
        // extra end point linked directly to the start.
        for (RouteEndPoint start : allEndPoints) {
            RouteEdge[] path = spaceGraph.findLongestPathBetween(start, allCornerPoints);
            if (path != null && path.length > 0) {
                // The last edge should contain the routing corner endpoint as the source or the
                // target.
                RouteEdge lastEdge = path[path.length - 1];
                RouteEndPoint end = null;
                Object target = lastEdge.getTarget();
                Object source = lastEdge.getSource();
                // The corner may sit at either end of the last edge, so the target is checked
                // first and then the source.
                if (target instanceof RouteEndPoint && allCornerPoints.contains(target)) {
                    end = (RouteEndPoint)target;
                } else if (source instanceof RouteEndPoint && allCornerPoints.contains(source)) {
                    end = (RouteEndPoint)source;
                }
                
                if (end != null) {
                    graph.addEdge(new RouteGraphEdge(start, end, spaces));
                    Point3d[] lines = new Point3d[path.length * 2];
                    int j = 0;
                    for (int i = 0; i < path.length; ++i) {
                        lines[j++] = new Point3d(path[i].getSourcePoint());
                        lines[j++] = new Point3d(path[i].getTargetPoint());
                    }
                    // Reached corners are collected and only joined to the end points after the
                    // pairwise step below.
                    remoteCorners.add(end);
                }
            }
        }
            
        // The end points which can be directly connected to each other are connected.
        RouteEndPoint[] endPointArray = allEndPoints.toArray(new RouteEndPoint[allEndPoints.size()]);
        // Links every pair of end points once; n end points yield n(n-1)/2 edges, so 4 give 6.
        for (int i = 0; i < endPointArray.length; ++i) {
            for (int j = i + 1; j < endPointArray.length; ++j) {
                graph.addEdge(new RouteGraphEdge(endPointArray[i], endPointArray[j], spaces));
            }
        }
        
        // Added after the pairwise loop, so remote corners get no direct edges to each other but
        // are still mapped to the spaces.
        allEndPoints.addAll(remoteCorners);
        
        // Map again the end points to the spaces in the merged group.
        RouteEndPoint[] allEndPointArray = 
            allEndPoints.toArray(new RouteEndPoint[allEndPoints.size()]);
        // Every space in the group receives the same array, since routes may start at any end
        // point of the group.
        for (int i = 0; i < spaces.length; ++i) {
            SSpace space = spaces[i];
            graphComponent.mapEndPoints(space, allEndPointArray);
        }
    }
    
    
    /**
     * For each elevator space, searches for elevator spaces whose bounds fall 1000 to 2000 above
     * its top, so links are always made from the lower space. A pair is linked only when the upper
     * footprint covers more than half of the lower footprint's area.
     */
    public void addElevatorsToGraph(Set<SSpace> elevators, RouteGraph graph)
    {
        // Find the elevators that are on each other.
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        
        for (SSpace space1 : elevators) {
            // 50% of elevator's own area should intersect with the one on top to create connection
            Area spaceArea1 = LayoutPlugin.getArea(space1);
            double area = LayoutPlugin.getArea(spaceArea1);
            searchTree.getBounds(space1, lower, upper);
            // lower.z is set from upper.z before upper.z is raised; with a top at 3000 the window
            // spans z 4000 to 5000.
            lower.z = upper.z + 1000;
            upper.z += 2000;
            IComponent[] upperSpaces = searchTree.search(lower, upper, SSpace.class, 0, 0);
            for (int i = 0; i < upperSpaces.length; ++i) {
                SSpace space2 = (SSpace)upperSpaces[i];
                // The candidate must be another space and one of the given elevators.
                if (space1 != space2 && elevators.contains(space2)) {
                    Area intersection = LayoutPlugin.getAreaCopy(space2);
                    intersection.intersect(spaceArea1);
                    double intersectionArea = LayoutPlugin.getArea(intersection); 
                    // For example a lower area of 10 and an overlap of 6 links the pair, since 6 >
                    // 5.
                    if (intersectionArea > 0.5 * area) {
                        addElevatorEdges(space1, space2, graph);
                    }
                }
            }
        }
    }
    
    /**
     * Joins two stacked elevator spaces through the ELEVATOR end point of each; if several exist
     * the last one wins, and if either space has none nothing is added. A vertical vertex at their
     * midpoint gets a VerticalEdge to each point, and a RouteGraphEdge carrying a single RouteEdge
     * links the two points directly.
     */
    private void addElevatorEdges(SSpace space1, SSpace space2, RouteGraph graph)
    {
        IComponent[] spaces = new IComponent[] { space1, space2 };
        
        RouteEndPoint[] endPoints1 = RoutePlugin.getInstance().getEndPoints(space1);
        RouteEndPoint rep1 = null;
        for (int i = 0; i < endPoints1.length; ++i) {
            if (endPoints1[i].getType() == RouteEndPoint.ELEVATOR) {
                rep1 = endPoints1[i];
            }
        }
        
        RouteEndPoint[] endPoints2 = RoutePlugin.getInstance().getEndPoints(space2);
        RouteEndPoint rep2 = null;
        for (int i = 0; i < endPoints2.length; ++i) {
            if (endPoints2[i].getType() == RouteEndPoint.ELEVATOR) {
                rep2 = endPoints2[i];
            }
        }
        
        if (rep1 != null && rep2 != null) {
            Point center = new Point();
            // The vertical vertex sits halfway between the two elevator points.
            center.interpolate(rep1, rep2, 0.5);
            VerticalVertex verticalVertex = new VerticalVertex(center, space1);
            graph.addEdge(new VerticalEdge(verticalVertex, rep1));
            graph.addEdge(new VerticalEdge(verticalVertex, rep2));
            
            RouteEdge[] edges = { new RouteEdge(rep1, rep2, ELEVATOR_PRIORITY) };
            RouteGraphEdge routeGraphEdge = new RouteGraphEdge(rep1, rep2, edges, spaces);
            graph.addEdge(routeGraphEdge);
        }
    }
        
    /**
     * Keeps the neighbours that are not the space itself, not space groups, and whose bounding-box
     * bottom lies less than 200 from spaceLevel. For level 3000, a neighbour at 3150 is kept and
     * one at 3250 is dropped. tmpPoint is overwritten for each neighbour.
     */
    private IComponent[] filterSpaces(IComponent space, double spaceLevel, 
        IComponent[] spaces, Point tmpPoint)
    {
        // An empty array is returned as given.
        if (spaces.length == 0) {
            return spaces;
        }
        
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        ArrayList<IComponent> temp = new ArrayList<IComponent>(spaces.length);
        for (int i = 0; i < spaces.length; ++i) {
            if (spaces[i] != space && (!((SSpace)spaces[i]).isSpaceGroup())) {
                searchTree.getBounds(spaces[i], tmpPoint, null);
                if (Math.abs(tmpPoint.z - spaceLevel) < SPACE_ELEVATION_TOLERANCE) {
                    temp.add(spaces[i]);
                }
            }
        }
        
        // A new array is made only when something was dropped; otherwise the input array itself is
        // returned.
        if (spaces.length > temp.size()) {
            spaces = temp.toArray(new IComponent[temp.size()]);
        }
        
        return spaces;
    }
    
    /**
     * Asks the plugin for each component's end points, skips components that return null, and adds
     * only points whose z lies less than 500 from spaceLevel. With level 3000, a point at 3400 is
     * kept and one at 3500 is not.
     */
    static void getEndPoints(Collection<IComponent> endEntities, double spaceLevel, 
        Collection<RouteEndPoint> result)
    {
        for (IComponent component : endEntities) {
            RouteEndPoint[] points = RoutePlugin.getInstance().getEndPoints(component);
            if (points != null) {
                for (int i = 0; i < points.length; ++i) {
                    if (Math.abs(spaceLevel - points[i].z) < ROUTE_END_POINT_ELEVATION_TOLERANCE) {
                        result.add(points[i]);
                    }
                }
            }
        }
    }
    
    /**
     * Accepts a door at least 400 wide and 1200 high. A dimension of 0 becomes Double.MAX_VALUE
     * and passes, so a 0 by 2100 door is valid while a 350 by 2100 door is not.
     */
    private static boolean isValidDoor(SDoor door, double spaceElevation)
    {
        double w = door.width.getDoubleValue();
        double h = door.height.getDoubleValue();
        if (w == 0) {
            w = Double.MAX_VALUE;
        }
        if (h == 0) {
            h = Double.MAX_VALUE;
        }
        
        return w >= MIN_OPENING_WIDTH && h >= MIN_OPENING_HEIGHT;
    }
    
    /**
     * An opening with no fill, or filled by a door, passes the fill check; any other first fill
     * passes only when the plugin's isDoorObject accepts the opening. With a door fill, a width
     * below 400 or a height below 1200 is replaced by the door's value before the zero check. An
     * opening of width 0 with a 900 wide door therefore uses 900, and if both are 0 the width
     * passes as unknown.
     */
    private static boolean isValidOpening(SOpening opening, double spaceElevation)
    {
        // First check that the opening is not a door. If the opening is a door, we need to use the
        // door's width and height instead.
        SortedSet<SElement> fills = opening.getRelated(SFills.class, false, SElement.class);
        
        boolean fillOK = true;
        SDoor door = null;
        if (!fills.isEmpty()) {
            Object fill = fills.first();
            if (fill instanceof SDoor) {
                door = (SDoor)fill;
                fillOK = true;
            } else {
                fillOK = RoutePlugin.getInstance().isDoorObject(opening);
            }
        }

        double w, h;
        w = opening.width.getDoubleValue();
        if (door != null && w < MIN_OPENING_WIDTH) {
            w = door.width.getDoubleValue();
        }
        h = opening.height.getDoubleValue();
        if (door != null && h < MIN_OPENING_HEIGHT) {
            h = door.height.getDoubleValue();
        }
        
        if (w == 0) {
            w = Double.MAX_VALUE;
        }
        if (h == 0) {
            h = Double.MAX_VALUE;
        }
        
        return fillOK && w >= MIN_OPENING_WIDTH && h >= MIN_OPENING_HEIGHT;
    }
    
    /**
     * Collects the space's doors and openings and keeps those large enough to pass. Invalid doors
     * are dropped; valid doors that fill openings are replaced by those openings, which are then
     * validated with the door's size as fallback. The result mixes the valid openings with the
     * remaining standalone doors.
     */
    static Collection<IComponent> getRelatedOpenings(SSpace space, double spaceElevation)
    {
        HashSet<SOpening> openings = new HashSet<SOpening>();
        HashSet<SDoor> doors = new HashSet<SDoor>();
        ConstructionUtils.getSpaceDoorsWindowsOpenings(space, doors, null, openings);
        
        // Doors may be filled from openings. In this case, we need to find those related openings
        // and process them.
        Iterator<SDoor> iter = doors.iterator();
        while (iter.hasNext()) {
            SDoor door = iter.next();
            if (!isValidDoor(door, spaceElevation)) {
                iter.remove();
                continue;
            }
            // A door that fills an opening is represented by the opening, so the same passage is
            // not added twice.
            SortedSet<SOpening> set = door.getRelated(SFills.class, true, SOpening.class);
            if (!set.isEmpty()) {
                iter.remove();
                openings.addAll(set);
            }
        }
        
        Iterator<SOpening> openingIter = openings.iterator();
        while (openingIter.hasNext()) {
            SOpening opening = openingIter.next();
            if (!isValidOpening(opening, spaceElevation)) {
                openingIter.remove();
            }
        }
        
        HashSet<IComponent> result = new HashSet<IComponent>(openings);
        result.addAll(doors);
        return result;
    }
    
    /**
     * When the segment level is within 600 of the space level, adds a rectangle covering the
     * middle half of the segment, widened 500 to each side in plan. For (0,0) to (1000,0) the
     * rectangle spans x 250 to 750 and y -500 to 500. Returns the input area, which may be null,
     * when the level is out of range, and creates the area only when first needed.
     */
    private static Area addVerticalComponentArea(double spaceLevel, double segmentLevel, 
                                                 Point[] segment, Area result)
    {
        if (Math.abs(spaceLevel - segmentLevel) <= VERTICAL_ELEMENT_SEARCH_TOLERANCE_Z) {
            Point[] rect = new Point[] { new Point(segment[0]), new Point(segment[0]),
                                         new Point(segment[1]), new Point(segment[1]) };
            Vector3d dir = new Vector3d();
            dir.sub(segment[1], segment[0]);
            // z is cleared so the length and direction are horizontal.
            dir.z = 0;
            double segLength = dir.length();
            dir.normalize();
            
            Vector3d offset = new Vector3d();
            offset.scale(0.25 * segLength, dir);
            rect[0].add(offset);
            rect[1].add(offset);
            rect[2].sub(offset);
            rect[3].sub(offset);
            
            // Perpendicular to the segment in plan; rect[0] and rect[3] move to one side and
            // rect[1] and rect[2] to the other.
            offset.set(dir.y, -dir.x, 0);
            offset.scale(VERTICAL_ELEMENT_SEARCH_TOLERANCE_XY);
            rect[0].add(offset);
            rect[1].sub(offset);
            rect[2].sub(offset);
            rect[3].add(offset);
            
            if (result == null) {
                result = new Area();
            }
            result.add(LayoutPlugin.polygonToArea(rect));
        }

        return result;
    }
    
    /**
     * Returns the stairs and ramps that intersect the given space.
     * 
     * @param space  The space to search new intersecting components.
     * @param spaceLevel  The space level.
     * @return  The stairs and ramps that intersect the given space.
     */
    private static Collection<IComponent> getIntersectingComponents(SSpace space, double spaceLevel)
    {
        ModelSearchTreePlugin searchTree = ModelSearchTreePlugin.getInstance();
        // Finds elements around the space within 500 in plan and 600 in height.
        IComponent[] searchResult = searchTree.search(space, SElement.class, 
                                         VERTICAL_ELEMENT_SEARCH_TOLERANCE_XY,
                                         VERTICAL_ELEMENT_SEARCH_TOLERANCE_Z);
        
        if (searchResult.length > 0) {
            Area spaceArea = LayoutPlugin.getArea(space);
        
            ArrayList<IComponent> resultList = new ArrayList<IComponent>(searchResult.length);
            
            for (int i = 0; i < searchResult.length; ++i) {
                Area tmpArea = null;
                // For stairs and ramps, the begin and end segments of the first and last flights
                // mark where they meet floors; the area built from them is later intersected with
                // the space.
                if (RoutePlugin.getInstance().isStair(searchResult[i])) {
                    StairProperties stairProperties = RoutePlugin.getInstance().
                                                      getStairProperties(searchResult[i]);
                    if (stairProperties != null) {
                        StairFlight flight = stairProperties.getFirstFlight();
                        if (flight != null) {
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getBeginElevation(),
                                                               flight.getBeginSegment(), tmpArea);
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getEndElevation(),
                                                               flight.getEndSegment(), tmpArea);
                        }
                    }
                    if (stairProperties != null) {
                        StairFlight flight = stairProperties.getLastFlight();
                        if (flight != null) {
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getBeginElevation(),
                                                               flight.getBeginSegment(), tmpArea);
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getEndElevation(),
                                                               flight.getEndSegment(), tmpArea);
                        }
                    }
                } else if (RoutePlugin.getInstance().isRamp(searchResult[i])) {
                    RampProperties rampProperties = RoutePlugin.getInstance().
                                                    getRampProperties(searchResult[i]);
                    if (rampProperties != null) {
                        RampFlight flight = rampProperties.getFirstFlight();
                        if (flight != null) {
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getBeginElevation(),
                                                               flight.getBeginSegment(), tmpArea);
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getEndElevation(),
                                                               flight.getEndSegment(), tmpArea);
                        }
                    }
                    if (rampProperties != null) {
                        RampFlight flight = rampProperties.getLastFlight();
                        // The last flight is skipped when it is also the first, since its segments
                        // were already added.
                        if (flight != null && flight != rampProperties.getFirstFlight()) {
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getBeginElevation(),
                                                               flight.getBeginSegment(), tmpArea);
                            tmpArea = addVerticalComponentArea(spaceLevel, 
                                                               flight.getEndElevation(),
                                                               flight.getEndSegment(), tmpArea);
                        }
                    }
                }
                
                if (tmpArea != null) {
                    // Only elements whose landing rectangles overlap the space footprint are kept.
                    tmpArea.intersect(spaceArea);
                    if (!tmpArea.isEmpty()) {
                        SElement element = (SElement)searchResult[i];
                        // Elements that decompose from a parent are replaced by their parents, so
                        // the assembled stair or ramp is the component whose end points are later
                        // requested.
                        SortedSet<SElement> parents = element.getRelated(SDecomposes.class, false, 
                                                                         SElement.class);
                        if (!parents.isEmpty()) {
                            resultList.addAll(parents);
                        } else {
                            resultList.add(element);
                        }
                    }
                }
            }
            return resultList;
        } else {
            // No candidates gives an empty list without computing the space area.
            return Collections.emptyList();
        }
    }
    
    /**
     * 
     * @param space1
     * @param space2
     * @param result
     * @return  The total length of shared segments.
     */
    private static double getSharedSegments(MergeSpaceDescriptor space1, MergeSpaceDescriptor space2, 
        ArrayList<Point[]> result)
    {
        // result is shared scratch, so it is cleared before use.
        result.clear();
        double totalLength = 0;
        Point[][] segments1 = space1.notCoveredSegments;
        Point[][] segments2 = space2.notCoveredSegments;
        // Each uncovered segment of space1 is projected onto each uncovered segment of space2
        // within 500; the first projected piece is then intersected along space2's segment. Pieces
        // whose ends lie within 1.0 of each other are dropped as points, and the rest are stored
        // and summed, so kept pieces of 400 and 150 return 550.
        for (int i = 0; i < segments1.length; ++i) {
            for (int j = 0; j < segments2.length; ++j) {
                Point[][] dropped = 
                    GeomUtils.dropPolylineOnSegment(segments1[i], segments2[j][0], segments2[j][1],
                                                    WALL_SEARCH_TOLERANCE,
                                                    SEGMENT_TOLERANCE);
                if (dropped != null && dropped.length > 0) {
                    Point[][] intersection1d = 
                        GeomUtils.boolean1d(dropped[0][0], dropped[0][1], segments2[j][0], 
                                            segments2[j][1], 'i');
                    if (intersection1d != null && 
                        !intersection1d[0][0].epsilonEquals(intersection1d[0][1], 1.0)) {
                        result.add(new Point[] { intersection1d[0][0], intersection1d[0][1] });
                        totalLength += intersection1d[0][0].distance(intersection1d[0][1]);
                    }
                }
            }
        }
        return totalLength;
    }
    
    /**
     * Chains the shared segments into polylines. No segments gives an empty array and one segment
     * is returned unchanged. Otherwise the segments become edges of a temporary graph, and each
     * edge not yet visited starts a polyline that is extended from both of its ends.
     */
    private static Point[][] getSharedPolylines(ArrayList<Point[]> segments)
    {
        if (segments.isEmpty()) {
            return new Point[0][];
        }
        if (segments.size() == 1) {
            return new Point[][] { segments.get(0) };
        }
        
        // Create another route graph for the polyline chain.
        RouteGraph graph = new RouteGraph();
        for (Point[] segment : segments) {
            Point s0 = segment[0], s1 = segment[1];
            // Coordinates are rounded to whole units and z set to 0 so that ends such as 1000.4
            // and 999.6 both become 1000.
            RoutePoint p0 = new RoutePoint(Math.round(s0.x), Math.round(s0.y), 0);
            RoutePoint p1 = new RoutePoint(Math.round(s1.x), Math.round(s1.y), 0);
            RouteEdge edge = new RouteEdge(p0, p1, 1);
            graph.addEdge(edge);
        }
        
        ArrayList<Point[]> polylines = new ArrayList<Point[]>();
        HashSet<RouteEdge> visited = new HashSet<RouteEdge>();
        for (Iterator<?> iter = graph.edgeSet().iterator(); iter.hasNext(); ) {
            RouteEdge edge = (RouteEdge)iter.next();
            if (!visited.contains(edge)) {
                visited.add(edge);
                LinkedList<Point> polyline = new LinkedList<Point>();
                RoutePoint p0 = edge.getSourcePoint();
                RoutePoint p1 = edge.getTargetPoint();
                polyline.add(new Point(p0));
                polyline.add(new Point(p1));
                
                // Extends the polyline first from the source end and then from the target end,
                // consuming edges as it goes.
                iterateGraph(graph, visited, p0, polyline);
                iterateGraph(graph, visited, p1, polyline);
                
                polylines.add(polyline.toArray(new Point[polyline.size()]));
            }
        }
        
        return polylines.toArray(new Point[polylines.size()][]);
    }
    
    /**
     * Walks from p along one unvisited edge at a time until p has none left, marking each edge
     * visited. At a branch only one edge is followed; the others later start their own polylines.
     * The break restarts the edge scan from the newly reached point.
     */
    private static void iterateGraph(RouteGraph graph, HashSet<RouteEdge> visited, RoutePoint p,
        LinkedList<Point> polyline)
    {
        boolean added = true;
        while (added) {
            added = false;
            for (Iterator<?> iter = graph.edgesOf(p).iterator(); iter.hasNext(); ) {
                RouteEdge e = (RouteEdge)iter.next();
                if (!visited.contains(e)) {
                    visited.add(e);
                    RoutePoint next = (RoutePoint)e.oppositeVertex(p);
                    // Walking from the head adds at the front, otherwise at the back; [A,B]
                    // extended from A over edge A-C gives [C,A,B], and C then stays the head.
                    if (p.epsilonEquals(polyline.getFirst(), 10.0)) {
                        polyline.addFirst(new Point(next));
                    } else {
                        polyline.addLast(new Point(next));
                    }
                    p = next;
                    added = true;
                    break;
                }
            }
        }
    }
    
    /**
     * Unites a rectangle around each shared segment, built by getSegmentRectangle with 500 and 0
     * as its size arguments, into one area. The four box points are reused, which works because
     * each box is converted to an Area before the next call overwrites it.
     */
    private static Area getMergedArea(ArrayList<Point[]> sharedSegments)
    {
        Area mergeArea = new Area();
        Point[] segmentBox = new Point[] { new Point(), new Point(), new Point(), new Point() };
        
        for (Point[] segment : sharedSegments) {
            GeomUtils2D.getSegmentRectangle(segment[0], segment[1], WALL_SEARCH_TOLERANCE, 
                                            0, segmentBox);

            Area segmentArea = LayoutPlugin.polygonToArea(segmentBox);
            mergeArea.add(segmentArea);
        }
        
        return mergeArea;
    }
    
    /**
     * Third argument of the single RouteEdge that directly links two stacked elevator end points.
     */
    private static final int ELEVATOR_PRIORITY = 1;
    
    /**
     * Per-space data for merging: the same-level neighbours, the boundary pieces not covered by
     * walls or columns, and the handled flag that createMergedSpaces sets.
     */
    private static final class MergeSpaceDescriptor
    {
        private final SSpace space;
        private final IComponent[] nearSpaces;
        /**
         * Only these uncovered boundary pieces can be shared with a neighbour, so their overlap
         * decides whether two spaces merge.
         */
        private final Point[][] notCoveredSegments;
        private boolean handled = false;
        
        private MergeSpaceDescriptor(SSpace space, Collection<IComponent> nearComponents, 
                                     IComponent[] nearSpaces)
        {
            this.space = space;
            this.nearSpaces = nearSpaces;
            
            // With no nearby walls or columns, the footprint is checked against an empty set of
            // covering segments instead.
            if (!nearComponents.isEmpty()) {
                notCoveredSegments = 
                    GeomUtils.findSegmentsNotCoveredByComponents(space, nearComponents, 
                                                                 WALL_SEARCH_TOLERANCE,
                                                                 SEGMENT_TOLERANCE);
            } else {
                Point[] fp = LayoutPlugin.getFootprint(space);
                notCoveredSegments = GeomUtils.findSegmentsNotCoveredBySegments(fp, new Point[0][0], 
                                                                                WALL_SEARCH_TOLERANCE,
                                                                                SEGMENT_TOLERANCE);
            }
        }
    }
}
