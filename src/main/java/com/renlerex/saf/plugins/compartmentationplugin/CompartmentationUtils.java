/*
 * Builds and updates compartment objects on building storeys from the 2D footprints of bounding
 * walls and columns, and finds the walls that surround spaces or the outside of a building.
 * Compartment generation runs from the bounding elements to their footprints (getComponentAreas),
 * unions those footprints and turns the contours of the union into outlines with holes
 * (getComparmentProfiles), then picks the elements that actually border each outline
 * (getBoundingWalls) and writes profile, bounds and storey onto a compartment
 * (setCompartmentProperties). A TaskProgressMonitor is passed through these steps, and each step
 * starts a new task on it. Surrounding-wall detection searches the model search tree for near
 * walls, curtain walls and columns, builds a band along an outline and keeps the elements that
 * cover that band, preferring those with the largest share of their own bottom area inside it. The
 * constants are in millimetres and square millimetres.
 */
package com.renlerex.saf.plugins.compartmentationplugin;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCompartment;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

/**
 * Utility methods for different compartmentation plugins. Provides methods to generate compartments
 * based on the provided bounding elements.
 */
class CompartmentationUtils
{

    /**
     * Passed to LayoutPlugin.resizeArea in getExternalWalls, first positive on each space before
     * the union and then negative on the union, so neighbouring spaces whose grown outlines meet
     * merge into one outline.
     */
    private static final double EXTERNAL_WALL_TOLERANCE = 1000.0;

    /**
     * 25,000,000 mm², that is 25 m²; passed as the area limit to LayoutPlugin.removeHoles when the
     * building outline is built in getExternalWalls.
     */
    private static final double MIN_COURT_YARD_AREA_MM2 = 25.0 * 1000.0 * 1000.0;

    /**
     * Used for building footprint Areas, resizing compartment contours, the band along space
     * outlines and, plus 10, the search distance in getNearComponents.
     */
    private static final double BOUNDING_TOLERANCE = 200.0; // length unit = mm

    /**
     * 800 × 800 = 640,000 mm²; in getCompartmentAreas, a contour must be strictly larger than this
     * both before and after resizing.
     */
    private static final double MIN_COMPARMENT_AREA_MM2 = 800.0 * 800.0; // area unit = mm^2

    /**
     * Share of the storey height that a candidate's vertical extent must overlap in
     * getStoreyBoundings when the candidate is not directly contained in that storey.
     */
    private static final double MIN_WALL_STOREY_RATIO = 0.5;

    /**
     * Rewrites a compartment from scratch: its layout cache and derived area, volume, perimeter
     * and profile values are cleared, profile and holes are set from area, all previous SBoundedBy
     * relations are replaced by boundings, and the compartment is linked to the storey. A null
     * area or outer leaves the profile empty. The storey link is made only when boundings is
     * non-empty; a null storey falls back to the storey most of the boundings belong to.
     */
    private void setCompartmentProperties(SCompartment compartment, SBuildingStorey storey,
            SElement[] boundings, CompartmentArea area)
    {
        // The cache goes first so nothing derived from the old profile survives the profile
        // change.
        LayoutPlugin.clearCache(compartment);

        compartment.area.removeValue();
        compartment.volume.removeValue();
        compartment.perimeter.removeValue();
        compartment.profile.removeValue();
        compartment.profileHoles.removeValue();

        if (area != null && area.outer != null) {

            compartment.profile.setValue(area.outer);

            if (area.holes != null && !area.holes.isEmpty()) {

                compartment.profileHoles.setValue(area.holes);
            }
        }

        // All old relations are removed before the new ones are added, so the compartment ends up
        // bounded by exactly the given elements even when they are a subset of the old ones.
        SortedSet oldBounds = compartment.getRelated(SBoundedBy.class, true);
        compartment.unrelate(SBoundedBy.class, oldBounds, true);

        if (boundings != null && boundings.length > 0) {
            for (int i = 0; i < boundings.length; i++) {

                compartment.relate(SBoundedBy.class, boundings[i]);
            }

            if (storey == null) {

                storey = getStorey(boundings);
            }
            if (storey != null) {

                storey.relate(SContains.class, compartment);
            }
        }
    }

    /**
     * Majority vote: each item votes once for the first storey among its containing storeys, and
     * the storey with most votes wins. For example, three walls on storey A and one on storey B
     * give A. Items without a storey are ignored, and null is returned when none has one. On a tie
     * the storey the HashMap iterates first wins, because only a strictly larger count replaces
     * the current choice.
     */
    private SBuildingStorey getStorey(Item[] items)
    {
        HashMap map = new HashMap();

        for (int i = 0; i < items.length; i++) {

            Set storeys = items[i].getRelated(SContains.class, false, SBuildingStorey.class);

            if (storeys != null && !storeys.isEmpty()) {

                Object key = storeys.iterator().next();

                // Int is a mutable holder, so the count is raised in place without putting the
                // entry again.
                Int count = (Int) map.get(key);

                if (count == null) {

                    count = new Int();

                    map.put(key, count);
                }

                ++count.n;
            }
        }

        SBuildingStorey storey = null;
        // Starting at -1 lets the first storey with a single vote be chosen.
        int maxCount = -1;

        Set keys = map.keySet();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {

            SBuildingStorey key = (SBuildingStorey) iter.next();
            Int count = (Int) map.get(key);

            if (count != null && count.n > maxCount) {

                maxCount = count.n;
                storey = key;
            }
        }

        return storey;
    }

