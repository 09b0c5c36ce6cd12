/*
 * Builds boundary-representation geometry for IFC 2x doors and windows from the lining and panel
 * parameters in their style property sets, not from explicit shapes. The two package-level entry
 * points collect the relevant property sets and pass one shared set of point, strip and contour
 * lists through helpers. These helpers append box faces (jambs, head, transom, threshold, casings,
 * door leaves) or ask the geometry factory to extrude window profiles. Each box face adds four
 * points, one 4 to the strip list and one 1 to the contour list, so the three lists stay in step.
 * Overall sizes come from the fill entity and fall back to the imported opening when the fill
 * gives zero.
 */
package com.renlerex.sae.step;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCDOORLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELOPERATIONENUM;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELPOSITIONENUM;
import com.renlerex.sae.step.ifc2x.IFCDOORPANELPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc2x.IFCPROPERTYSETDEFINITION;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.sae.step.ifc2x.IFCWINDOWLININGPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCWINDOWPANELPOSITIONENUM;
import com.renlerex.sae.step.ifc2x.IFCWINDOWPANELPROPERTIES;
import com.renlerex.sae.step.ifc2x.IFCWINDOWSTYLE;
import com.renlerex.sae.step.ifc2x.IFCWINDOWSTYLEOPERATIONENUM;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

class Ifc2xParametricUtils
{
    /**
     * Reads IFC length and ratio measures with defaults, and looks up the imported opening for a
     * door or window; the size and profile helpers depend on it.
     */
    private final Ifc2xInterface ifc2x;


    Ifc2xParametricUtils(Ifc2xInterface ifc2x)
    {
        this.ifc2x = ifc2x;
    }


    /**
     * Appends lining geometry from the first lining property set and one leaf for every panel
     * property set, all into the same lists. The brep is always built, but null is returned unless
     * some step reported added polygons.
     */
    GEntity getDoorParametricGeometry(IFCDOOR door, IFCDOORSTYLE doorStyle)
    {
        ArrayList<Point> pointList = new ArrayList<Point>();
        ArrayList<Integer> stripList = new ArrayList<Integer>();
        ArrayList<Integer> contourList = new ArrayList<Integer>();
        boolean polygonsAdded = false;

        // With no property sets at all, nothing is added and the method returns null.
        Vector<IFCPROPERTYSETDEFINITION> propertySets = doorStyle.getHasPropertySets();
        if (propertySets != null) {
            IFCDOORLININGPROPERTIES liningProperties = null;
            Iterator<IFCPROPERTYSETDEFINITION> iter = propertySets.iterator();
            while (iter.hasNext()) {
                IFCPROPERTYSETDEFINITION propertySet = iter.next();
                // Only the first lining property set is used because of the break. If none is
                // found, liningProperties stays null and the panel step then works with zero
                // lining values.
                if ((propertySet != null) && (propertySet instanceof IFCDOORLININGPROPERTIES)) {
                    liningProperties = (IFCDOORLININGPROPERTIES) propertySet;
                    polygonsAdded |= createDoorLiningGeometry(door, liningProperties, pointList, stripList, contourList);
                    break;
                }
            }
            // This second scan runs after the lining scan so every panel sees the lining values,
            // whatever order the sets appear in.
            Iterator<IFCPROPERTYSETDEFINITION> iter1 = propertySets.iterator();
            while (iter1.hasNext()) {
                IFCPROPERTYSETDEFINITION propertySet = iter1.next();
                if ((propertySet != null) && (propertySet instanceof IFCDOORPANELPROPERTIES)) {
                    IFCDOORPANELPROPERTIES panelProperties = (IFCDOORPANELPROPERTIES) propertySet;
                    // The |= keeps the flag true once any earlier step has added polygons.
                    polygonsAdded |= createDoorPanelGeometry(door, panelProperties, liningProperties,
                            pointList, stripList, contourList);
                }
            }
        }

        BoundaryRepresentation brep = new BoundaryRepresentation(null);
        brep.setPolygons(pointList, stripList, contourList);
        return polygonsAdded ? brep : null;
    }


