/*
 * Builds boundary-representation geometry for IFC4 doors and windows from the dimensions stored in
 * their style property sets. The door path runs getDoorParametricGeometry, then
 * createDoorLiningGeometry for the first lining set, then createDoorPanelGeometry once per panel
 * set. Both of these add axis-aligned boxes through createBoxPoints and addBoxToBRep. The window
 * path reads the lining and panel sets into WindowLiningProperties and WindowPanel.
 * createWindowGeometry then extrudes the frame and panels with GeometryFactory and swaps Y and Z
 * at the end. Each path collects every face in three parallel lists (points, strip sizes, contour
 * counts), which are finally wrapped in one BoundaryRepresentation per door or window.
 */
package com.renlerex.sae.step.ifc4import;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.step.ifc4.IFCDOOR;
import com.renlerex.sae.step.ifc4.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCDOORPANELOPERATIONENUM;
import com.renlerex.sae.step.ifc4.IFCDOORPANELPOSITIONENUM;
import com.renlerex.sae.step.ifc4.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc4.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc4.IFCWINDOW;
import com.renlerex.sae.step.ifc4.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCWINDOWPANELPOSITIONENUM;
import com.renlerex.sae.step.ifc4.IFCWINDOWPANELPROPERTIES;
import com.renlerex.sae.step.ifc4.IFCWINDOWSTYLE;
import com.renlerex.sae.step.ifc4.IFCWINDOWSTYLEOPERATIONENUM;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

class Ifc4ParametricUtils
{
    /**
     * Supplies every measure read here, each with a caller-chosen default for a missing value, and
     * finds the opening imported for a door or window, which is used when overall sizes or window
     * shapes are missing.
     */
    private final Ifc4Interface ifc4;


    Ifc4ParametricUtils(final Ifc4Interface ifc4)
    {
        this.ifc4 = ifc4;
    }


    /**
     * Returns null when nothing was built, for example when the style has no property sets or
     * every relevant dimension is zero; otherwise returns one BoundaryRepresentation holding the
     * lining and all panels together.
     */
    GEntity getDoorParametricGeometry(final IFCDOOR door, final IFCDOORSTYLE doorStyle)
    {
        // Parallel output lists: each face adds its vertices to pointList, its vertex count to
        // stripList and its contour count to contourList, so the three lists must always be
        // appended together.
        ArrayList pointList = new ArrayList();
        ArrayList stripList = new ArrayList();
        ArrayList contourList = new ArrayList();
        boolean polygonsAdded = false;

        List<IFCPROPERTYSETDEFINITION> propertySets = doorStyle.getHasPropertySets();
        if (propertySets != null) {
            IFCDOORLININGPROPERTIES liningProperties = null;
            for (IFCPROPERTYSETDEFINITION propertySet : propertySets) {
                // Only the first lining property set is used; the loop breaks after it, so any
                // further lining sets are ignored.
                if (propertySet != null && propertySet instanceof IFCDOORLININGPROPERTIES) {
                    liningProperties = (IFCDOORLININGPROPERTIES) propertySet;
                    polygonsAdded |=createDoorLiningGeometry(
                        door,
                        liningProperties,
                        pointList,
                        stripList,
                        contourList);
                    break;
                }
            }

            // Runs after the lining search so that every panel gets the same lining (or null,
            // meaning zero lining dimensions); each panel property set adds its own panel, so two
            // sets give two panels.
            for (IFCPROPERTYSETDEFINITION propertySet : propertySets) {
                if (propertySet != null && propertySet instanceof IFCDOORPANELPROPERTIES) {
                    IFCDOORPANELPROPERTIES panelProperties = (IFCDOORPANELPROPERTIES) propertySet;
                    polygonsAdded |= createDoorPanelGeometry(
                            door,
                            panelProperties,
                            liningProperties,
                            pointList,
                            stripList,
                            contourList);
                }
            }
        }

        // The representation is filled even when no face was added, but it is only returned if at
        // least one helper reported polygons.
        BoundaryRepresentation brep = new BoundaryRepresentation(null);
        brep.setPolygons(pointList, stripList, contourList);

        return polygonsAdded ? brep : null;
    }


    /**
     * Returns null when the style has no property sets, has no lining set, or the lining
     * dimensions are too small to produce geometry.
     */
    GEntity getWindowParametricGeometry(final IFCWINDOW window, final IFCWINDOWSTYLE windowStyle)
    {
        ArrayList pointList = new ArrayList();
        ArrayList stripList = new ArrayList();
        ArrayList contourList = new ArrayList();
        BoundaryRepresentation brep = null;


        List<IFCPROPERTYSETDEFINITION> psets = windowStyle.getHasPropertySets();
        // The operation type decides both the panel layout in getWindowPanels and the default
        // mullion and transom ratios in WindowLiningProperties.
        IFCWINDOWSTYLEOPERATIONENUM windowOperation = windowStyle.getOperationType();

        if (psets != null) {
            IFCWINDOWLININGPROPERTIES liningProperties = null;
            for (IFCPROPERTYSETDEFINITION pset : psets) {
                // instanceof is false for null, so null entries in the list are skipped without a
                // separate check.
                if (pset instanceof IFCWINDOWLININGPROPERTIES) {
                    liningProperties = (IFCWINDOWLININGPROPERTIES) pset;
                    break;
                }
            }

            // Every panel set is collected here; getWindowPanels later keys them by panel
            // position, so for a repeated position the last one in this list wins.
            ArrayList<IFCPROPERTYSETDEFINITION> panelProperties = new ArrayList<>();
            for (IFCPROPERTYSETDEFINITION pset : psets) {
                if (pset instanceof IFCWINDOWPANELPROPERTIES) {
                    panelProperties.add(pset);
                }
            }

            // Without a lining set no window geometry is built at all, even when panel sets are
            // present.
            if (liningProperties != null) {
                boolean polygonsAdded = createWindowGeometry(
                        window,
                        windowOperation,
                        liningProperties,
                        panelProperties,
                        pointList,
                        stripList,
                        contourList);
                if (polygonsAdded) {
                    brep = new BoundaryRepresentation(null);
                    brep.setPolygons(pointList, stripList, contourList);
                }
            }
        }

        return brep;
    }