    /**
     * Adds the instances of clazz from the current selection to result; model is only checked for
     * null and does not limit which selected objects are added.
     */
    void getSelected(Model model, Class clazz, Set result)
    {
        if (model != null) {

            Set selection = SelectionPlugin.getInstance().getSelection();

            Iterator iter = selection.iterator();

            while (iter.hasNext()) {

                Object entity = iter.next();

                if (clazz.isInstance(entity)) {

                    result.add(entity);
                }
            }
        }
    }

    /**
     * Adds each entity of clazz that the model enumerates; a null model leaves result unchanged.
     */
    void getAll(Model model, Class clazz, Collection result)
    {
        if (model != null) {

            Enumeration enu = model.getEntities(clazz);

            while (enu.hasMoreElements()) {

                Object entity = enu.nextElement();

                if (clazz.isInstance(entity)) {

                    result.add(entity);
                }
            }
        }
    }

    /**
     * Each element of spaces must be an SSpace. Walls, curtain walls and columns found around any
     * of them with BOUNDING_TOLERANCE go into one Set, so an element shared by neighbouring spaces
     * appears once.
     */
    void getSurroundingWalls(Collection spaces, Set result)
    {
        Iterator iter = spaces.iterator();

        while (iter.hasNext()) {

            SSpace space = (SSpace) iter.next();

            getSurroundingComponents(space, BOUNDING_TOLERANCE, result);
        }
    }

    /**
     * Keeps the candidates that belong to the storey: entities of clazz directly contained in it
     * are always kept, others only when their bounding box covers at least half of the storey
     * height. The storey spans from its bottom elevation to the next storey's bottom, or 3000
     * above its own bottom for the last storey. For example, a storey from 0 to 3000 and a wall
     * from 1500 to 6000 overlap from 1500 to 3000, a ratio of 0.5, so the wall is kept. With a
     * span of 100 or less only contained entities are kept, and no division by the height takes
     * place. Candidates must be SEntity instances.
     */
    private void getStoreyBoundings(SBuildingStorey storey, SBuildingStorey nextStorey, Class clazz,
            Collection candidates, Collection result)
    {

        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        // min and max are filled by getBounds for each candidate in turn, so one pair serves the
        // whole loop.
        Point min = new Point();
        Point max = new Point();

        double stoMin = storey.bottomElevation.getDoubleValue();
        double stoMax =
                (nextStorey != null) ? nextStorey.bottomElevation.getDoubleValue() : stoMin + 3000.0;
        double stoHeight = Math.abs(stoMax - stoMin);

        SortedSet related = storey.getRelated(SContains.class, true, clazz);

        Iterator iter = candidates.iterator();

        while (iter.hasNext()) {

            SEntity bounding = (SEntity) iter.next();

            if (related.contains(bounding)) {

                result.add(bounding);

            } else if (stoHeight > 100.0) {

                mst.getBounds(bounding, min, max);

                // Clamping both ends to the storey span makes top - bottom the overlap; a negative
                // value means no overlap and fails the ratio check.
                double bottom = Math.max(min.z, stoMin);
                double top = Math.min(max.z, stoMax);

                if ((top - bottom) / stoHeight >= MIN_WALL_STOREY_RATIO) {

                    result.add(bounding);
                }
            }
        }
    }

    /**
     * Generate new compartments by adding the provided bounding elements to the compartments of
     * each storey.
     * 
     * @param model the target {@link Model}
     * @param boundings the components bounding the newly generated compartments
     * @param compartmentClazz the type of compartment to generate
     * @param doHoles when true the compartments profile holes are also calculated
     * @param message the progress bar text
     * @return the generated compartments.
     */
    SCompartment[] addCompartmentWalls(Model model, Set boundings, Class compartmentClazz,
            boolean doHoles, String message)
    {
        // A null model gives an empty array and no progress dialog.
        if (model == null) {
            return new SCompartment[0];
        }

        SBuildingStorey[] stories = model.findAll(SBuildingStorey.class);

        ArrayList newCompartments = new ArrayList();

        if (stories != null && stories.length > 0) {

            // Three tasks per storey match the three tasks that updateCompartments starts for each
            // storey it processes.
            TaskProgressMonitor monitor =
                    new TaskProgressMonitor(Application.getApplication().getFrame(), message,
                            stories.length * 3);

            // The sort lets stories[i + 1] act as the upper limit of stories[i] in
            // getStoreyBoundings.
            Arrays.sort(stories, SBuildingStorey.STOREY_COMPARATOR);

            // One set is reused and cleared for every storey, and only the walls and columns of
            // that storey reach it.
            HashSet tmpBoundings = new HashSet(boundings.size() * 2);

            for (int i = 0; i < stories.length; i++) {
                // Realigns the monitor with this storey's first task, because storeys without
                // boundings skip updateCompartments and its three tasks.
                monitor.setCurrentTask(i * 3);

                SBuildingStorey next = 
                        (i + 1 < stories.length) ? stories[i + 1] : null;


                tmpBoundings.clear();

                getStoreyBoundings(stories[i], next, SWall.class, boundings, tmpBoundings);
                getStoreyBoundings(stories[i], next, SColumn.class, boundings, tmpBoundings);

                if (!tmpBoundings.isEmpty()) {

                    // Passing the storey's existing compartments merges their bounding elements
                    // with the new ones and lets updateCompartments drop new compartments equal to
                    // an existing one.
                    Set existingCompartments =
                            stories[i].getRelated(SContains.class, true, compartmentClazz);

                    // also include the gross area compartments of the storey
                    if (compartmentClazz != SGrossAreaCompartment.class) {

                        existingCompartments.addAll(stories[i].getRelated(SContains.class, true,
                                SGrossAreaCompartment.class));
                    }

                    newCompartments.addAll(updateCompartments(compartmentClazz, model, stories[i],
                            existingCompartments, tmpBoundings, null, doHoles, monitor));
                }
            }

            monitor.close();

        } else if (!boundings.isEmpty()) {

            // Without storeys, all boundings of any element type are processed in one pass with no
            // existing compartments and no storey, and setCompartmentProperties then derives each
            // compartment's storey from its boundings.
            TaskProgressMonitor monitor =
                    new TaskProgressMonitor(Application.getApplication().getFrame(), message, 3);

            newCompartments.addAll(updateCompartments(compartmentClazz, model, null, null,
                    boundings, null, doHoles, monitor));

            monitor.close();
        }

        return (SCompartment[]) newCompartments
                .toArray(new SCompartment[newCompartments.size()]);
    }