    /**
     * Window geometry needs a lining property set. Without one, or when the style has no property
     * sets, null is returned. All panel property sets are gathered in list order and matched to
     * panel slots later by their position.
     */
    GEntity getWindowParametricGeometry(IFCWINDOW window, IFCWINDOWSTYLE windowStyle)
    {
        ArrayList<Point> pointList = new ArrayList<Point>();
        ArrayList<Integer> stripList = new ArrayList<Integer>();
        ArrayList<Integer> contourList = new ArrayList<Integer>();
        BoundaryRepresentation brep = null;

        Vector<IFCPROPERTYSETDEFINITION> psets = windowStyle.getHasPropertySets();
        // The operation type picks the panel layout. If it is null, createWindowGeometry returns
        // false and no brep is made.
        IFCWINDOWSTYLEOPERATIONENUM windowOperation = windowStyle.getOperationType();
        if (psets != null) {
            IFCWINDOWLININGPROPERTIES liningProperties = null;
            ArrayList<IFCWINDOWPANELPROPERTIES> panelProperties = new ArrayList<IFCWINDOWPANELPROPERTIES>();
            Iterator<IFCPROPERTYSETDEFINITION> iter = psets.iterator();
            while (iter.hasNext()) {
                IFCPROPERTYSETDEFINITION pset = iter.next();
                // instanceof is false for null entries, so they are skipped without a separate
                // check.
                if (pset instanceof IFCWINDOWLININGPROPERTIES) {
                    liningProperties = (IFCWINDOWLININGPROPERTIES) pset;
                    break;
                }
            }
            Iterator<IFCPROPERTYSETDEFINITION> iter1 = psets.iterator();
            while (iter1.hasNext()) {
                IFCPROPERTYSETDEFINITION pset = iter1.next();
                if (pset instanceof IFCWINDOWPANELPROPERTIES) {
                    panelProperties.add((IFCWINDOWPANELPROPERTIES) pset);
                }
            }

            // The brep is created only when geometry was actually appended; otherwise the method
            // returns null.
            if (liningProperties != null) {
                boolean polygonsAdded = createWindowGeometry(window, windowOperation, liningProperties, panelProperties,
                        pointList, stripList, contourList);
                if (polygonsAdded) {
                    brep = new BoundaryRepresentation(null);
                    brep.setPolygons(pointList, stripList, contourList);
                }
            }
        }
        return brep;
    }