    /**
     * Creates door lining, threshold, transom and casing geometry using given lining properties.
     * Provided list objects are updated in-place.
     *
     * @param door
     * Instance of IFCDOOR (IfcDoor), nothing is created if null.
     * @param liningProperties
     * Instance of IFCDOORLININGPROPERTIES (IfcDoorLiningProperties), nothing is created if null.
     * @param pointList
     * Boundary representation point list, must not be null.
     * @param stripList
     * Boundary representation strip list, must not be null.
     * @param contourList
     * Boundary representation contour list, must not be null.
     * @return True if at least one polygon was created, false otherwise.
     */
    private boolean createDoorLiningGeometry(
            final IFCDOOR door,
            final IFCDOORLININGPROPERTIES liningProperties,
            final ArrayList pointList,
            final ArrayList stripList,
            final ArrayList contourList)
    {
        // Both inputs are required because the overall size comes from the door and every lining
        // dimension comes from the lining set.
        if (door == null || liningProperties == null) {
            return false;
        }

        boolean polygonsAdded = false;
        // positions and dimensions are referenced as from 'front' of an object: [depth, width,
        // height]

        double width = getOverallWidth(door);
        double height = getOverallHeight(door);
        // Missing measures default to 0, and a zero value switches off the lining, transom,
        // threshold or casing part that depends on it below.
        double liningDepth = ifc4.getPositiveLengthMeasure(liningProperties.getLiningDepth(), 0.0);
        double liningThickness = ifc4.getPositiveLengthMeasure(liningProperties.getLiningThickness(), 0.0);
        double liningOffset = ifc4.getLengthMeasure(liningProperties.getLiningOffset(), 0.0);
        double thresholdDepth = ifc4.getPositiveLengthMeasure(liningProperties.getThresholdDepth(), 0.0);
        double thresholdThickness = ifc4.getPositiveLengthMeasure(liningProperties.getThresholdThickness(), 0.0);
        double thresholdOffset = ifc4.getLengthMeasure(liningProperties.getThresholdOffset(), 0.0);
        double transomThickness = ifc4.getPositiveLengthMeasure(liningProperties.getTransomThickness(), 0.0);
        double transomOffset = ifc4.getLengthMeasure(liningProperties.getTransomOffset(), 0.0);
        double casingThickness = ifc4.getPositiveLengthMeasure(liningProperties.getCasingThickness(), 0.0);
        double casingDepth = ifc4.getPositiveLengthMeasure(liningProperties.getCasingDepth(), 0.0);

        // add lining
        // positions and dimensions are referenced as from 'front' of an object:
        if (width > 0 && height > 0 && liningDepth > 0 && liningThickness > 0) {
            // Lining is three boxes in [width, depth, height] space: left jamb, right jamb and a
            // head between them. Example: width 900, height 2100, thickness 50, depth 100, offset
            // 0 gives jambs at x 0..50 and 850..900 and a head at x 50..850, z 2050..2100, all at
            // y 0..100.
            double w0 = 0;
            double w1 = liningThickness;
            double w2 = width - liningThickness;
            double w3 = width;
            double h0 = height - liningThickness;
            double h1 = height;
            double d0 = liningOffset;
            double d1 = liningDepth + liningOffset;
            Point[] dp1 = createBoxPoints(new Point(w0, d0, 0), new Point(w1, d1, h1));
            Point[] dp2 = createBoxPoints(new Point(w2, d0, 0), new Point(w3, d1, h1));
            Point[] dp3 = createBoxPoints(new Point(w1, d0, h0), new Point(w2, d1, h1));
            addBoxToBRep(dp1, pointList, stripList, contourList, false);
            addBoxToBRep(dp2, pointList, stripList, contourList, false);
            addBoxToBRep(dp3, pointList, stripList, contourList, false);
            polygonsAdded = true;

            // The transom is built only when both values are positive and sits between the jambs.
            // Example: offset 2000 and thickness 40 give a bar at z 2000..2040.
            if (transomThickness > 0 && transomOffset > 0) {
                h0 = transomOffset;
                h1 = transomOffset + transomThickness;
                Point[] dp4 = createBoxPoints(new Point(w1, d0, h0), new Point(w2, d1, h1));
                addBoxToBRep(dp4, pointList, stripList, contourList, false);
            }
        }

        // The threshold is checked apart from the lining, so it can be built even when the lining
        // is not. It spans the full width from the floor up to thresholdThickness. If width is 0,
        // the box is flat, yet polygonsAdded is still set.
        if (thresholdDepth > 0 && thresholdThickness > 0) {
            double w = width;
            double h = thresholdThickness;
            double d0 = thresholdOffset;
            double d1 = thresholdDepth + thresholdOffset;
            Point[] dp = createBoxPoints(new Point(0, d0, 0), new Point(w, d1, h));
            addBoxToBRep(dp, pointList, stripList, contourList, false);
            polygonsAdded = true;
        }

        // casingDepth and casingThickness only decide whether this part is built; the boxes
        // themselves reuse the lining sizes. The three lining boxes are added once at the lining
        // position and once more after a shift in depth.
        if (width > 0 && height > 0 && liningDepth > 0 && liningThickness > 0 && casingDepth > 0
            && casingThickness > 0) {
            double w0 = 0;
            double w1 = liningThickness;
            double w2 = width - liningThickness;
            double w3 = width;
            double h0 = height - liningThickness;
            double h1 = height;
            double d0 = liningOffset;
            double d1 = liningDepth + liningOffset;
            // Depth shift for the second set of boxes. Example: liningOffset -20 and liningDepth
            // 100 give a shift of 120 along Y.
            Point offset = new Point(0, Math.abs(liningOffset) + liningDepth, 0);
            Point[] dp1 = createBoxPoints(new Point(w0, d0, 0), new Point(w1, d1, h1));
            Point[] dp2 = createBoxPoints(new Point(w2, d0, 0), new Point(w3, d1, h1));
            Point[] dp3 = createBoxPoints(new Point(w1, d0, h0), new Point(w2, d1, h1));
            addBoxToBRep(dp1, pointList, stripList, contourList, false);
            addBoxToBRep(dp2, pointList, stripList, contourList, false);
            addBoxToBRep(dp3, pointList, stripList, contourList, false);
            // The point arrays are moved in place; the boxes added above keep their position
            // because addBoxToBRep stores copies of the points.
            movePoints(dp1, offset);
            movePoints(dp2, offset);
            movePoints(dp3, offset);
            addBoxToBRep(dp1, pointList, stripList, contourList, false);
            addBoxToBRep(dp2, pointList, stripList, contourList, false);
            addBoxToBRep(dp3, pointList, stripList, contourList, false);
            polygonsAdded = true;
        }

        return polygonsAdded;
    }