    /**
     * Turns the footprint of each bounding into an Area built with BOUNDING_TOLERANCE and returns
     * them in the iteration order of boundings; when sumArea is given, each footprint is also
     * unioned into it. The monitor must not be null, since this step starts a new task on it.
     */
    ComponentArea[] getComponentAreas(Collection boundings, Area sumArea, TaskProgressMonitor monitor)
    {
        monitor.moveToNextTask();

        ComponentArea[] componentAreas = new ComponentArea[boundings.size()];
        int index = 0;

        Iterator iter = boundings.iterator();
        while (iter.hasNext()) {

            SElement bounding = (SElement) iter.next();

            Point[] fp = LayoutPlugin.getFootprint(bounding);
            Area area = LayoutPlugin.polygonToArea(fp, BOUNDING_TOLERANCE);

            componentAreas[index] = new ComponentArea(bounding, area);

            if (sumArea != null) {

                sumArea.add(area);
            }

            monitor.setProgress(index, boundings.size());

            index++;
        }

        return componentAreas;
    }

    /**
     * Splits the unioned footprints into the two contour lists of LayoutPlugin.areaToPolygons and
     * turns them into CompartmentArea objects. Gross-area compartments use the first list resized
     * by -BOUNDING_TOLERANCE. Other classes use the second list resized by +BOUNDING_TOLERANCE,
     * and when doHoles is set the first list, resized by -BOUNDING_TOLERANCE, supplies hole
     * candidates. Every outline is returned in list order, with the candidates that contains()
     * accepts subtracted as holes.
     */
    CompartmentArea[] getComparmentProfiles(Area wallsArea, Class compartmentClazz, boolean doHoles,
            TaskProgressMonitor monitor)
    {
        monitor.moveToNextTask();

        ArrayList resultList = new ArrayList();

        ArrayList compartmentAreas;
        ArrayList compartmentHoleAreas;

        if (compartmentClazz == SGrossAreaCompartment.class) {

            ArrayList polygons = new ArrayList();
            LayoutPlugin.areaToPolygons(wallsArea, polygons, null);

            compartmentAreas = getCompartmentAreas(polygons, -BOUNDING_TOLERANCE, monitor);
            // Gross-area outlines are their own hole candidates, so an outline lying mostly inside
            // another becomes its hole; the identity check below stops an outline from becoming
            // its own hole.
            compartmentHoleAreas = compartmentAreas;

        } else {

            ArrayList polygons = new ArrayList();
            ArrayList holes = new ArrayList();

            LayoutPlugin.areaToPolygons(wallsArea, holes, polygons);

            compartmentAreas = getCompartmentAreas(polygons, BOUNDING_TOLERANCE, monitor);

            // Hole candidates are computed without the monitor and report no progress.
            compartmentHoleAreas = (doHoles)
                    ? getCompartmentAreas(holes, -BOUNDING_TOLERANCE, null)
                    : compartmentAreas;
        }

        for (int i = 0; i < compartmentAreas.size(); i++) {

            CompartmentArea current = (CompartmentArea) compartmentAreas.get(i);

            if (doHoles) {

                for (int j = 0; j < compartmentHoleAreas.size(); j++) {
                    if (compartmentHoleAreas.get(j) != current) {

                        CompartmentArea other = (CompartmentArea) compartmentHoleAreas.get(j);

                        if (current.contains(other)) {

                            // Each subtraction shrinks current.area, so later contains() checks
                            // for the same compartment measure against the already reduced area.
                            current.addHole(other);
                        }
                    }
                }
            }

            resultList.add(current);
        }

        return (CompartmentArea[]) resultList.toArray(new CompartmentArea[resultList
                .size()]);
    }