    /**
     * Uses a door frame where x runs across the width, y through the wall starting at
     * liningOffset, and z upward. Missing measures read as 0, which disables the part that needs
     * them. Example: width 900, height 2100, lining thickness 50, depth 100, offset 0 gives a left
     * jamb at x 0..50, a right jamb at x 850..900 (both z 0..2100, y 0..100) and a head at x
     * 50..850, z 2050..2100.
     */
    private boolean createDoorLiningGeometry(IFCDOOR door, IFCDOORLININGPROPERTIES liningProperties,
                                             ArrayList<Point> pointList, ArrayList<Integer> stripList, ArrayList<Integer> contourList)
    {
        if ((door == null) || (liningProperties == null)) {
            return false;
        }
        boolean polygonsAdded = false;

        double width = getOverallWidth(door);
        double height = getOverallHeight(door);
        double liningDepth = ifc2x.getPositiveLengthMeasure(liningProperties.getLiningDepth(), 0);
        double liningThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getLiningThickness(), 0);
        double liningOffset = ifc2x.getLengthMeasure(liningProperties.getLiningOffset(), 0);
        double thresholdDepth = ifc2x.getPositiveLengthMeasure(liningProperties.getThresholdDepth(), 0);
        double thresholdThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getThresholdThickness(), 0);
        double thresholdOffset = ifc2x.getLengthMeasure(liningProperties.getThresholdOffset(), 0);
        double transomThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getTransomThickness(), 0);
        double transomOffset = ifc2x.getLengthMeasure(liningProperties.getTransomOffset(), 0);
        double casingThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getCasingThickness(), 0);
        double casingDepth = ifc2x.getPositiveLengthMeasure(liningProperties.getCasingDepth(), 0);

        // Jambs and head need positive width, height, lining depth and lining thickness; if any is
        // zero, this block adds nothing.
        if ((width > 0) && (height > 0) && (liningDepth > 0) && (liningThickness > 0)) {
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

            // The transom spans between the jambs, from transomOffset up by its thickness.
            // Example: offset 2000 and thickness 40 give z 2000..2040. A zero offset or thickness
            // skips it.
            if ((transomThickness > 0) && (transomOffset > 0)) {
                h0 = transomOffset;
                h1 = transomOffset + transomThickness;
                Point[] dp4 = createBoxPoints(new Point(w1, d0, h0), new Point(w2, d1, h1));
                addBoxToBRep(dp4, pointList, stripList, contourList, false);
            }
        }

        // This block does not test width or the lining, so a threshold can be added even when the
        // jamb block above was skipped. It spans x 0..width and z 0..thresholdThickness, with y
        // shifted by thresholdOffset.
        if ((thresholdDepth > 0) && (thresholdThickness > 0)) {
            double w = width;
            double h = thresholdThickness;
            double d0 = thresholdOffset;
            double d1 = thresholdDepth + thresholdOffset;
            Point[] dp = createBoxPoints(new Point(0, d0, 0), new Point(w, d1, h));
            addBoxToBRep(dp, pointList, stripList, contourList, false);
            polygonsAdded = true;
        }

        // Casing depth and casing thickness only decide whether this block runs. The box sizes
        // come from the lining values: the three lining boxes are added once, then moved along y
        // and added again.
        if ((width > 0) && (height > 0) && (liningDepth > 0) && (liningThickness > 0) && (casingDepth > 0)
                && (casingThickness > 0)) {
            double w0 = 0;
            double w1 = liningThickness;
            double w2 = width - liningThickness;
            double w3 = width;
            double h0 = height - liningThickness;
            double h1 = height;
            double d0 = liningOffset;
            double d1 = liningDepth + liningOffset;

            // Example: liningOffset -20 and liningDepth 100 give a shift of 120, so boxes spanning
            // y -20..80 move to y 100..200.
            Point offset = new Point(0, Math.abs(liningOffset) + liningDepth, 0);

            Point[] dp1 = createBoxPoints(new Point(w0, d0, 0), new Point(w1, d1, h1));
            Point[] dp2 = createBoxPoints(new Point(w2, d0, 0), new Point(w3, d1, h1));
            Point[] dp3 = createBoxPoints(new Point(w1, d0, h0), new Point(w2, d1, h1));

            addBoxToBRep(dp1, pointList, stripList, contourList, false);
            addBoxToBRep(dp2, pointList, stripList, contourList, false);
            addBoxToBRep(dp3, pointList, stripList, contourList, false);
            // movePoints changes the dp arrays in place. addBoxToBRep stores copies, so the faces
            // added just above keep their original position.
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
     * A missing or zero overall width falls back to the imported opening's width. It stays 0 when
     * there is no opening, which later disables the lining.
     */
    private double getOverallWidth(IFCWINDOW fill)
    {
        double result = ifc2x.getPositiveLengthMeasure(fill.getOverallWidth(), 0);
        if (result == 0) {
            SOpening opening = ifc2x.getImportedOpening(fill);
            if (opening != null) {
                result = opening.width.getDoubleValue();
            }
        }
        return result;
    }


    /**
     * Same fallback as the width: the opening's height is used when the window gives zero, else
     * the result stays 0.
     */
    private double getOverallHeight(IFCWINDOW fill)
    {
        double result = ifc2x.getPositiveLengthMeasure(fill.getOverallHeight(), 0);
        if (result == 0) {
            SOpening opening = ifc2x.getImportedOpening(fill);
            if (opening != null) {
                result = opening.height.getDoubleValue();
            }
        }
        return result;
    }


    /**
     * Door version of the width fallback. A zero result makes both lining and panel geometry skip
     * their main blocks.
     */
    private double getOverallWidth(IFCDOOR fill)
    {
        double result = ifc2x.getPositiveLengthMeasure(fill.getOverallWidth(), 0);
        if (result == 0) {
            SOpening opening = ifc2x.getImportedOpening(fill);
            if (opening != null) {
                result = opening.width.getDoubleValue();
            }
        }
        return result;
    }


    /**
     * Door version of the height fallback, with the same zero behaviour as the width.
     */
    private double getOverallHeight(IFCDOOR fill)
    {
        double result = ifc2x.getPositiveLengthMeasure(fill.getOverallHeight(), 0);
        if (result == 0) {
            SOpening opening = ifc2x.getImportedOpening(fill);
            if (opening != null) {
                result = opening.height.getDoubleValue();
            }
        }
        return result;
    }


    /**
     * Returns the outer curve of the opening's extrusion profile in global coordinates. It returns
     * null when the opening has no Extrusion or the curve has fewer than three points.
     */
    private Point[] getOpeningProfile(SOpening opening)
    {
        Point[] profile = null;
        GEntity geometry = opening.getGeometry(Extrusion.class);
        TransformationMatrix global = opening.getGlobalTransformation();
        if (geometry instanceof Extrusion) {
            Extrusion extrusion = (Extrusion) geometry;
            profile = extrusion.profile.getOuterCurve(global);
            if (profile.length >= 3) {
                // Drop the closing point if the curve repeats its first point
                int last = profile.length - 1;
                if (profile[0].epsilonEquals(profile[last], 0.01)) {
                    Point[] openProfile = new Point[last];
                    System.arraycopy(profile, 0, openProfile, 0, last);
                    profile = openProfile;
                }
            }
            else {
                profile = null;
            }
        }
        return profile;
    }


    /**
     * Null when the door has no imported opening or that opening has no usable extruded profile.
     */
    private Point[] getOpeningProfile(IFCDOOR fill)
    {
        Point[] profile = null;
        SOpening opening = ifc2x.getImportedOpening(fill);
        if (opening != null) {
            profile = getOpeningProfile(opening);
        }
        return profile;
    }


    /**
     * Null when the window has no imported opening or that opening has no usable extruded profile;
     * createWindowGeometry then falls back to a rectangle.
     */
    private Point[] getOpeningProfile(IFCWINDOW fill)
    {
        Point[] profile = null;
        SOpening opening = ifc2x.getImportedOpening(fill);
        if (opening != null) {
            profile = getOpeningProfile(opening);
        }
        return profile;
    }


    // Rotates a vertical profile into its own plane and maps it onto the XY plane at the origin
    private void globalToXY(Point[] profile)
    {
        // The wall direction is taken from the first edge whose x or y extent exceeds 1. Shorter
        // edges, such as vertical ones, are skipped. If no edge qualifies, the angle stays 0 and
        // no rotation happens.
        double angle = 0;
        for (int i = 0; i < profile.length - 1; i++) {
            double dx = profile[i].x - profile[i + 1].x;
            double dy = profile[i].y - profile[i + 1].y;
            if ((Math.abs(dx) > 1) || (Math.abs(dy) > 1)) {
                angle = Math.atan2(dy, dx);
                break;
            }
        }

        // Rotating by the negative angle lays that edge along the x axis. Example: an edge from
        // (100,100,0) to (0,0,0) gives angle π/4, and after rotation both points lie on the x
        // axis. The points are changed in place while the minimum x and z are tracked.
        Transform3D trm = new Transform3D();
        trm.rotZ(-angle);
        double minX = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        for (int i = 0; i < profile.length; i++) {
            trm.transform(profile[i]);
            minX = Math.min(profile[i].x, minX);
            minZ = Math.min(profile[i].z, minZ);
        }

        // Shifts the profile so its lowest x and z become 0, then moves height from z into y and
        // flattens z. The caller can then treat the profile as a 2D outline in the XY plane.
        for (int i = 0; i < profile.length; i++) {
            Point p = profile[i];
            p.x -= minX;
            p.y = p.z - minZ;
            p.z = 0;
        }
    }


    /**
     * Builds the window in a local frame with width along x, height along y and depth along z. The
     * lining is extruded from z 0 to the lining depth, with the panel outlines cut out as holes.
     * Each panel is then extruded from the lining depth outward by its frame depth. Returns false
     * on null input or when any lining dimension is not positive.
     */
    private boolean createWindowGeometry(IFCWINDOW window, IFCWINDOWSTYLEOPERATIONENUM windowOperation,
                                         IFCWINDOWLININGPROPERTIES liningProperties, ArrayList panelProperties,
                                         ArrayList<Point> pointList, ArrayList<Integer> stripList,
                                         ArrayList<Integer> contourList)
    {
        if ((window == null) || (windowOperation == null) || (liningProperties == null)) {
            return false;
        }

        boolean polygonsAdded = false;
        WindowLiningProperties lining = new WindowLiningProperties(window, liningProperties, windowOperation);
        if ((lining.width > 0) && (lining.height > 0) && (lining.depth > 0) && (lining.thickness > 0)) {
            Point[] profile = getOpeningProfile(window);
            WindowPanel[] panels = getWindowPanels(lining, windowOperation, panelProperties);

            // No profile, or one with exactly four points, is treated as rectangular. It is
            // replaced by a rectangle built from the lining width and height, so the opening's
            // real coordinates are not used in this case.
            if ((profile == null) || (profile.length == 4)) {
                profile = getRectangle(0, lining.width, 0, lining.height);
                // The extrusion path runs straight along z, from the origin to the lining depth.
                Point[] route = { new Point(), new Point(0, 0, lining.depth) };
                ArrayList panelProfiles = new ArrayList(panels.length);
                for (int i = 0; i < panels.length; i++) {
                    panelProfiles.add(panels[i].profile);
                }
                GeometryFactory.getInstance().createExtrusion(profile, panelProfiles, route,
                        pointList, stripList, contourList);
                polygonsAdded = true;
            }
            else {
                // For other shapes, the profile is flattened into the window plane and turned into
                // an Area. That area is resized by the negative lining thickness. Each panel
                // rectangle is clipped to the result, and the clipped outlines become the holes.
                globalToXY(profile);
                Area liningArea = LayoutPlugin.polygonToArea(profile);
                LayoutPlugin.resizeArea(liningArea, -lining.thickness);
                ArrayList<Point[]> holes = new ArrayList<Point[]>();
                for (int i = 0; i < panels.length; i++) {
                    panels[i].area = LayoutPlugin.polygonToArea(panels[i].profile);
                    // The clipped area stays on the panel so the panel extrusion below uses the
                    // same outline as its hole.
                    panels[i].area.intersect(liningArea);
                    LayoutPlugin.areaToPolygons(panels[i].area, holes, null);
                }
                Point[] route = { new Point(), new Point(0, 0, lining.depth) };
                GeometryFactory.getInstance().createExtrusion(profile, holes, route,
                        pointList, stripList, contourList);
                polygonsAdded = true;
            }

            for (int i = 0; i < panels.length; i++) {
                // Panels start where the lining ends in depth and extend by the panel's frame
                // depth, which defaults to 20.
                Point[] panelRoute = { new Point(0, 0, lining.depth),
                                       new Point(0, 0, lining.depth + panels[i].frameDepth)
                };
                Point[] panelProfile = panels[i].profile;
                // The area is set only in the non-rectangular branch. There, the first polygon of
                // the clipped area replaces the rectangle; if clipping leaves nothing, the
                // rectangle is kept.
                if (panels[i].area != null) {
                    ArrayList profiles = new ArrayList();
                    LayoutPlugin.areaToPolygons(panels[i].area, profiles, null);
                    if (!profiles.isEmpty()) {
                        panelProfile = (Point[]) profiles.get(0);
                    }
                }
                GeometryFactory.getInstance().createExtrusion(panelProfile, null, panelRoute,
                        pointList, stripList, contourList);
                polygonsAdded = true;
            }

            // Swap the Y and Z coordinates of all generated points
            Iterator iter = pointList.iterator();
            while (iter.hasNext()) {
                Point p = (Point) iter.next();
                double t = p.z;
                p.z = p.y;
                p.y = t;
            }
        }
        return polygonsAdded;
    }


    /**
     * Adds one door leaf, or four for a revolving door, according to the panel operation. Lining
     * values default to 0 when no lining set exists. Panel depth defaults to 30 and the width
     * ratio to 1. Returns false when the door is null, when width, height or panel properties are
     * missing, or when the operation matches none of the branches.
     */
    private boolean createDoorPanelGeometry(IFCDOOR door, IFCDOORPANELPROPERTIES panelProperties,
                                            IFCDOORLININGPROPERTIES liningProperties,
                                            ArrayList<Point> pointList, ArrayList<Integer> stripList, ArrayList<Integer> contourList)
    {
        if (door == null) {
            return false;
        }
        boolean polygonsAdded = false;

        double width = getOverallWidth(door);
        double height = getOverallHeight(door);
        double liningDepth = 0;
        double liningThickness = 0;
        double liningOffset = 0;
        double thresholdThickness = 0;
        double transomOffset = 0;
        if (liningProperties != null) {
            liningDepth = ifc2x.getPositiveLengthMeasure(liningProperties.getLiningDepth(), liningDepth);
            liningThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getLiningThickness(), liningThickness);
            liningOffset = ifc2x.getLengthMeasure(liningProperties.getLiningOffset(), liningOffset);
            thresholdThickness = ifc2x.getPositiveLengthMeasure(liningProperties.getThresholdThickness(), thresholdThickness);
            transomOffset = ifc2x.getLengthMeasure(liningProperties.getTransomOffset(), transomOffset);
        }

        if ((width > 0) && (height > 0) && (panelProperties != null)) {
            double depth = ifc2x.getPositiveLengthMeasure(panelProperties.getPanelDepth(), 30);
            double widthRatio = Ifc2xInterface.getNormalisedRatioMeasure(panelProperties.getPanelWidth(), 1);
            IFCDOORPANELOPERATIONENUM panelOperation = panelProperties.getPanelOperation();
            IFCDOORPANELPOSITIONENUM panelPosition = panelProperties.getPanelPosition();
            double w;
            double d = depth;
            // Leaf height is the clear height between threshold and head. Example: height 2100,
            // lining thickness 50, threshold 20 gives 2030. With a transom offset of 2000, it
            // becomes 1980.
            double h = height - liningThickness - thresholdThickness;
            if (transomOffset > 0) {
                h = transomOffset - thresholdThickness;
            }

            // Swinging, double-acting and undefined leaves share one box. Example: width 900 and
            // ratio 1 give w 897.75. A right-hand leaf then starts at x 2.25, and with lining
            // offset 0, depth 100 and thickness 50, the leaf sits at y 50.
            if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.DOUBLE_ACTING) ||
                    panelOperation.equals(IFCDOORPANELOPERATIONENUM.SWINGING) ||
                    panelOperation.equals(IFCDOORPANELOPERATIONENUM.NOTDEFINED)) {
                w = widthRatio * width * 0.9975;
                Point offset = new Point(0, liningOffset + liningDepth - liningThickness, thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.x = width - w;
                }
                createSwingingDoorPanelGeometry(w, d, h, offset, 0, pointList, stripList, contourList);
                polygonsAdded = true;
            }
            else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.REVOLVING)) {
                w = 0.5 * width - liningThickness;
                Point offset = new Point(0.5 * width, liningOffset + liningDepth, thresholdThickness);
                createSwingingDoorPanelGeometry(w, d, h, offset, 0, pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset, 0.5 * Math.PI, pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset, 1.0 * Math.PI, pointList, stripList, contourList);
                createSwingingDoorPanelGeometry(w, d, h, offset, 1.5 * Math.PI, pointList, stripList, contourList);
                polygonsAdded = true;
            }
            else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.SLIDING)) {
                w = widthRatio * width - liningThickness;
                Point offset = new Point(liningThickness - 0.0025 * w, liningOffset + liningDepth - liningThickness,
                        thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.x = width - liningThickness - 0.9975 * w;
                }
                createSwingingDoorPanelGeometry(w, d, h, offset, 0, pointList, stripList, contourList);
                polygonsAdded = true;
            }
            else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.FOLDING)) {
                w = 0.6 * widthRatio * width - 2 * liningThickness;
                Point offset = new Point(liningThickness, liningOffset + liningDepth, thresholdThickness);
                if (panelPosition.equals(IFCDOORPANELPOSITIONENUM.RIGHT)) {
                    offset.set(width - w - liningThickness, liningOffset + liningDepth, thresholdThickness);
                }
                createFoldingDoorPanelGeometry(w, d, h, offset, pointList, stripList, contourList);
                polygonsAdded = true;
            }
            else if (panelOperation.equals(IFCDOORPANELOPERATIONENUM.ROLLINGUP)) {
                w = width - 2 * liningThickness;
                Point offset = new Point(liningThickness, liningOffset + liningDepth, thresholdThickness + 0.6 * h);
                createSwingingDoorPanelGeometry(w, d, 0.4 * h, offset, 0, pointList, stripList, contourList);
                polygonsAdded = true;
            }
        }

        return polygonsAdded;
    }


    /**
     * Splits the lining interior into panel rectangles according to the style operation. Each slot
     * takes the panel property set with the matching position. A later set with the same position
     * replaces an earlier one, and a missing position yields null, so WindowPanel uses its
     * defaults.
     */
    private WindowPanel[] getWindowPanels(WindowLiningProperties lining, IFCWINDOWSTYLEOPERATIONENUM operation,
                                          ArrayList panelProperties)
    {
        HashMap map = new HashMap();
        Iterator iter = panelProperties.iterator();
        while (iter.hasNext()) {
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) iter.next();
            map.put(prob.getPanelPosition(), prob);
        }

        ArrayList panels = new ArrayList();
        // Coordinate index 0 is the inner lining face at the low side, 1 and 2 are the two faces
        // of the first mullion or transom, 3 and 4 those of the second, and 5 is the inner lining
        // face at the high side. Example: width 1200, thickness 50, mullion thickness 50, first
        // offset 0.5 gives x[0] 50, x[1] 575, x[2] 625, x[5] 1150.
        double[] x = lining.getHorizontalCoordinates();
        double[] y = lining.getVerticalCoordinates();
        if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.DOUBLE_PANEL_VERTICAL)) {
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.LEFT);
            panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT);
            panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.DOUBLE_PANEL_HORIZONTAL)) {
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM);
            panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.TOP);
            panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_VERTICAL)) {
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.LEFT);
            panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.MIDDLE);
            panels.add(new WindowPanel(prob, x[2], x[3], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT);
            panels.add(new WindowPanel(prob, x[4], x[5], y[0], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_HORIZONTAL)) {
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM);
            panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.MIDDLE);
            panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[3]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.TOP);
            panels.add(new WindowPanel(prob, x[0], x[5], y[4], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_BOTTOM)) {
            // The bottom panel spans the full width below the first transom. The left and right
            // panels above it split at the first mullion.
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM);
            panels.add(new WindowPanel(prob, x[0], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.LEFT);
            panels.add(new WindowPanel(prob, x[0], x[1], y[2], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT);
            panels.add(new WindowPanel(prob, x[2], x[5], y[2], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_TOP)) {
            // Mirror of the bottom layout: the top panel lies above the first transom, and the two
            // panels below it split at the first mullion.
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.TOP);
            panels.add(new WindowPanel(prob, x[0], x[5], y[2], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.LEFT);
            panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT);
            panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[1]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_LEFT)) {
            // The left panel takes the full height left of the first mullion. The space to its
            // right splits at the first transom into bottom and top.
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.LEFT);
            panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM);
            panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.TOP);
            panels.add(new WindowPanel(prob, x[2], x[5], y[2], y[5]));
        }
        else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_RIGHT)) {
            // The right panel takes the full height right of the first mullion. The space to its
            // left splits at the first transom into bottom and top.
            IFCWINDOWPANELPROPERTIES prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.RIGHT);
            panels.add(new WindowPanel(prob, x[2], x[5], y[0], y[5]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.BOTTOM);
            panels.add(new WindowPanel(prob, x[0], x[1], y[0], y[1]));
            prob = (IFCWINDOWPANELPROPERTIES) map.get(IFCWINDOWPANELPOSITIONENUM.TOP);
            panels.add(new WindowPanel(prob, x[0], x[1], y[2], y[5]));
        }
        else {
            // Any other operation gives a single panel filling the lining interior, with default
            // frame values.
            panels.add(new WindowPanel(null, x[0], x[5], y[0], y[5]));
        }

        return (WindowPanel[]) panels.toArray(new WindowPanel[panels.size()]);
    }


    /**
     * Returns the corners counterclockwise in the XY plane when min is below max on both axes,
     * starting at the low corner.
     */
    private Point[] getRectangle(double minX, double maxX, double minY, double maxY)
    {
        return new Point[] { new Point(minX, minY, 0),
                             new Point(maxX, minY, 0),
                             new Point(maxX, maxY, 0),
                             new Point(minX, maxY, 0)
        };
    }


    private void createFoldingDoorPanelGeometry(double w, double d, double h, Point offset,
                                                ArrayList<Point> pointList, ArrayList<Integer> stripList, ArrayList<Integer> contourList)
    {
        // One fold is used per 150 units of run, truncated, with at least two. Example: w 440
        // gives 2 folds of width 220 with fhw 110.
        int nFolds = (int) (w / 150);
        if (nFolds < 2) {
            nFolds = 2;
        }

        double fw = w / (nFolds);
        double fhw = 0.5 * fw;
        Point foldOffset = new Point(fw, 0, 0);

        // Each fold is two slanted eight-point blocks of depth d forming a V in plan. The first
        // rises from (0,0) to (fhw,fw), and the second returns to (fw,0). Their corners follow the
        // same index layout as createBoxPoints, so addBoxToBRep can use them.
        Point[] p1 = { new Point(0, 0, 0),
                       new Point(fhw, fw, 0),
                       new Point(fhw, fw + d, 0),
                       new Point(0, d, 0),
                       new Point(0, 0, h),
                       new Point(fhw, fw, h),
                       new Point(fhw, fw + d, h),
                       new Point(0, d, h),
        };

        Point[] p2 = { new Point(fhw, fw, 0),
                       new Point(fw, 0, 0),
                       new Point(fw, d, 0),
                       new Point(fhw, fw + d, 0),
                       new Point(fhw, fw, h),
                       new Point(fw, 0, h),
                       new Point(fw, d, h),
                       new Point(fhw, fw + d, h),
        };

        movePoints(p1, offset);
        movePoints(p2, offset);

        // addBoxToBRep copies the points, so shifting p1 and p2 by one fold width after each add
        // leaves earlier folds in place.
        for (int i = 0; i < nFolds; i++) {
            addBoxToBRep(p1, pointList, stripList, contourList, false);
            addBoxToBRep(p2, pointList, stripList, contourList, false);
            movePoints(p1, foldOffset);
            movePoints(p2, foldOffset);
        }
    }


    private void createSwingingDoorPanelGeometry(double w, double d, double h, Point offset, double swingAngle,
                                                 ArrayList<Point> pointList, ArrayList<Integer> stripList, ArrayList<Integer> contourList)
    {
        // The box is built at the origin so the rotation pivots on its own corner. The shift by
        // offset comes after the rotation so the pivot ends up at the offset.
        Point[] dp = createBoxPoints(new Point(0, 0, 0), new Point(w, d, h));
        if (swingAngle != 0) {
            rotatePointsAboutZAxis(dp, swingAngle);
        }
        movePoints(dp, offset);
        addBoxToBRep(dp, pointList, stripList, contourList, false);
    }


    /**
     * Corners 0 to 3 run around the min-z face from (min.x,min.y) through (max.x,min.y) and
     * (max.x,max.y) to (min.x,max.y). Corners 4 to 7 repeat that at max z. addBoxToBRep depends on
     * this index layout.
     */
    private Point[] createBoxPoints(Point min, Point max)
    {
        Point[] dp = { new Point(min.x, min.y, min.z),
                       new Point(max.x, min.y, min.z),
                       new Point(max.x, max.y, min.z),
                       new Point(min.x, max.y, min.z),
                       new Point(min.x, min.y, max.z),
                       new Point(max.x, min.y, max.z),
                       new Point(max.x, max.y, max.z),
                       new Point(min.x, max.y, max.z),
        };
        return dp;
    }


    private void addBoxToBRep(Point[] box, ArrayList<Point> pList, ArrayList<Integer> stripList, ArrayList<Integer> contourList,
                              boolean invert)
    {
        // Adds all six faces of the box.
        addBoxToBRep(box,
                pList, stripList, contourList,
                true, true, true, true, true, true,
                invert);
    }


    /**
     * Appends the chosen faces in the order bottom, top, front, back, left, right. Each face adds
     * four points, a strip count of 4 and a contour count of 1. Anything other than an eight-point
     * array adds nothing.
     */
    private void addBoxToBRep(Point[] box,
                              ArrayList<Point> pList, ArrayList<Integer> stripList, ArrayList<Integer> contourList,
                              boolean bottom, boolean top, boolean front, boolean back, boolean left, boolean right,
                              boolean invert)
    {
        if (box != null && box.length == 8) {
            // Faces get copies of the points, so later moves of the caller's array do not change
            // what was added, and faces that share a corner do not share a point object.
            Point[] b = new Point[box.length];
            final Integer ONE = new Integer(1);
            final Integer FOUR = new Integer(4);

            for (int i = 0; i < box.length; i++) {
                b[i] = new Point(box[i]);
            }

            if (bottom) {
                if (invert) {
                    pList.add(b[1]);
                    pList.add(b[2]);
                    pList.add(b[3]);
                    pList.add(b[0]);
                }
                else {
                    // Without invert, the vertex orders give outward normals by the right-hand
                    // rule for a box from createBoxPoints. For example, bottom 0,3,2,1 faces -z
                    // and front 0,1,5,4 faces -y. Invert reverses each order and flips the face.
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                }
                else {
                    pList.add(b[1]);
                    pList.add(b[2]);
                    pList.add(b[6]);
                    pList.add(b[5]);
                }
                stripList.add(FOUR);
                contourList.add(ONE);
            }
        }
    }


    /**
     * Moves the given points themselves, in place; callers that reuse an array rely on this.
     */
    private void movePoints(Point[] points, Point vector)
    {
        for (int i = 0; i < points.length; i++) {
            points[i].add(vector);
        }
    }


    /**
     * Rotates counterclockwise about the z axis through the origin, leaving z unchanged. Example:
     * a quarter turn maps (w,0) to (0,w).
     */
    private void rotatePointsAboutZAxis(Point[] points, double angle)
    {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        for (int i = 0; i < points.length; i++) {
            double tmpx = c * points[i].x - s * points[i].y;
            double tmpy = s * points[i].x + c * points[i].y;
            points[i].x = tmpx;
            points[i].y = tmpy;
        }
    }


    /**
     * Holds one window panel's rectangle in the window plane with its frame sizes. area stays null
     * unless createWindowGeometry clips the panel to a non-rectangular lining.
     */
    private class WindowPanel
    {
        /**
         * Length of the panel's extrusion beyond the lining depth.
         */
        private final double frameDepth;
        private final double frameThickness;
        private final Point[] profile;
        private Area area = null;


        /**
         * With no matching panel property set, or with missing measures, the frame depth is 20 and
         * the frame thickness 2.
         */
        private WindowPanel(IFCWINDOWPANELPROPERTIES panel, double minX, double maxX, double minY, double maxY)
        {
            profile = getRectangle(minX, maxX, minY, maxY);
            if (panel != null) {
                frameDepth = ifc2x.getPositiveLengthMeasure(panel.getFrameDepth(), 20);
                frameThickness = ifc2x.getPositiveLengthMeasure(panel.getFrameThickness(), 2);
            }
            else {
                frameDepth = 20;
                frameThickness = 2;
            }
        }

    }


    /**
     * Holds lining measures for one window in model units. Mullion and transom offsets are
     * fractions of the width and height.
     */
    private class WindowLiningProperties
    {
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


        private WindowLiningProperties(IFCWINDOW window, IFCWINDOWLININGPROPERTIES lining,
                                       IFCWINDOWSTYLEOPERATIONENUM operation)
        {
            width = getOverallWidth(window);
            height = getOverallHeight(window);
            depth = ifc2x.getPositiveLengthMeasure(lining.getLiningDepth(), 0);
            thickness = ifc2x.getPositiveLengthMeasure(lining.getLiningThickness(), 0);
            // Missing transom or mullion thickness falls back to the lining thickness.
            transomThickness = ifc2x.getPositiveLengthMeasure(lining.getTransomThickness(), thickness);
            mullionThickness = ifc2x.getPositiveLengthMeasure(lining.getMullionThickness(), thickness);
            firstTransomOffset = Ifc2xInterface.getNormalisedRatioMeasure(lining.getFirstTransomOffset(), 0);
            secondTransomOffset = Ifc2xInterface.getNormalisedRatioMeasure(lining.getSecondTransomOffset(), 0);
            firstMullionOffset = Ifc2xInterface.getNormalisedRatioMeasure(lining.getFirstMullionOffset(), 0);
            secondMullionOffset = Ifc2xInterface.getNormalisedRatioMeasure(lining.getSecondMullionOffset(), 0);

            // A zero offset is treated as missing. Triple vertical windows get mullions at one and
            // two thirds and triple horizontal windows get transoms there. All other operations
            // get one half for any zero offset, so unset second divisions coincide with the first.
            if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_VERTICAL)) {
                if (firstMullionOffset == 0) {
                    firstMullionOffset = 1.0 / 3;
                }
                if (secondMullionOffset == 0) {
                    secondMullionOffset = 2.0 / 3;
                }
            }
            else if (operation.equals(IFCWINDOWSTYLEOPERATIONENUM.TRIPLE_PANEL_HORIZONTAL)) {
                if (firstTransomOffset == 0) {
                    firstTransomOffset = 1.0 / 3;
                }
                if (secondTransomOffset == 0) {
                    secondTransomOffset = 2.0 / 3;
                }
            }
            else {
                if (firstTransomOffset == 0) {
                    firstTransomOffset =  0.5;
                }
                if (firstMullionOffset == 0) {
                    firstMullionOffset =  0.5;
                }
                if (secondTransomOffset == 0) {
                    secondTransomOffset =  0.5;
                }
                if (secondMullionOffset == 0) {
                    secondMullionOffset =  0.5;
                }
            }
        }


        /**
         * Example: width 1200, thickness 60, mullion thickness 40, offsets one third and two
         * thirds give t 20 and [60, 380, 420, 780, 820, 1140].
         */
        private double[] getHorizontalCoordinates()
        {
            double t = 0.5 * mullionThickness;
            return new double[]{ thickness,
                                 firstMullionOffset * width - t,
                                 firstMullionOffset * width + t,
                                 secondMullionOffset * width - t,
                                 secondMullionOffset * width + t,
                                 width - thickness
            };
        }


        /**
         * Same pattern over the height, using the transom thickness and transom offsets. Example:
         * height 1500, thickness 60, transom thickness 60, first offset 0.5 gives index 1 at 720
         * and index 2 at 780.
         */
        private double[] getVerticalCoordinates()
        {
            double t = 0.5 * transomThickness;
            return new double[]{ thickness,
                                 firstTransomOffset * height - t,
                                 firstTransomOffset * height + t,
                                 secondTransomOffset * height - t,
                                 secondTransomOffset * height + t,
                                 height - thickness
            };
        }

    }

}