    /**
     * A missing or zero overall width falls back to the width of the imported opening. If no
     * opening is found, the result stays 0, and callers then build no lining.
     */
    private double getOverallWidth(final IFCWINDOW fill) {
        double result = ifc4.getPositiveLengthMeasure(fill.getOverallWidth(), 0.0);
        if (result == 0) {
           // fall back to the dimensions of the imported opening
            final SOpening opening = ifc4.getImportedOpening(fill);
            if (opening != null) result = opening.width.getDoubleValue();
        }
        return result;
    }

    /**
     * Same fallback as the width: the imported opening's height is used when the window gives
     * none.
     */
    private double getOverallHeight(final IFCWINDOW fill) {
        double result = ifc4.getPositiveLengthMeasure(fill.getOverallHeight(), 0.0);
        if (result == 0) {
           // fall back to the dimensions of the imported opening
            final SOpening opening = ifc4.getImportedOpening(fill);
            if (opening != null) result = opening.height.getDoubleValue();
        }
        return result;
    }

    /**
     * Door variant of the width fallback to the imported opening.
     */
    private double getOverallWidth(final IFCDOOR fill) {
        double result = ifc4.getPositiveLengthMeasure(fill.getOverallWidth(), 0.0);
        if (result == 0) {
           // fall back to the dimensions of the imported opening
            final SOpening opening = ifc4.getImportedOpening(fill);
            if (opening != null) result = opening.width.getDoubleValue();
        }
        return result;
    }

    /**
     * Door variant of the height fallback to the imported opening.
     */
    private double getOverallHeight(final IFCDOOR fill) {
        double result = ifc4.getPositiveLengthMeasure(fill.getOverallHeight(), 0.0);
        if (result == 0) {
           // fall back to the dimensions of the imported opening
            final SOpening opening = ifc4.getImportedOpening(fill);
            if (opening != null) result = opening.height.getDoubleValue();
        }
        return result;
    }

    /**
     * Returns the opening's extrusion outline in global coordinates. A closing point that repeats
     * the first point within 0.01 is removed, so a closed rectangle of 5 points comes back as 4
     * points. The result is null when the geometry is not an extrusion or has fewer than 3 points.
     */
    private Point[] getOpeningProfile(final SOpening opening) {
        Point[] profile = null;
        final GEntity geometry = opening.getGeometry(Extrusion.class);
        final TransformationMatrix global = opening.getGlobalTransformation();
        if (geometry instanceof Extrusion) {
            final Extrusion extrusion = (Extrusion) geometry;
            profile = extrusion.profile.getOuterCurve(global);
            if (profile.length >= 3) {
                final int last = profile.length-1;
                // Dropping the duplicate closing point lets createWindowGeometry test for a
                // rectangle by counting exactly 4 points.
                if (profile[0].epsilonEquals(profile[last], 1e-2)) {
                    final Point[] openProfile = new Point[last];
                    System.arraycopy(profile, 0, openProfile, 0, last);
                    profile = openProfile;
                }
            }    else   profile = null;
        }
        return profile;
    }

    /**
     * Null when the door has no imported opening; the caller then uses a plain rectangle.
     */
    private Point[] getOpeningProfile(final IFCDOOR fill) {
        Point[] profile = null;
        final SOpening opening = ifc4.getImportedOpening(fill);
        if (opening != null)   profile = getOpeningProfile(opening);
        return profile;
    }

    /**
     * Null when the window has no imported opening, and createWindowGeometry then uses a rectangle
     * of lining width by height.
     */
    private Point[] getOpeningProfile(final IFCWINDOW fill) {
        Point[] profile = null;
        final SOpening opening = ifc4.getImportedOpening(fill);
        if (opening != null)   profile = getOpeningProfile(opening);
        return profile;
    }

    /**
     * Flattens a vertical outline into the XY plane used by the window layout. It first rotates
     * about Z so that the first edge with a horizontal extent above 1 lies along X. Height (global
     * Z) then becomes Y, and the outline is shifted so its smallest x and height are both 0. The
     * points are changed in place.
     */
    private void globalToXY(final Point[] profile) {
        double angle = 0;
        // Edges shorter than 1 in both X and Y, such as vertical jamb edges, give no usable wall
        // direction and are skipped. If every edge is skipped, the angle stays 0 and no rotation
        // is applied.
        for (int i=0; i<profile.length-1; i++) {
            final double dx  = profile[i  ].x - profile[i+1].x;
            final double dy  = profile[i  ].y - profile[i+1].y;
            if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                // The direction is taken from point i minus point i+1. Example: an edge from (0,0)
                // to (0,1000) gives dy -1000 and angle -π/2, so the rotation below is +π/2.
                angle = Math.atan2(dy, dx);
                break;
            }
        }
        // Rotating by the negative angle carries the found edge direction onto the X axis, so the
        // wall runs along X and its depth collapses into Y.
        final Transform3D trm = new Transform3D(); trm.rotZ(-angle);

        // Minima are taken after the rotation so that the shift below works on the rotated
        // coordinates.
        double minX = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        for (int i=0; i<profile.length; i++) {
            trm.transform(profile[i]);
            minX = Math.min(profile[i].x, minX);
            minZ = Math.min(profile[i].z, minZ);
        }