    /**
     * Keeps polygons larger than MIN_COMPARMENT_AREA_MM2, resizes each by resize, and keeps every
     * resulting piece that is still larger than the limit; one resized polygon can yield several
     * pieces. For example, a 1000 by 1000 polygon (1,000,000 mm²) passes the first check, but a
     * 600 by 600 piece left after resizing (360,000 mm²) is dropped. monitor may be null.
     */
    private ArrayList getCompartmentAreas(ArrayList polygons, double resize,
            TaskProgressMonitor monitor)
    {
        ArrayList resultList = new ArrayList();

        // tmp is reused for each polygon and cleared after use, so pieces of one polygon never
        // carry over into the next.
        ArrayList tmp = new ArrayList();

        for (int i = 0; i < polygons.size(); i++) {

            Point[] polygon = (Point[]) polygons.get(i);

            if (GeomUtils2D.polygonArea(polygon) > MIN_COMPARMENT_AREA_MM2) {

                Area polygonArea = LayoutPlugin.polygonToArea(polygon, resize);

                LayoutPlugin.areaToPolygons(polygonArea, tmp, null);

                for (int j = 0; j < tmp.size(); j++) {

                    Point[] areaPolygon = (Point[]) tmp.get(j);

                    if (GeomUtils2D.polygonArea(areaPolygon) > MIN_COMPARMENT_AREA_MM2) {

                        resultList.add(new CompartmentArea(areaPolygon));
                    }
                }

                tmp.clear();
            }

            if (monitor != null) {

                monitor.setProgress(i, polygons.size());
            }
        }

        return resultList;
    }

    /**
     * Update compartment by adding the provided new bounding elements and do compartment
     * re-calculation. If the result consists of multiple areas, the first area is applied to the
     * existing compartment and new compartment objects are created for the other areas.
     */
    void addWallsToCompartment(Model model, SCompartment compartment, Collection boundingsToAdd,
            TaskProgressMonitor monitor)
    {

        Class compartmentClazz = compartment.getClass();

        // The storey is read before any relation changes; the first containing storey is used, or
        // null when there is none.
        SortedSet storeys =
                compartment.getRelated(SContains.class, false, SBuildingStorey.class);
        SBuildingStorey storey = storeys.isEmpty() ? null : (SBuildingStorey) storeys.first();

        SortedSet boundings = compartment.getRelated(SBoundedBy.class, true);
        // The added elements join the current ones in this set, which then drives the
        // recalculation and becomes the compartment's new bounding list.
        boundings.addAll(boundingsToAdd);

        // Only the newly added elements are flagged as fire walls; the flags of current boundings
        // are left as they are.
        if (compartment instanceof SFireCompartment) {

            Iterator iter = boundingsToAdd.iterator();
            while (iter.hasNext()) {

                SFireCompartment.setFireWall((SElement) iter.next(), true);
            }
        }

        Area wallsArea = new Area();

        // Only the union in wallsArea is used, so each compartment built below gets the full
        // bounding list rather than only the elements touching its outline.
        getComponentAreas(boundings, wallsArea, monitor);

        // Holes are always computed here, whatever doHoles value the compartment was first
        // generated with.
        CompartmentArea[] compartmentAreas =
                getComparmentProfiles(wallsArea, compartmentClazz, true, monitor);
        SElement[] boundingElements =
                (SElement[]) boundings.toArray(new SElement[boundings.size()]);

        for (int i = 0; i < compartmentAreas.length; i++) {
            if (i == 0) {

                setCompartmentProperties(compartment, storey, boundingElements, compartmentAreas[i]);

            } else {
                // Extra outlines become new compartments of the same concrete class; they are
                // created in the model but not returned.
                SCompartment newCompartment = (SCompartment) 
                        model.create(compartmentClazz);
                setCompartmentProperties(newCompartment, storey, boundingElements, compartmentAreas[i]);
            }
        }

        // With no outline left, the compartment keeps its boundings and storey but loses its
        // profile.
        if (compartmentAreas.length == 0) {

            setCompartmentProperties(compartment, storey, boundingElements, null);
        }
    }

    /**
     * Update compartment by removing the provided bounding elements and do compartment
     * re-calculation. If the result consists of multiple areas, the first area is applied to the
     * existing compartment and new compartment objects are created for the other areas.
     */
    void removeWallsFromCompartment(Model model, SCompartment compartment,
            Collection boundignsToRemove, TaskProgressMonitor monitor)
    {

        Class compartmentClazz = compartment.getClass();

        SortedSet storeys =
                compartment.getRelated(SContains.class, false, SBuildingStorey.class);
        SBuildingStorey storey = storeys.isEmpty() ? null : (SBuildingStorey) storeys.first();

        // Relations are removed before the fire-wall check below, so an element that bounded only
        // this fire compartment is seen as bounding none.
        compartment.unrelate(SBoundedBy.class, boundignsToRemove, true);

        SortedSet boundings = compartment.getRelated(SBoundedBy.class, true);

        if (compartment instanceof SFireCompartment) {

            Iterator iter = boundignsToRemove.iterator();
            while (iter.hasNext()) {

                SElement bounding = (SElement) iter.next();

                // An element that still bounds another fire compartment keeps its fire-wall flag.
                if (bounding.getRelated(SBoundedBy.class, false, SFireCompartment.class).isEmpty()) {

                    SFireCompartment.setFireWall(bounding, false);
                }
            }
        }

        Area wallsArea = new Area();

        getComponentAreas(boundings, wallsArea, monitor);

        CompartmentArea[] compartmentAreas =
                getComparmentProfiles(wallsArea, compartmentClazz, true, monitor);
        SElement[] boundingElements =
                (SElement[]) boundings.toArray(new SElement[boundings.size()]);

        for (int i = 0; i < compartmentAreas.length; i++) {
            if (i == 0) {

                setCompartmentProperties(compartment, storey, boundingElements, compartmentAreas[i]);

            } else {
                SCompartment newCompartment = (SCompartment) 
                        model.create(compartmentClazz);
                setCompartmentProperties(newCompartment, storey, boundingElements, compartmentAreas[i]);
            }
        }

        if (compartmentAreas.length == 0) {
            setCompartmentProperties(compartment, storey, boundingElements, null);
        }
    }

    /**
     * Gathers the bounding elements of the existing compartments plus boundingsToAdd minus
     * boundingsToRemove, computes every outline from their union, and creates one new compartment
     * per outline with only the elements that border it. A new compartment that compares equal to
     * an existing one under SCompartment's comparator is deleted again, so the returned collection
     * holds only compartments that differ from the existing ones, which are left in place. The
     * monitor advances three tasks: footprints, profiles and compartment creation.
     */
    Collection updateCompartments(Class compartmentClazz, Model model, SBuildingStorey storey,
            Collection existingCompartments, Set boundingsToAdd, Set boundingsToRemove,
            boolean doHoles, TaskProgressMonitor monitor)
    {

        HashSet boundings = new HashSet();

        if (existingCompartments != null) {

            Iterator iter = existingCompartments.iterator();

            while (iter.hasNext()) {

                SCompartment compartment = (SCompartment) iter.next();

                // A HashSet merges elements shared by several compartments, so each footprint is
                // built once.
                boundings.addAll(compartment.getRelated(SBoundedBy.class, true));
            }
        }
        if (boundingsToAdd != null) {
            boundings.addAll(boundingsToAdd);
        }
        if (boundingsToRemove != null) {
            // Removal after addition means an element listed in both sets is dropped.
            boundings.removeAll(boundingsToRemove);
        }

        Area wallsArea = new Area();

        ComponentArea[] componentAreas = getComponentAreas(boundings, wallsArea, monitor);
        CompartmentArea[] compartmentAreas =
                getComparmentProfiles(wallsArea, compartmentClazz, doHoles, monitor);

        monitor.moveToNextTask();

        ArrayList newCompartments = new ArrayList();

        for (int i = 0; i < compartmentAreas.length; i++) {

            SElement[] boundingElements =
                    getBoundingWalls(compartmentClazz, componentAreas, compartmentAreas[i].area);

            // Fire-wall flags go only to elements from boundingsToAdd, not to those taken over
            // from existing compartments.
            setWallProperties(compartmentClazz, boundingsToAdd, boundingElements);

            SCompartment newCompartment = (SCompartment) 
                    model.create(compartmentClazz);
            setCompartmentProperties(newCompartment, storey, boundingElements, compartmentAreas[i]);

            newCompartments.add(newCompartment);

            monitor.setProgress(i, compartmentAreas.length);
        }

        if (existingCompartments != null) {

            Comparator comparator = SCompartment.getCompartmentComparator();

            Iterator iter1 = newCompartments.iterator();

            while (iter1.hasNext()) {

                SCompartment newCompartment = (SCompartment) iter1.next();

                Iterator iter2 = existingCompartments.iterator();

                while (iter2.hasNext()) {

                    SCompartment oldCompartment = (SCompartment) iter2.next();

                    if (comparator.compare(newCompartment, oldCompartment) == 0) {

                        // Removing through iter1 keeps the outer loop valid, and break ends the
                        // inner search once the duplicate has been deleted.
                        iter1.remove();
                        newCompartment.delete();
                        break;
                    }
                }
            }
        }

        return newCompartments;
    }

    /**
     * Chooses the elements that border compartmentArea. Each footprint is intersected with the
     * outline; for gross-area compartments the part outside it is measured, for other classes the
     * part inside. An element is a candidate only when that part exceeds minimalArea and is also
     * smaller than its whole footprint by more than minimalArea, which skips elements that barely
     * touch the outline or lie wholly on one side. Candidates are taken in descending priority,
     * part area over bottom area, and each one is accepted when it does not overlap the elements
     * already accepted or adds more than minimalArea of new area.
     */
    private SElement[] getBoundingWalls(Class compartmentClazz, ComponentArea[] componentAreas,
            Area compartmentArea)
    {

        Area inside = new Area();

        // 20400 mm² in the internal area unit, the same as tolerance × tolerance × 0.51 in
        // getSurroundingComponents for the 200 mm tolerance (40,000 × 0.51 = 20,400).
        double minimalArea = AreaUnitType.SQUARE_MILLIMETER
                .getInternalValue(20400.0);

        ArrayList interSections = new ArrayList();

        for (int i = 0; i < componentAreas.length; i++) {

            SElement element = (SElement) componentAreas[i].component;

            // inside is reused for every element, hence the reset before each intersection.
            inside.reset();
            inside.add(componentAreas[i].area);
            inside.intersect(compartmentArea);

            if (!inside.isEmpty()) {

                Area area = new Area();

                if (compartmentClazz == SGrossAreaCompartment.class) {

                    area.add(componentAreas[i].area);
                    area.subtract(inside);

                } else {

                    area.add(inside);
                }

                double areaValue = LayoutPlugin.getArea(area);

                if (areaValue > minimalArea
                        && areaValue < componentAreas[i].areaValue - minimalArea) {

                    double bottomArea = getBottomArea(componentAreas[i].component);
                    double priority = (bottomArea <= 0.0) ? 0.0 : (areaValue / bottomArea);

                    interSections.add(new ComponentIntersectionArea(element, area, areaValue, priority));
                }
            }
        }

        ArrayList boudings = new ArrayList();

        Collections.sort(interSections);

        Area allIntersectionsArea = new Area();

        Iterator iter = interSections.iterator();

        while (iter.hasNext()) {

            ComponentIntersectionArea intersection = (ComponentIntersectionArea) iter
                    .next();

            Area area = new Area(intersection.intersectionArea);
            area.intersect(allIntersectionsArea);

            if (area.isEmpty()) {

                allIntersectionsArea.add(intersection.intersectionArea);
                boudings.add(intersection.component);

            } else {

                double duplicateArea = LayoutPlugin.getArea(area);

                // For example, with minimalArea at 20400, a candidate of 100,000 that overlaps
                // accepted elements by 90,000 adds only 10,000 and is rejected.
                if (intersection.area - duplicateArea > minimalArea) {

                    allIntersectionsArea.add(intersection.intersectionArea);
                    boudings.add(intersection.component);
                }
            }
        }

        return (SElement[]) boudings.toArray(new SElement[boudings.size()]);
    }