        for (int i=0; i<profile.length; i++) {
            final Point p = profile[i];
            // Writes the height into y and zeroes z, so the outline lies in the same XY layout
            // space as the panel rectangles.
            p.x = p.x - minX; p.y = p.z - minZ; p.z = 0;
        }
    }

    /**
     * Creates window lining and panel geometry using span layout properties. The created points
     * have their Y and Z coordinates swapped. Updates given array lists and returns TRUE, if new
     * points were added, otherwise returns FALSE.
     *
     * @param window
     * Instance of IfcWindow (IfcWindow), nothing is created if null
     * @param windowOperation
     * Instance of IfcWindowStyleOperation (IfcWindowStyleOperationEnum), nothing is created if null
     * @param liningProperties
     * Instance of IfcWindowLiningProperties (IfcWindowLiningProperties), nothing is created if null
     * @param panelProperties
     * List of IfcWindowPanelProperties (IfcWindowPanelProperties), must not be null
     * @param pointList
     * Boundary representation point list, must not be null
     * @param stripList
     * Boundary representation strip list, must not be null
     * @param contourList
     * Boundary representation contour list, must not be null
     * @return True if at least one polygon was created, false otherwise
     */
    private boolean createWindowGeometry(
            final IFCWINDOW window,
            final IFCWINDOWSTYLEOPERATIONENUM windowOperation,
            final IFCWINDOWLININGPROPERTIES liningProperties,
            final ArrayList panelProperties,
            final ArrayList pointList,
            final ArrayList stripList,
            final ArrayList contourList)
    {
        // All three inputs are needed, because the operation chooses the panel layout and the
        // lining supplies every frame dimension.
        if (window == null || windowOperation == null || liningProperties == null) {
            return false;
        }

        boolean polygonsAdded = false;
        final WindowLiningProperties lining = new WindowLiningProperties(window, liningProperties, windowOperation);
        // All four lining sizes must be positive; otherwise nothing is added and false is
        // returned, even when panel sets exist.
        if (lining.width > 0 && lining.height > 0 && lining.depth > 0 && lining.thickness > 0) {
            Point[] profile = getOpeningProfile(window);
            final WindowPanel[] panels = getWindowPanels(lining, windowOperation, panelProperties);
            // A missing outline or a 4-point outline is treated as rectangular and replaced by a
            // rectangle of the lining size at the local origin. For a shaped outline, the
            // opening's own outline is used instead.
            if (profile == null || profile.length == 4) {
               // A rectangular opening
                profile = getRectangle(0, lining.width, 0, lining.height);
                // Extrudes along Z from 0 to the lining depth. The panel rectangles are passed as
                // holes, so the lining becomes a frame around the panel openings, with mullions
                // and transoms left between them.
                final Point[] route = {new Point(), new Point(0, 0, lining.depth)};
                final ArrayList panelProfiles = new ArrayList(panels.length);
                for (int i=0; i<panels.length; i++) panelProfiles.add(panels[i].profile);
                GeometryFactory.getInstance().createExtrusion(profile, panelProfiles, route, pointList, stripList, contourList);
                polygonsAdded = true;

            } else {
               // Shaped opening
                globalToXY(profile);
                final Area liningArea = LayoutPlugin.polygonToArea(profile);
                // Shrinks the outline by the lining thickness to get the clear inner area that the
                // panels may occupy.
                LayoutPlugin.resizeArea(liningArea, -lining.thickness);
                final ArrayList holes = new ArrayList();
                for (int i=0; i<panels.length; i++) {
                    // Each panel keeps its area clipped to the shape; the panel loop below reuses
                    // that area, while the rectangle profile stays unchanged.
                    panels[i].area = LayoutPlugin.polygonToArea(panels[i].profile);
                    panels[i].area.intersect(liningArea);
                    // Appends the polygons of the clipped panel area to the hole list for the
                    // frame extrusion.
                    LayoutPlugin.areaToPolygons(panels[i].area, holes, null);
                }
                final Point[] route = {new Point(), new Point(0, 0, lining.depth)};
                GeometryFactory.getInstance().createExtrusion(profile, holes, route, pointList, stripList, contourList);
                polygonsAdded = true;
            }

            // Panels
            for (int i=0; i<panels.length; i++) {
                // Panels are extruded in front of the lining along Z. Example: lining depth 60
                // with the default frame depth 20 gives a panel from z 60 to 80.
                final Point[] route = {new Point(0, 0, lining.depth),
                                       new Point(0, 0, lining.depth+panels[i].frameDepth)};
                Point[] panelProfile = panels[i].profile;
                // Only shaped openings set an area; then the first polygon of the clipped area
                // replaces the rectangle. If clipping leaves nothing, the rectangle is kept.
                if (panels[i].area != null) {
                    final ArrayList profiles = new ArrayList();
                    LayoutPlugin.areaToPolygons(panels[i].area, profiles, null);
                    if (!profiles.isEmpty()) {
                        panelProfile = (Point[]) profiles.get(0);
                    }
                }
                GeometryFactory.getInstance().createExtrusion(panelProfile, null, route, pointList, stripList, contourList);
                polygonsAdded = true;
            }

            // Swap the Y and Z coordinates of all points
            for (Iterator iter = pointList.iterator(); iter.hasNext(); ) {
                 final Point p = (Point)iter.next();
                 final double t = p.z; p.z = p.y; p.y = t;
            }
        }

        // return true, if geometry was added, from either lining and/or panel.
        return polygonsAdded;
    }

    /**
     * Creates door panel geometry using given panel and lining properties.
     *
     * @param door
     * Instance of IFCDOOR (IfcDoor), nothing is created if null.
     * @param panelProperties
     * Instance of IFCDOORPANELPROPERTIES (IfcDoorPanelProperties), nothing is created if null.
     * @param liningProperties
     * Instance of IFCDOORLININGPROPERTIES (IfcDoorLiningProperties) or null, in which case zero
     * lining dimensions are used.
     * @param pointList
     * Boundary representation point list, must not be null.
     * @param stripList
     * Boundary representation strip list, must not be null.
     * @param contourList
     * Boundary representation contour list, must not be null.
     * @return True if at least one polygon was created, false otherwise.
     */
    private boolean createDoorPanelGeometry(
            final IFCDOOR door,
            final IFCDOORPANELPROPERTIES panelProperties,
            final IFCDOORLININGPROPERTIES liningProperties,
            final ArrayList pointList,
            final ArrayList stripList,
            final ArrayList contourList)
    {
        // Only a null door stops the method here; a null panel set is checked below, and a null
        // lining means zero lining sizes.
        if (door == null) {
            return false;
        }

        boolean polygonsAdded = false;
        // positions and dimensions are referenced as from 'front' of an object: [depth, width, height]

        double width = getOverallWidth(door);
        double height = getOverallHeight(door);

        // Zero defaults are kept when the lining is null. They are also passed as the fallback
        // values, so a missing measure in the lining leaves them at zero.
        double liningDepth = 0;
        double liningThickness = 0;
        double liningOffset = 0;
        double thresholdThickness = 0;
        double transomOffset = 0;

        if (liningProperties != null) {
           // update with lining properties
            liningDepth = ifc4.getPositiveLengthMeasure(liningProperties.getLiningDepth(), liningDepth);
            liningThickness = ifc4.getPositiveLengthMeasure(liningProperties.getLiningThickness(), liningThickness);
            liningOffset = ifc4.getLengthMeasure(liningProperties.getLiningOffset(), liningOffset);
            thresholdThickness = ifc4.getPositiveLengthMeasure(liningProperties.getThresholdThickness(), thresholdThickness);
            transomOffset = ifc4.getLengthMeasure(liningProperties.getTransomOffset(), transomOffset);
        }

        // Panels need a positive overall size. panelOperation must not be null here, since equals
        // is called on it, and panelPosition is used the same way in the swinging, sliding and
        // folding branches.
        if (width > 0 && height > 0 && panelProperties != null) {
            // update with panel properties
            double depth = ifc4.getPositiveLengthMeasure(panelProperties.getPanelDepth(), 30);
            // The panel width is a ratio of the overall width and defaults to 1.0, the full width;
            // the panel depth defaults to 30.
            double widthRatio = ifc4.getNormalisedRatioMeasure(panelProperties.getPanelWidth(), 1.0);
            final IFCDOORPANELOPERATIONENUM panelOperation = panelProperties.getPanelOperation();
            final IFCDOORPANELPOSITIONENUM panelPosition = panelProperties.getPanelPosition();
            double d = depth;
            // The clear height is the total height minus the head and the threshold. Example: 2100
            // − 50 − 20 = 2030. A positive transom offset limits the panel to below the transom,
            // so an offset of 2000 gives 1980.
            double h = height - liningThickness - thresholdThickness; // ignore possible transom thickness
            if (transomOffset > 0) {
                h = transomOffset - thresholdThickness;
            }
            double w;
            if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.DOUBLE_ACTING) ||
                panelOperation.equals(IFCDOORPANELOPERATIONENUM.SWINGING) ||
                panelOperation.equals(IFCDOORPANELOPERATIONENUM.NOTDEFINED)) {
                // The swinging width is scaled by 0.9975. Example: ratio 1 and width 900 give w =
                // 897.75. A left panel starts at x 0, and a RIGHT panel starts at 900 − 897.75 =
                // 2.25, so it ends flush with the outer width. The angle stays 0 in both cases.
                double angle = 0;
                w = widthRatio * width * 0.9975;
                // In depth the panel sits one lining thickness in from the back of the lining, and
                // it stands on the threshold.
                Point offset = new Point(0, liningOffset + liningDepth - liningThickness, thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.x = width - w;
                    angle = 0;
                }
                createSwingingDoorPanelGeometry(w, d, h, offset, angle, pointList, stripList, contourList);
                polygonsAdded = true;

            } else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.REVOLVING)) {
                // Revolving doors get four wings that share the centre point at half the width,
                // rotated by 0, 90, 180 and 270 degrees to form a cross. Example: width 2000 and
                // thickness 50 give wings 950 long.
                w = 0.5 * width - liningThickness;
                Point offset = new Point(0.5 * width, liningOffset + liningDepth, thresholdThickness);
                createSwingingDoorPanelGeometry(w, d, h, offset, 0.0,               pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset, 0.5 * Math.PI,     pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset,       Math.PI,     pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset, 1.5 * Math.PI,     pointList, stripList, contourList);
                polygonsAdded = true;

            } else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.SLIDING)) {
                double angle = 0;
                // Sliding example: width 900, ratio 0.5, thickness 50 give w = 400. A left panel
                // starts at x 50 − 1 = 49. A RIGHT panel starts at 900 − 50 − 399 = 451, so it
                // reaches 851, one lining thickness short of the edge.
                w = widthRatio * width - liningThickness;
                Point offset = new Point(liningThickness - 0.0025 * w, liningOffset+liningDepth-liningThickness, thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.x = width - liningThickness - 0.9975 * w;
                    angle = 0;
                }
                createSwingingDoorPanelGeometry(w, d, h, offset, angle, pointList, stripList, contourList);
                polygonsAdded = true;

            } else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.FOLDING)) {
                // Folding panels take 60% of the ratio width minus both jambs. Example: width
                // 1000, ratio 1, thickness 50 give w = 500. That is placed from x 50 on the left,
                // or from 450 to 950 for RIGHT.
                w = 0.6 * widthRatio * width - 2 * liningThickness;
                Point offset = new Point(liningThickness, liningOffset + liningDepth, thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.set(width - w - liningThickness, liningOffset + liningDepth, thresholdThickness);
                }
                createFoldingDoorPanelGeometry(w, d, h, offset, pointList, stripList, contourList);
                polygonsAdded = true;

            } else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.ROLLINGUP)) {
                double angle = 0;
                // Rolling-up doors show only the rolled part: a box over the clear width covering
                // the top 40% of the panel height. Example: h 2000 puts it from 1200 to 2000 above
                // the threshold.
                w = width - 2 * liningThickness;
                Point offset = new Point(liningThickness, liningOffset + liningDepth, thresholdThickness + 0.6 * h);
                createSwingingDoorPanelGeometry(w, d, 0.4 * h, offset, angle, pointList, stripList, contourList);
                polygonsAdded = true;
            }
        }

        return polygonsAdded;
    }

    /**
     * Creates window panels using given lining and panel properties, laid out according to the
     * given operation type.
     * @param lining             lining property is required
     * @param operation          operation property is required
     * @param panelProperties    list of panel properties, keyed by their panel position
     * @return An array of window panels, marked to correspond to given operation property.
     */
    private WindowPanel[] getWindowPanels(
            final WindowLiningProperties lining,
            final IFCWINDOWSTYLEOPERATIONENUM operation,
            final ArrayList panelProperties)
    {
        // Panel sets are keyed by their position. A repeated position overwrites the earlier one,
        // and a position with no set gives null, so that panel takes the WindowPanel defaults.
        final HashMap map = new HashMap();
        for (final Iterator iter = panelProperties.iterator(); iter.hasNext(); ) {
             final IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES)iter.next();
             map.put(prob.getPanelPosition(), prob);
        }

        final ArrayList panels = new ArrayList();
        // Six span coordinates: the inner edge, then the two sides of the first and second
        // divider, then the far inner edge. Panels take pairs: 0–1 is the first bay, 2–3 the
        // second, 4–5 the third, 0–5 the whole span and 2–5 everything after the first divider.
        final double[] x = lining.getHorizontalCoordinates();
        final double[] y = lining.getVerticalCoordinates();
        // Example: width 1000, lining and mullion thickness 50, mullion ratio 0.5 give x = 50,
        // 475, 525, …, 950. The left panel then spans 50..475 and the right one 525..950.
        if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.DOUBLE_PANEL_VERTICAL)) {
            IFCWINDOWPANELPROPERTIES prob;
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.LEFT   ); panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT  ); panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.DOUBLE_PANEL_HORIZONTAL)) {
            IFCWINDOWPANELPROPERTIES prob;
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM ); panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.TOP    ); panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_VERTICAL)) {
            IFCWINDOWPANELPROPERTIES prob;
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.LEFT   ); panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.MIDDLE ); panels.add(new WindowPanel(prob, x[2], x[3], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT  ); panels.add(new WindowPanel(prob, x[4], x[5], y[0], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_HORIZONTAL)) {
            IFCWINDOWPANELPROPERTIES prob;
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM ); panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.MIDDLE ); panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[3]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.TOP    ); panels.add(new WindowPanel(prob, x[0], x[5], y[4], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_BOTTOM)) {
            IFCWINDOWPANELPROPERTIES prob;
            // The bottom panel spans the full width below the first transom; above it, the space
            // is split left and right at the first mullion.
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM ); panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.LEFT   ); panels.add(new WindowPanel(prob, x[0], x[1], y[2], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT  ); panels.add(new WindowPanel(prob, x[2], x[5], y[2], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_TOP)) {
            IFCWINDOWPANELPROPERTIES prob;
            // Mirror of the bottom layout: the top panel spans the full width above the first
            // transom, and the lower band is split at the first mullion.
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.TOP    ); panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.LEFT   ); panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT  ); panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[1]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_LEFT)) {
            IFCWINDOWPANELPROPERTIES prob;
            // The left panel takes the full height; to the right of the first mullion, the space
            // is split into bottom and top at the first transom.
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.LEFT   ); panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM ); panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.TOP    ); panels.add(new WindowPanel(prob, x[2], x[5], y[2], y[5]));

        } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_RIGHT)) {
            IFCWINDOWPANELPROPERTIES prob;
            // The right panel takes the full height from the first mullion onward; the left column
            // is split into bottom and top at the first transom.
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT  ); panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM ); panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES)map.get(IFCWINDOWPANELPOSITIONENUM.TOP    ); panels.add(new WindowPanel(prob, x[0], x[1], y[2], y[5]));

        } else {
            // Any other operation, such as a single panel or an undefined type, gives one panel
            // over the whole inner area with default frame sizes.
            panels.add(new WindowPanel(null, x[0], x[5], y[0], y[5]));
        }

        return (WindowPanel[])panels.toArray(new WindowPanel[panels.size()]);
    }


    /**
     * Corners run counter-clockwise in the XY plane, starting at the minimum corner, when min is
     * below max.
     */
    private Point[] getRectangle(final double minX, final double maxX, final double minY,  final double maxY) {
        return new Point[]{
                           new Point(minX, minY, 0), new Point(maxX, minY, 0),
                           new Point(maxX, maxY, 0), new Point(minX, maxY, 0)
                          };
   }


    // only for door
    private void createFoldingDoorPanelGeometry(
            final double w,
            final double d,
            final double h,
            final Point offset,
            final ArrayList pointList,
            final ArrayList stripList,
            final ArrayList contourList)
    {
        // One fold per 150 units of width, with at least 2. Example: w 500 gives 3 folds, each
        // 166.67 wide, with a half-width of 83.33.
        int nFolds = (int) (w / 150);
        if (nFolds < 2) {
            nFolds = 2;
        }
        final double fw = w / nFolds;     // fold's width
        final double fhw = 0.5 * fw;      // fold's half-width = 0.5*fw
        final Point foldOffset = new Point(fw, 0, 0);

        // panel is [fold, fold, fold, ..]
        // each fold consists of two slanted boxes meeting at (fhw, fw)
        Point[] p1 = {new Point(0  , 0   , 0), new Point(fhw, fw     , 0), new Point(fhw, fw + d, 0), new Point(0  , d     , 0),
                      new Point(0  , 0   , h), new Point(fhw, fw     , h), new Point(fhw, fw + d, h), new Point(0  , d     , h)};
        // The two prisms form a V in plan: the first rises from x 0 to the peak at (fhw, fw), and
        // the second falls back to x fw. Each list has four points at z 0 followed by the same
        // four at h, the corner order addBoxToBRep expects.
        Point[] p2 = {new Point(fhw, fw    , 0), new Point(fw , 0     , 0), new Point(fw , d     , 0), new Point(fhw , fw + d, 0),
                      new Point(fhw, fw    , h), new Point(fw , 0     , h), new Point(fw , d     , h), new Point(fhw , fw + d, h)};
        // Both prisms are moved to the panel position once; the loop then steps them by one fold
        // width per fold. Moving in place is harmless because addBoxToBRep copies the points.
        movePoints(p1, offset);
        movePoints(p2, offset);
        for (int i = 0; i < nFolds; i++) {
            addBoxToBRep(p1, pointList, stripList, contourList, false);
            addBoxToBRep(p2, pointList, stripList, contourList, false);
            movePoints(p1, foldOffset);
            movePoints(p2, foldOffset);
        }
    }

    // for door: swinging, sliding, revolving and rolling-up panels
    private void createSwingingDoorPanelGeometry(
            final double w,
            final double d,
            final double h,
            final Point offset,
            final double swingAngle,
            final ArrayList pointList,
            final ArrayList stripList,
            final ArrayList contourList)
    {
        // The box starts at the origin, so the rotation below pivots about its corner. The offset
        // is applied after the rotation, which makes that corner the hinge point in the door.
        Point[] dp = createBoxPoints(new Point(0, 0, 0), new Point(w, d, h));
        if (swingAngle != 0) {
            rotatePointsAboutZAxis(dp, swingAngle);
        }
        movePoints(dp, offset);
        addBoxToBRep(dp, pointList, stripList, contourList, false);
    }

    // box corners: the four bottom points followed by the four top points
    private Point[] createBoxPoints(final Point min, final Point max) {
        // Index order matters: 0–3 run counter-clockwise around the bottom from the min corner,
        // and 4–7 lie directly above them. addBoxToBRep derives every face from these indices.
        return new Point[]{
                           new Point(min.x, min.y, min.z), new Point(max.x, min.y, min.z),
                           new Point(max.x, max.y, min.z), new Point(min.x, max.y, min.z),
                           new Point(min.x, min.y, max.z), new Point(max.x, min.y, max.z),
                           new Point(max.x, max.y, max.z), new Point(min.x, max.y, max.z)
        };
    }

    /**
     * Adds all six faces of the box.
     */
    private void addBoxToBRep(
            final Point[] box,
            final ArrayList pList,
            final ArrayList stripList,
            final ArrayList contourList,
            final boolean invert)
    {
        addBoxToBRep(box, pList, stripList, contourList, true, true, true, true, true, true, invert);
    }

    /**
     * Adds each selected face as one quad: 4 points, strip size 4 and contour count 1. For a box
     * built by createBoxPoints with min below max, the non-inverted vertex order makes each face
     * normal point outward by the right-hand rule, and invert reverses every face.
     */
    private void addBoxToBRep(
            final Point[] box,
            final ArrayList pList,
            final ArrayList stripList,
            final ArrayList contourList,
            final boolean bottom,
            final boolean top,
            final boolean front,
            final boolean back,
            final boolean left,
            final boolean right,
            final boolean invert)
    {
        // Arrays that are not exactly 8 corners are ignored, and no face is added.
        if (box == null || box.length != 8) {
            return;
        }
        Point[] b = new Point[box.length];
        // The same two count objects are shared by every face this call adds.
        final Integer ONE = new Integer(1);
        final Integer FOUR = new Integer(4);

        // work with a copy of given box points
        for (int i = 0; i < box.length; i++) {
            // Copies keep the stored faces independent of the caller's arrays, which the casing
            // and folding code move again after adding them.
            b[i] = new Point(box[i]);
        }

        if (bottom) {
            if (invert) {
                pList.add(b[1]);
                pList.add(b[2]);
                pList.add(b[3]);
                pList.add(b[0]);
            } else {
                // Bottom face, ordered 0-3-2-1 so that it is clockwise when seen from above and
                // its normal points down.
                pList.add(b[0]);
                pList.add(b[3]);
                pList.add(b[2]);
                pList.add(b[1]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }

        if (top) {
            if (invert) {
                pList.add(b[7]);
                pList.add(b[6]);
                pList.add(b[5]);
                pList.add(b[4]);
            } else {
                // Top face, ordered 4-5-6-7 so that it is counter-clockwise from above and its
                // normal points up.
                pList.add(b[4]);
                pList.add(b[5]);
                pList.add(b[6]);
                pList.add(b[7]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }

        if (front) {
            if (invert) {
                pList.add(b[4]);
                pList.add(b[5]);
                pList.add(b[1]);
                pList.add(b[0]);
            }else {
                // Front face on the minimum-Y side; the order 0-1-5-4 gives a normal toward −Y.
                pList.add(b[0]);
                pList.add(b[1]);
                pList.add(b[5]);
                pList.add(b[4]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }

        if (back) {
            if (invert) {
                pList.add(b[2]);
                pList.add(b[6]);
                pList.add(b[7]);
                pList.add(b[3]);
            } else {
                // Back face on the maximum-Y side; the order 3-7-6-2 gives a normal toward +Y.
                pList.add(b[3]);
                pList.add(b[7]);
                pList.add(b[6]);
                pList.add(b[2]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }

        if (left) {
            if (invert) {
                pList.add(b[3]);
                pList.add(b[7]);
                pList.add(b[4]);
                pList.add(b[0]);
            } else {
                // Left face on the minimum-X side; the order 0-4-7-3 gives a normal toward −X.
                pList.add(b[0]);
                pList.add(b[4]);
                pList.add(b[7]);
                pList.add(b[3]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }

        if (right) {
            if (invert) {
                pList.add(b[5]);
                pList.add(b[6]);
                pList.add(b[2]);
                pList.add(b[1]);
            } else {
                // Right face on the maximum-X side; the order 1-2-6-5 gives a normal toward +X.
                pList.add(b[1]);
                pList.add(b[2]);
                pList.add(b[6]);
                pList.add(b[5]);
            }
            stripList.add(FOUR);
            contourList.add(ONE);
        }
    }

    /**
     * Translates every point in place by the vector, so the caller's array itself is changed.
     */
    private void movePoints(final Point[] points, final Point vector)
    {
        for (int i = 0; i < points.length; i++) {
            points[i].add(vector);
        }
    }

    /**
     * Rotates each point counter-clockwise about the Z axis through the origin and leaves z
     * unchanged. Example: an angle of π/2 takes (w, 0) to (0, w).
     */
    private void rotatePointsAboutZAxis(final Point[] points, final double angle) {
        final double c = Math.cos(angle);
        final double s = Math.sin(angle);
        for (int i = 0; i < points.length; i++) {
            final double tmpx = c * points[i].x - s * points[i].y;
            final double tmpy = s * points[i].x + c * points[i].y;
            points[i].x = tmpx;
            points[i].y = tmpy;
        }
    }

    /**
     * Holds one window panel: its rectangle in layout coordinates and its frame sizes. Without a
     * panel set, or when a value is missing, the frame depth is 20 and the frame thickness 2. The
     * area is set only by the shaped-opening path of createWindowGeometry.
     */
    private class WindowPanel {
        private final double frameDepth;
        private final double frameThickness;
        private final Point[] profile;
        private Area area = null;

        private WindowPanel(
                final IFCWINDOWPANELPROPERTIES panel,
                final double minX, final double maxX, final double minY, final double maxY)
        {
            // The profile is always the layout rectangle; any clipping to a shaped opening goes
            // into area, not into this field.
            this.profile = Ifc4ParametricUtils.this.getRectangle(minX, maxX, minY, maxY);
            if (panel != null) {
                this.frameDepth     = ifc4.getPositiveLengthMeasure(panel.getFrameDepth(), 20.0);
                this.frameThickness = ifc4.getPositiveLengthMeasure(panel.getFrameThickness(), 2.0);
            } else {
                this.frameDepth     = 20.0;
                this.frameThickness = 2.0;
            }
        }
    }

    // span layout of lining properties, vertical lines: X-offsets; horizontal line: Y-offsets
    private class WindowLiningProperties {
        /**
         * Overall size with the imported-opening fallback; createWindowGeometry builds nothing
         * unless both are positive.
         */
        private double width;
        private double height;
        private double depth;
        private double thickness;
        private double transomThickness;
        private double mullionThickness;
        private double firstTransomOffset;
        private double secondTransomOffset;
        private double firstMullionOffset;
        private double secondMullionOffset;

        private WindowLiningProperties(
                final IFCWINDOW window,
                final IFCWINDOWLININGPROPERTIES lining,
                final IFCWINDOWSTYLEOPERATIONENUM operation)
        {
            this.width  = getOverallWidth(window);
            this.height = getOverallHeight(window);
            this.depth     = ifc4.getPositiveLengthMeasure(lining.getLiningDepth(), 0.0);
            this.thickness = ifc4.getPositiveLengthMeasure(lining.getLiningThickness(), 0.0);
            // Transom and mullion thickness default to the lining thickness when they are missing.
            this.transomThickness = ifc4.getPositiveLengthMeasure(lining.getTransomThickness(), this.thickness);
            this.mullionThickness = ifc4.getPositiveLengthMeasure(lining.getMullionThickness(), this.thickness);
            // Offsets are ratios of the width or height, and 0 means missing; the rules below then
            // choose defaults by layout.
            this.firstTransomOffset    = ifc4.getNormalisedRatioMeasure(lining.getFirstTransomOffset(), 0.0);
            this.secondTransomOffset   = ifc4.getNormalisedRatioMeasure(lining.getSecondTransomOffset(), 0.0);
            this.firstMullionOffset    = ifc4.getNormalisedRatioMeasure(lining.getFirstMullionOffset(), 0.0);
            this.secondMullionOffset   = ifc4.getNormalisedRatioMeasure(lining.getSecondMullionOffset(), 0.0);

            // Triple vertical layouts default their missing mullions to thirds. Their transom
            // ratios stay 0, which is harmless because that layout reads only y[0] and y[5].
            if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_VERTICAL)) {
                if (this.firstMullionOffset == 0) {
                    this.firstMullionOffset = 1.0 / 3.0;
                }
                if (this.secondMullionOffset == 0) {
                    this.secondMullionOffset = 2.0 / 3.0;
                }

            } else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_HORIZONTAL)) {
                // Triple horizontal layouts default their missing transoms to thirds and read only
                // x[0] and x[5], so the mullion ratios stay 0.
                if (this.firstTransomOffset == 0) {
                    this.firstTransomOffset = 1.0 / 3.0;
                }
                if (this.secondTransomOffset == 0) {
                    this.secondTransomOffset = 2.0 / 3.0;
                }
            } else {
               // All other layouts default every missing ratio to 0.5, so double layouts and the
               // split parts of the T-shaped triple layouts divide at the middle.
               if (this.firstTransomOffset ==0) this.firstTransomOffset = 0.5;
               if (this.firstMullionOffset ==0) this.firstMullionOffset = 0.5;
               if (this.secondTransomOffset==0) this.secondTransomOffset= 0.5;
               if (this.secondMullionOffset==0) this.secondMullionOffset= 0.5;
            }
        }

        /**
         * Example: width 1200, lining thickness 60, mullion thickness 40, ratios 1/3 and 2/3 give
         * 60, 380, 420, 780, 820 and 1140.
         */
        private double[] getHorizontalCoordinates() {
            final double t = 0.5 * this.mullionThickness;
            return new double[]{
                thickness,
                firstMullionOffset  * this.width - t,
                firstMullionOffset  * this.width + t,
                secondMullionOffset * this.width - t,
                secondMullionOffset * this.width + t,
                this.width - thickness
            };
        }

        /**
         * Example: height 1500, lining thickness 60, transom thickness 40, ratio 0.5 give 60, 730,
         * 770, 730, 770 and 1440. The second pair repeats the first when both ratios are equal.
         */
        private double[] getVerticalCoordinates() {
            final double t = 0.5 * this.transomThickness;
            return new double[]{
                thickness,
                firstTransomOffset  * this.height - t,
                firstTransomOffset  * this.height + t,
                secondTransomOffset * this.height - t,
                secondTransomOffset * this.height + t,
                this.height - thickness
            };
        }
    }
}