    /**
     * Flags as fire walls only those boundings also found in allRelevantBoundings, and only when
     * the class is exactly SFireCompartment, not a subclass of it.
     */
    private void setWallProperties(Class compartmentClazz, Set allRelevantBoundings,
            SElement[] boundings)
    {

        if (compartmentClazz == SFireCompartment.class) {

            for (int i = 0; i < boundings.length; i++) {

                if (allRelevantBoundings.contains(boundings[i])) {

                    SFireCompartment.setFireWall(boundings[i], true);
                }
            }
        }
    }

    /**
     * Searches the model search tree for clazz elements around the bounding box of the component,
     * with its vertical range trimmed. A component less than 1000 tall gets a window from 200 to
     * 1700 above its bottom, so a flat space at 0 searches 200 to 1700. A taller one loses 200 at
     * both ends, so 0 to 3000 becomes 200 to 2800. Both windows leave out the bottom 200 of the
     * component's range.
     */
    private void getNearComponents(IComponent component, Class clazz, double tolerance,
            Collection result)
    {

        ModelSearchTreePlugin treePlugin = ModelSearchTreePlugin.getInstance();
        Point min = new Point();
        Point max = new Point();

        treePlugin.getBounds(component, min, max);

        if (max.z - min.z < 1000.0) {

            min.z += 200.0;
            max.z = min.z + 1500.0;

        } else {

            min.z += 200.0;
            max.z -= 200.0;
        }

        // The search distance is tolerance plus 10, which is 210 for BOUNDING_TOLERANCE.
        IComponent[] components =
                ModelSearchTreePlugin.getInstance().search(min, max, clazz, tolerance + 10.0, 0.0);

        for (int i = 0; i < components.length; i++) {

            // Only hits from an architecture model are kept.
            Model m = ((Entity) components[i]).getModel();

            // Hits whose model is not an SModel are dropped as well.
            if (m instanceof SModel) {
                if (BuildingIndustryDomains.ARCHITECTURE.equals(((SModel) m)
                        .getDomain())) {

                    result.add(components[i]);
                }
            }
        }
    }

    /**
     * Returns the bottom area of a wall or column and 0.0 for any other element, such as a curtain
     * wall, which gives that element priority 0 in the sorts.
     */
    private double getBottomArea(IComponent element)
    {
        double area = 0.0;

        if (element instanceof SWall) {

            area = ((SWall) element).bottomArea.getDoubleValue();

        } else if (element instanceof SColumn) {

            area = ((SColumn) element).bottomArea.getDoubleValue();
        }

        return area;
    }

    /**
     * Collects all non-group spaces of the model, assigns them to each storey with
     * getStoreyBoundings, and adds the external walls found per storey to result, reporting
     * progress on the application status bar. storeys is sorted in place, so the caller's list
     * order changes. A space that covers half the height of two storeys is processed with both,
     * and the HashSet merges walls found twice.
     */
    void getExternalWalls(Model model, ArrayList<SBuildingStorey> storeys, 
            HashSet result)
    {
        ArrayList allSpaces = new ArrayList();

        Enumeration enu = model.getEntities(SSpace.class);

        while (enu.hasMoreElements()) {

            SSpace space = (SSpace) enu.nextElement();

            if (!space.isSpaceGroup()) {

                allSpaces.add(space);
            }
        }

        ArrayList storeySpaces = new ArrayList();

        String progressName = CompartmentationPlugin.getInstance()
                .getString("CompartmentationUtils.CalculatingExternalWalls"); 

        PerspectiveStatus status = Application.getApplication().getStatus();

        status.startProgress(progressName, storeys.size());

        Collections.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);

        for (int i = 0; i < storeys.size(); i++) {

            status.updateProgress(progressName, i);

            SBuildingStorey storey = storeys.get(i);

            SBuildingStorey next = (i + 1 < storeys.size()) ? storeys.get(i + 1) : null;

            storeySpaces.clear();

            getStoreyBoundings(storey, next, SSpace.class, allSpaces, storeySpaces);

            getExternalWalls(storeySpaces, result);
        }

        status.endProgress(progressName);
    }

    /**
     * Builds one outline from the given spaces and keeps the walls and columns along its outside.
     * Each non-group space loses the footprints of its near walls and columns and is grown by
     * EXTERNAL_WALL_TOLERANCE, and all grown spaces are unioned. The union goes through
     * removeHoles with MIN_COURT_YARD_AREA_MM2 and is shrunk by the same tolerance. The near
     * elements of all spaces are the candidates for getSurroundingComponents with outside false,
     * so only band parts outside the building outline count.
     */
    void getExternalWalls(Collection spaces, HashSet result)
    {

        ArrayList nearComponents = new ArrayList();
        ArrayList<Area> spaceAreas = new ArrayList<Area>(spaces.size());

        Iterator iter = spaces.iterator();
        while (iter.hasNext()) {

            SSpace space = (SSpace) iter.next();

            if (!space.isSpaceGroup()) {

                Area areaCopy = LayoutPlugin.getAreaCopy(space);

                ArrayList near = new ArrayList();

                getNearComponents(space, SWall.class, BOUNDING_TOLERANCE, near);
                getNearComponents(space, SColumn.class, BOUNDING_TOLERANCE, near);

                ArrayList<Area> nearAreas = new ArrayList<Area>(near.size());
                Iterator nearIter = near.iterator();
                while (nearIter.hasNext()) {

                    IComponent nearComp = (IComponent) nearIter.next();
                    ImmutableArea nearArea = LayoutPlugin.getArea(nearComp);
                    nearAreas.add(nearArea);
                }

                Area nearArea = new Area();
                LayoutPlugin.areaUnion(nearArea, nearAreas);
                // Cutting out the near elements' footprints leaves the space without the walls and
                // columns around it before it is grown.
                areaCopy.subtract(nearArea);

                nearComponents.addAll(near);

                LayoutPlugin.resizeArea(areaCopy, EXTERNAL_WALL_TOLERANCE);

                spaceAreas.add(areaCopy);
            }
        }

        Area area = new Area();

        LayoutPlugin.areaUnion(area, spaceAreas);

        if (!area.isEmpty()) {

            LayoutPlugin.removeHoles(area, MIN_COURT_YARD_AREA_MM2);

            LayoutPlugin.resizeArea(area, -EXTERNAL_WALL_TOLERANCE);

            getSurroundingComponents(area, nearComponents, false, BOUNDING_TOLERANCE, result);
        }
    }

    /**
     * Gathers walls, curtain walls and columns near the space and returns early when there are
     * none. Gross-area spaces, and groups that contain other groups, use the band part inside
     * their outline instead of outside it.
     */
    private void getSurroundingComponents(SSpace space, double tolerance, Set result)
    {

        ArrayList nearComponents = new ArrayList();

        getNearComponents(space, SWall.class, tolerance, nearComponents);
        getNearComponents(space, SCurtainWall.class, tolerance, nearComponents);
        getNearComponents(space, SColumn.class, tolerance, nearComponents);

        if (nearComponents.isEmpty()) {

            return;
        }

        Area spaceArea = LayoutPlugin.getArea(space);

        boolean outside = isGrossAreaSpace(space);

        getSurroundingComponents(spaceArea, nearComponents, outside, tolerance, result);
    }

    /**
     * Both contour kinds go into one list, so the band follows outer outlines and hole edges
     * alike. The edges of each contour become a band built with tolerance; the bands are unioned
     * and cut to the part outside spaceArea, or inside when outside is true. Each candidate's
     * footprint is intersected with that band; parts of at least minimalArea are sorted by
     * descending priority and accepted greedily, in the same way as in getBoundingWalls.
     */
    private void getSurroundingComponents(Area spaceArea, Collection nearComponents,
            boolean outside, double tolerance, Set result)
    {

        ArrayList polygons = new ArrayList();

        LayoutPlugin.areaToPolygons(spaceArea, polygons, polygons);

        ArrayList<Area> segmentAreas = new ArrayList<Area>(polygons.size());

        for (Iterator iter = polygons.iterator(); iter.hasNext();) {

            Point[] polygon = (Point[]) iter.next();

            Area segmentArea = LayoutPlugin.polygonSegmentsToArea(polygon, tolerance);
            segmentAreas.add(segmentArea);
        }

        Area spaceSegmentsArea = new Area();

        LayoutPlugin.areaUnion(spaceSegmentsArea, segmentAreas);

        // Keep only the segment parts outside the space, or inside it for gross area spaces.

        if (outside) {

            spaceSegmentsArea.intersect(spaceArea);

        } else {

            spaceSegmentsArea.subtract(spaceArea);
        }

        ArrayList intersectingWalls = new ArrayList();

        // Bounding boxes are compared first as a cheap test before the costlier Area intersection.
        Rectangle2D spaceRec = spaceSegmentsArea.getBounds2D();

        // For BOUNDING_TOLERANCE this is 200 × 200 × 0.51 = 20400 mm².
        double minimalArea = AreaUnitType.SQUARE_MILLIMETER
                .getInternalValue(tolerance * tolerance * 0.51);

        Iterator iter1 = nearComponents.iterator();

        while (iter1.hasNext()) {

            IComponent component = (IComponent) iter1.next();

            Area wallArea = LayoutPlugin.getAreaCopy(component);
            Rectangle2D wallRec = wallArea.getBounds2D();

            if (spaceRec.intersects(wallRec)) {

                wallArea.intersect(spaceSegmentsArea);

                if (!wallArea.isEmpty()) {

                    double area = LayoutPlugin.getArea(wallArea);

                    if (area >= minimalArea) {

                        double wholeArea = getBottomArea(component);

                        // A zero or negative bottom area gives priority 0, which sorts that element last.
                        double priority = (wholeArea <= 0.0) ? 0.0 : (area / wholeArea);

                        intersectingWalls.add(new ComponentIntersectionArea(component, wallArea, area,
                                priority));
                    }
                }
            }
        }

        Collections.sort(intersectingWalls);

        Area allIntersectionsArea = new Area();

        Iterator iter2 = intersectingWalls.iterator();

        while (iter2.hasNext()) {

            ComponentIntersectionArea intersection = (ComponentIntersectionArea) iter2
                    .next();

            Area area = new Area(intersection.intersectionArea);
            area.intersect(allIntersectionsArea);

            if (area.isEmpty()) {

                allIntersectionsArea.add(intersection.intersectionArea);

                result.add(intersection.component);

            } else {

                double duplicateArea = LayoutPlugin.getArea(area);

                // A candidate overlapping accepted elements is still kept when the area it adds
                // beyond them exceeds minimalArea.
                if (intersection.area - duplicateArea > minimalArea) {

                    allIntersectionsArea.add(intersection.intersectionArea);

                    result.add(intersection.component);
                }
            }
        }
    }

    /**
     * True for a space typed GROSS_AREA, or for a space group that groups at least one other space
     * group; plain spaces and groups of plain spaces give false.
     */
    private boolean isGrossAreaSpace(SSpace space)
    {
        if (space.spaceGroupType.getValue() == SpaceGroupTypes.GROSS_AREA) {

            return true;

        } else if (space.isSpaceGroup()) {

            SortedSet groupedSpaces = space.getRelated(Groups.class, true, SSpace.class);

            Iterator iter = groupedSpaces.iterator();

            while (iter.hasNext()) {

                SSpace groupedSpace = (SSpace) iter.next();

                if (groupedSpace.isSpaceGroup()) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mutable counter kept as a HashMap value in getStorey.
     */
    private class Int
    {
        private int n;

        Int()
        {
            n = 0;
        }
    }

    /**
     * Pairs an element with its footprint Area and caches that area's size, which getBoundingWalls
     * uses as the upper limit for the element's part inside a compartment.
     */
    private class ComponentArea
        {
        private final IComponent component;
        private final Area area;
        private final double areaValue;

        private ComponentArea(IComponent component, Area area)
        {
            this.area = area;
            this.areaValue = LayoutPlugin.getArea(area);

            this.component = component;
        }
    }

    /**
     * Part of an element's footprint that lies in a compartment or an outline band, with its size
     * and its priority for the greedy selection.
     */
    private class ComponentIntersectionArea implements Comparable
    {
        private IComponent component;
        private Area intersectionArea;
        private final double priority;
        private final double area;

        ComponentIntersectionArea(IComponent component, Area intersectionArea, double area,
                double priority)
        {

            this.component = component;
            this.intersectionArea = intersectionArea;
            this.area = area;
            this.priority = priority;
        }

        /**
         * Orders by descending priority; equal priorities compare as 0, and because
         * Collections.sort is stable such entries keep the order in which they were added.
         */
        public int compareTo(Object arg)
        {
            ComponentIntersectionArea other = (ComponentIntersectionArea) arg;

            return (priority == other.priority) ? 0 : ((priority > other.priority) ? -1 : 1);
        }
    }

    /**
     * One compartment outline: area starts as the outline polygon and loses each hole added, while
     * outer and bounds2D keep the outline as first built.
     */
    private class CompartmentArea
        {
        private final Area area;
        private final Point[] outer;
        /**
         * Stays null until the first hole; setCompartmentProperties leaves profileHoles unset for
         * null or an empty list.
         */
        private ArrayList holes = null;
        private final Rectangle2D bounds2D;

        private CompartmentArea(Point[] outer)
        {
            this.area = LayoutPlugin.polygonToArea(outer);
            this.bounds2D = this.area.getBounds2D();
            this.outer = outer;
        }

        /**
         * The bounding-box tests come first as a cheap filter; then other counts as contained when
         * more than 75% of its area lies inside this area. For example, a 10 m² candidate with 8
         * m² inside gives 0.8 and is accepted, while 7 m² inside gives 0.7 and is rejected.
         */
        boolean contains(CompartmentArea other)
        {
            if (bounds2D.contains(other.bounds2D) && area.intersects(other.bounds2D)) {

                Area tmp = new Area(other.area);
                tmp.intersect(area);

                if (LayoutPlugin.getArea(tmp) / LayoutPlugin.getArea(other.area) > 0.75) {

                    return true;
                }
            }

            return false;
        }

        /**
         * Subtracts the hole from area so its surface no longer counts, and keeps the hole's outer
         * polygon for the profileHoles value.
         */
        private void addHole(CompartmentArea other)
        {
            area.subtract(other.area);

            if (holes == null) {

                holes = new ArrayList();
            }

            holes.add(other.outer);
        }
    }
}
