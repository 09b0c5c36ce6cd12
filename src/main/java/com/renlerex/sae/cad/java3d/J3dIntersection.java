/*
 * Works out whether two geometric entities intersect and measures the overlap in volume, height,
 * width and depth. Intersection status moves from UNDEFINED to a settled value through the
 * intersection tests, and some status changes also reset the stored measures. Volumes and
 * dimensions are computed lazily, with -1 in the inherited fields meaning "not yet computed". Each
 * entity is converted once into a PolygonBrep and held in a static cache behind a weak reference.
 * The convex measurement uses static scratch collections, guarded by a lock on the shared point
 * set.
 */
package com.renlerex.sae.cad.java3d;

import com.renlerex.sae.cad.IntersectionInformation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.IntersectionUtils;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PointSet;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.Polyline;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;
import com.renlerex.sai.pmi.IComponent;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Intersection record that fills the inherited volume and dimension fields on demand. The choice
 * between a polyhedral volume and a convex-hull tube volume depends on the shape and orientation
 * of both entities.
 */
public class J3dIntersection extends IntersectionInformation
{
    public static enum INTERSECTION_STATUS
    {
        /**
         * DUPLICATE, VALIDATED_INTERSECTION and NO_INTERSECTION are settled values that
         * intersects() returns without testing again. UNDEFINED makes calculateConvexVolume
         * resolve the status before it measures anything.
         */
        UNDEFINED, MAPPED, DUPLICATE, NO_INTERSECTION, NO_VOLUME_INTERSECTION, INTERSECTION, VALIDATED_INTERSECTION;
    }

    /** The status of the intersection according to this enum class. */
    private INTERSECTION_STATUS intersectionStatus = INTERSECTION_STATUS.UNDEFINED;

    /* Convenience list. */
    final static ArrayList<Point3d> points = new ArrayList<Point3d>(200);

    /** Tolerance used for the shape crossing test. */
    private static final double SHAPE_INTERSECTION_TOLERANCE = 0.001;

    public INTERSECTION_STATUS getIntersectionStatus()
    {
        return this.intersectionStatus;
    }

    /**
     * Sets the status for the intersection. Note that also the actual instance data of the class is
     * modified if required.
     * 
     * @param status
     */
    void setIntersectionStatus(INTERSECTION_STATUS status)
    {
        // The status is stored before anything is reset, so code that reads the status during
        // clear() already sees the new value.
        this.intersectionStatus = status;

        // A non-intersection keeps its dimensions but clamps negative ones to zero, so a -1 "not
        // computed" height becomes 0.0, and both volumes become 0.0.
        if (status == INTERSECTION_STATUS.NO_INTERSECTION)
        {
            set(0.0, Math.max(0.0, height), Math.max(0.0, width), Math.max(0.0, depth));
            setConcaveVolume(0.0);
        }

        // Every status except UNDEFINED and INTERSECTION calls the inherited clear(), including
        // NO_INTERSECTION after the zeroing above.
        switch (status)
        {
            case DUPLICATE:
            case VALIDATED_INTERSECTION:
            case NO_INTERSECTION:
            case MAPPED:
            case NO_VOLUME_INTERSECTION:
                clear();
                break;
            default:
                // Do nothing.
            break;
        }
    }

    @Override
    public void setIsDuplicate(final boolean isDuplicate)
    {
        super.setIsDuplicate(isDuplicate);

        // Only marking as duplicate changes the status; passing false leaves the current status as
        // it is.
        if (isDuplicate)
        {
            this.setIntersectionStatus(INTERSECTION_STATUS.DUPLICATE);
        }
    }

    public double getVolume()
    {
        final double volume;

        // Uses the tube volume only when getVolumeMethod finds both entities suitable, otherwise
        // the polyhedral volume.
        switch (this.getVolumeMethod())
        {
            case VOLUME_CONVEX_HULL_TUBE:
            {
                volume = this.getVolume(VOLUME_CONVEX_HULL_TUBE);
                break;
            }
            default:
            {
                volume = this.getVolume(VOLUME_POLYHEDRON);
                break;
            }
        }

        return volume;
    }

    private int getVolumeMethod()
    {
        final int ret;

        final GEntity intersecting = this.getIntersecting();
        final GEntity intersected = this.getIntersected();

        // Both entities must qualify. A null entity fails the check and forces VOLUME_POLYHEDRON.
        if (this.hasConstantHorizontalCrossSection(intersecting) && this.hasConstantHorizontalCrossSection(intersected))
        {
            ret = VOLUME_CONVEX_HULL_TUBE;
        }
        else
        {
            ret = VOLUME_POLYHEDRON;
        }

        return ret;
    }

    private boolean isCut(final GEntity geometry)
    {
        // Any Cuts relation at all, even a single one, makes the geometry count as cut.
        final SortedSet<?> cutsRelations = geometry.getRelated(Cuts.class, false);

        return cutsRelations.size() > 0;
    }

    private boolean hasProfileHoles(final GEntity geometry)
    {
        if (geometry instanceof Extrusion)
        {
            final Extrusion extrusion = (Extrusion) geometry;
            // A profile counts as holed only when it has at least one inner curve; a null array
            // counts as no holes.
            final Point[][] holeCurves = extrusion.profile.getInnerCurves();

            return holeCurves != null && holeCurves.length > 0;
        }

        return false;
    }

    private boolean isProfileAxisAlignedRectangle(Point[] profile)
    {
        // Only profiles of 4 to 7 points are considered, which allows rectangles with repeated
        // closing or collinear points but rejects more complex outlines early.
        if (profile.length < 4 || profile.length >= 8)
        {
            return false;
        }

        double left = Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;

        for (int i = 0; i < profile.length; i++)
        {
            left = Math.min(profile[i].x, left);
            bottom = Math.min(profile[i].y, bottom);
            right = Math.max(profile[i].x, right);
            top = Math.max(profile[i].y, top);
        }

        // Builds the axis-aligned bounding rectangle of the profile at z = 0, in counter-clockwise
        // order.
        final Point[] br = new Point[] { //
        new Point(left, bottom, 0), //
                new Point(right, bottom, 0), //
                new Point(right, top, 0), //
                new Point(left, top, 0) };

        // Subtracts the profile from its bounding rectangle. For the profile
        // (0,0),(2,0),(2,1),(0,1) nothing remains and the result is true; an L-shaped six-point
        // profile leaves a notch and the result is false.
        final Point[][] diff = Polyline.subtract(br, profile);

        return diff.length == 0;
    }

    private boolean hasConstantHorizontalCrossSection(final GEntity gentity)
    {
        if (gentity == null)
        {
            return false;
        }

        // Get the original value if mapped.
        GEntity geometry = gentity;
        // The shape type and profile are read from the mapped source, but the global
        // transformation below is still taken from the original entity, so the mapping placement
        // is kept.
        if (gentity instanceof MappedGeometry)
        {
            geometry = ((MappedGeometry) geometry).getSource();
        }

        if (geometry instanceof BoundingBox && !this.isCut(geometry))
        {
            final TransformationMatrix global = gentity.getGlobalTransformation();

            final Matrix3d rot = new Matrix3d();
            global.get(rot);

            // Rotates the local z axis into model space and takes absolute components, so that
            // both signs of an axis are treated alike.
            final Vector3d dir = new Vector3d(0, 0, 1);
            rot.transform(dir);
            dir.normalize();
            dir.absolute();

            // Checks whether the local z axis is aligned with one of the model axes.
            if ((dir.x > 0.5 && dir.y < 0.0001 && dir.z < 0.0001) || //
                    (dir.x < 0.0001 && dir.y > 0.5 && dir.z < 0.0001) || //
                    (dir.x < 0.0001 && dir.y < 0.0001 && dir.z > 0.5))
            {
                return true;
            }
        }
        else if (geometry instanceof Extrusion && !this.isCut(geometry))
        {
            final TransformationMatrix global = gentity.getGlobalTransformation();

            final Extrusion extrusion = (Extrusion) geometry;
            final Point[] profile = extrusion.profile.getOuterCurve();

            // Check that the extrusion profile is on the xy plane.
            for (int i = 0; i < profile.length; i++)
            {
                // Any profile point off the local xy plane rejects the extrusion.
                if (Math.abs(profile[i].z) > 0.0001)
                {
                    return false;
                }
            }

            // Route points are taken in global coordinates, so the direction tests below are made
            // against the model axes.
            final Point[] route = extrusion.route.getPointListValue(global);

            final Vector3d dir = new Vector3d();

            // A straight route is accepted when it is vertical, or horizontal with an extra check
            // on the profile.
            if (route.length == 2)
            {
                dir.sub(route[1], route[0]);
                dir.normalize();
                dir.absolute();

                // Vertical extrusions are the desired ones.
                if (dir.x < 0.0001 && dir.y < 0.0001 && dir.z > 0.9)
                {
                    return true;
                }

                // Horizontal extrusions with no holes and a rectangular profile are OK too.
                if ((dir.x > 0.9 && dir.y < 0.0001 && dir.z < 0.0001)
                        || (dir.x < 0.0001 && dir.y > 0.9 && dir.z < 0.0001))
                {
                    // Get direction for the x-axis of the Extrusion.
                    final Vector3d xAxis = new Vector3d(1, 0, 0);
                    // The local x axis must have a model z component near 0 or near 1. Otherwise
                    // the rectangle is tilted and its horizontal slices vary in width.
                    global.transform(xAxis);

                    final double z = Math.abs(xAxis.z);
                    // The direction of the x-axis should be either parallel or orthogonal to
                    // the z-axis of the model.
                    return (z < 0.001 || z > 0.999) && //
                            !this.hasProfileHoles(geometry) && //
                            this.isProfileAxisAlignedRectangle(profile);
                }

            }
            else if (route.length > 2)
            {
                // For a multi-segment route, any vertical segment rejects the extrusion. Routes
                // made only of non-vertical segments are accepted when the profile is a rectangle.
                for (int i = 0; i < route.length - 1; i++)
                {
                    dir.sub(route[i + 1], route[i]);
                    dir.normalize();
                    dir.absolute();

                    if ((dir.x < 0.0001 && dir.y < 0.0001 && dir.z > 0.9) )
                    {
                        return false;
                    }
                }

                return this.isProfileAxisAlignedRectangle(profile);
            }
        }

        return false;
    }

    @Override
    public double getVolume(final int VOLUME_METHOD)
    {
        // The polyhedral branch caches its result in the concave volume, where -1.0 means not yet
        // computed. A duplicate takes its dimensions from the components. Only INTERSECTION and
        // VALIDATED_INTERSECTION run the Boolean solid computation. The result is the smaller of
        // the concave volume and the tube volume.
        if (VOLUME_METHOD == VOLUME_POLYHEDRON)
        {
            if (this.getConcaveVolume() == -1.0)
            {
                if (this.isDuplicate())
                {
                    this.setDimensionsForDuplicate();
                }
                else if (this.getIntersectionStatus() == INTERSECTION_STATUS.INTERSECTION
                        || this.getIntersectionStatus() == INTERSECTION_STATUS.VALIDATED_INTERSECTION)
                {
                    this.calculateConcaveVolume();
                }
            }

            // Take the minimum of concave volume calculation performed and bounding box volume.
            return Math.min(this.getConcaveVolume(), this.getVolume(VOLUME_CONVEX_HULL_TUBE));
        }
        else
        {
            // The tube branch caches in the inherited volume field, also with -1.0 as its
            // sentinel.
            if (this.volume == -1.0)
            {
                if (this.isDuplicate())
                {
                    // A duplicate uses the whole intersecting volume, stored in both the concave
                    // and the tube volume.
                    this.setConcaveVolume(this.getIntersecting().getVolume());
                    volume = this.getConcaveVolume();
                }
                else if (volume == -1.0)
                {
                    this.calculateConvexVolume();
                }
            }

            return volume;
        }
    }

    /**
     * Sets the dimensions of a duplicate intersection. The resulting volume is simply the
     * intersecting volume, and the other geometric attributes come from the bounds and footprint of
     * the intersected component.
     */
    private void setDimensionsForDuplicate()
    {
        // Bounds come from the scene model of the intersected component, and the footprint gives
        // the convex hull points and the oriented width and depth.
        final IComponent intersected = (IComponent) this.getIntersected().getParent();

        final Point lower = new Point();
        final Point upper = new Point();

        // use scene model to collect the bounds of the component
        Java3dPlugin.getInstance().getSceneModel().getBounds(intersected, lower, upper);

        final Point[] fp = LayoutPlugin.getFootprint(intersected);
        this.setConvexHullPoints(fp);

        final double[] widthAndDepth = this.getWidthAndDepth(Arrays.asList(fp));

        // The height is the overall difference in the upper and lower bounds along z
        final double height = upper.z - lower.z;
        final double volume =
                this.getIntersecting().getVolume();

        // apply values to this class object
        this.set(volume, height, Math.max(widthAndDepth[0], widthAndDepth[1]),
                Math.min(widthAndDepth[0], widthAndDepth[1]));
        // The concave volume is set alongside set(), so later polyhedral lookups skip the -1.0
        // branch.
        this.setConcaveVolume(volume);
    }

    /**
     * Returns the intersection geometry.
     * 
     * @return the intersection shape as centrally managed brep
     */
    @Override
    public PolygonBrep getIntersectionGeometry()
    {
        // The geometry is computed once and stored through setIntersectionGeometry; later calls
        // return the stored brep.
        PolygonBrep geometry = super.getIntersectionGeometry();

        if (geometry == null)
        {
            final PolygonBrep pb1 = this.getPolygonBrep(
                    this.getIntersected());

            if (this.isDuplicate())
            {
                // A duplicate's overlap is the intersected solid itself, so no Boolean operation
                // runs.
                geometry = pb1;
                this.setIntersectionGeometry(geometry);
            }
            else
            {
                final PolygonBrep pb2 = this.getPolygonBrep(
                        this.getIntersecting());

                // Both operands come from the shared brep cache, so repeated pairings reuse their
                // conversions.
                geometry = SolidOperation.intersection(pb1, pb2);
                this.setIntersectionGeometry(geometry);

                // Three points or fewer cannot enclose a solid, since a tetrahedron needs four.
                // Such a result is marked NO_INTERSECTION and not stored.
                if (geometry.getNumberOfPoints() <= 3)
                {
                    this.setIntersectionStatus(INTERSECTION_STATUS.NO_INTERSECTION);
                    this.setIntersectionGeometry(null);
                    geometry = null;
                }
            }
        }

        return geometry;
    }

    @Override
    public double getWidth()
    {
        // Width, height and depth are filled by the convex calculation the first time they are
        // read while the volume is still -1.0.
        if (volume == -1.0)
        {
            this.calculateConvexVolume();
        }

        return width;
    }

    @Override
    public double getHeight()
    {
        if (volume == -1.0)
        {
            this.calculateConvexVolume();
        }

        return height;
    }

    @Override
    public double getDepth()
    {
        if (volume == -1.0)
        {
            this.calculateConvexVolume();
        }

        return depth;
    }

    /**
     * Calculates the concave intersection volume and sets the status to NO_INTERSECTION if needed.
     */
    private void calculateConcaveVolume()
    {
        // A null geometry is passed on to getIntersectionsConcaveVolume, which marks the pair as
        // not intersecting.
        final PolygonBrep geometry = this.getIntersectionGeometry();

        if (geometry == null)
        {
            this.getIntersectionsConcaveVolume();
        }
        else
        {
            this.setConcaveVolume(geometry.getVolume());

            // A zero or negative brep volume means the solids only touch, for example by sharing a
            // face, so the status becomes NO_VOLUME_INTERSECTION.
            if (this.getConcaveVolume() <= 0.0)
            {
                this.setIntersectionStatus(INTERSECTION_STATUS.NO_VOLUME_INTERSECTION);
            }
        }
    }

    /**
     * Calculates the convex intersection volume and sets the status to NO_INTERSECTION if needed.
     */
    private void calculateConvexVolume()
    {
        // Returns at once when the tube volume is already cached, so the dimensions are computed
        // at most once per reset.
        if (this.volume != -1)
        {
            return;
        }

        INTERSECTION_STATUS status = this.getIntersectionStatus();

        // Resolves an unknown status before measuring, and this can clear the record through
        // setIntersectionStatus.
        if (status == INTERSECTION_STATUS.UNDEFINED)
        {
            status = this.updateIntersectionStatus();
        }

        PolygonBrep intrs = this.getIntersectionGeometry();
        // Stores the convex result as the intersection geometry when no Boolean result exists.
        if (intrs == null)
        {
            intrs = this.getIntersectionsVolumeConvex();
            this.setIntersectionGeometry(intrs);
        }
        else
        {
            // New breps of both parents serve as references for the thickness estimate of the
            // existing overlap.
            final PolygonBrep intersectedIntrs = new PolygonBrep(
                    (SEntity) this.getIntersected().getParent());
            final PolygonBrep intersectingIntrs = new PolygonBrep(
                    (SEntity) this.getIntersecting().getParent());
            this.getIntersectionsVolumeConvex(intrs, intersectedIntrs, intersectingIntrs);
        }
    }

    /**
     * Updates the intersection status if necessary and returns the intersection state.
     * 
     * @return the computed intersection status.
     */
    private INTERSECTION_STATUS updateIntersectionStatus()
    {
        final INTERSECTION_STATUS status;
        final boolean intersects = this.intersects(this.getIntersecting(), this.getIntersected());

        // Duplicate takes precedence over the intersection test result.
        if (intersects && !this.isDuplicate())
        {
            status = INTERSECTION_STATUS.INTERSECTION;
        }
        else if (this.isDuplicate())
        {
            status = INTERSECTION_STATUS.DUPLICATE;
        }
        else
        {
            status = INTERSECTION_STATUS.NO_INTERSECTION;
        }

        this.setIntersectionStatus(status);

        return status;
    }

    /**
     * Sets the concave volume from the intersection geometry, or marks the intersection as
     * NO_INTERSECTION if there is no usable geometry. Not synchronized.
     */
    private void getIntersectionsConcaveVolume()
    {
        final PolygonBrep temp = this.getIntersectionGeometry();

        // Null or degenerate geometry gives a concave volume of 0 and NO_INTERSECTION.
        if (temp == null || temp.getNumberOfPoints() <= 3)
        {
            this.setConcaveVolume(0);
            this.setIntersectionStatus(INTERSECTION_STATUS.NO_INTERSECTION);
        }
        else
        {
            this.setConcaveVolume(temp.getVolume());

            if (this.getConcaveVolume() <= 0.0)
            {
                this.setIntersectionStatus(INTERSECTION_STATUS.NO_VOLUME_INTERSECTION);
            }
        }
    }

    /**
     * Static scratch list for the hull input, shared by all instances and guarded by the lock on
     * pointMap.
     */
    private static final ArrayList argList = new ArrayList(5000);

    /**
     * Static set of projected points, shared by all instances; it also serves as the lock object
     * for the convex calculation.
     */
    private static final PointSet pointMap = new PointSet(5001);

    /**
     * Weak reference to the brep cache, so the garbage collector may drop the whole map; it is
     * volatile so a replaced reference is seen by other threads.
     */
    private static volatile Reference<HashMap<GEntity, PolygonBrep>> polygonBreps;

    /**
     * Runs the convex calculation only when isValid accepts the pair. The returned geometry is the
     * one already stored, or null.
     */
    private synchronized PolygonBrep getIntersectionsVolumeConvex()
    {
        final PolygonBrep geom = this.getIntersectionGeometry();
        final PolygonBrep intersectedGeom = new PolygonBrep(
                (SEntity) this.getIntersected().getParent());
        final PolygonBrep intersectingGeom = new PolygonBrep(
                (SEntity) this.getIntersecting().getParent());

        // isValid can change the status to NO_VOLUME_INTERSECTION as a side effect.
        final boolean valid = this.isValid();
        if (valid)
        {
            this.getIntersectionsVolumeConvex(geom, intersectedGeom, intersectingGeom);
        }

        return geom;
    }

    /**
     * The instance lock does not cover the static scratch collections, so the inner block locks
     * pointMap as well. Results start at zero, so a null geometry still ends with zero volume and
     * dimensions.
     */
    private synchronized void getIntersectionsVolumeConvex(PolygonBrep geom,
            PolygonBrep intersectedGeom, PolygonBrep intersectingGeom)
    {
        double h = 0;
        double w = 0;
        double d = 0;
        double volume = 0;
        double bottomLevel = 0;

        synchronized (pointMap)
        {
        if (geom != null)
        {
            final int nrPolygons = geom.getNumberOfPolygons();
            pointMap.clear();
            argList.clear();

            final javax.media.j3d.BoundingBox bb = geom.getBoundingBox();

            Point3d[] polygon;
            Point pot;

            // Collect the polygon points projected onto the xy plane.
            for (int i = 0; i < nrPolygons; i++)
            {
                polygon = geom.getPolygon(i);
                for (int j = 0; j < polygon.length; j++)
                {
                    // Every vertex is flattened to z = 0, so the hull and area describe the
                    // footprint only.
                    pot = new Point(polygon[j]);
                    pot.z = 0;
                    pointMap.add(pot);
                }
            }

            argList.addAll(pointMap);

            // At least three distinct projected points are needed for a hull with area; otherwise
            // the points themselves become the hull and the measures stay zero.
            if (pointMap.size() > 2)
            {
                final Point3d pt = new Point3d();
                bb.getLower(pt);
                bottomLevel = pt.z;
                bb.getUpper(pt);

                // Height is the z extent of the overlap's bounding box, so a slanted overlap is
                // measured by its full vertical span.
                h = pt.z - bottomLevel;

                final List<Point> l = GeomUtils.convexHull2d(argList);

                // Width and depth are the sides of the minimum-area rectangle around the hull,
                // which can be rotated.
                double[] wAndD = this.getWidthAndDepth(l);
                w = wAndD[0];
                d = wAndD[1];

                final Tuple3d[] hullPts = l.toArray(new Tuple3d[l.size()]);
                this.setConvexHullPoints(hullPts);

                final double area = GeomUtils2D.polygonArea(hullPts);

                // A negative thickness result is ignored by the check below.
                double dFromThicknessDistribution = GeomUtils.calculateIntersectionThickness(geom,
                        intersectedGeom, intersectingGeom);

                // The thickness estimate is used only when it is below a quarter of the depth.
                if (dFromThicknessDistribution >= 0.0 && dFromThicknessDistribution < 0.25 * d)
                {
                    // Example: with a depth of 200 and a thickness of 40, 40 is below 50 and
                    // replaces the depth; a thickness of 60 would be ignored.
                    d = dFromThicknessDistribution;
                }

                // Volume is footprint area times height. A 100 by 50 hull with a height of 30
                // gives 150000 before the cubic-millimetre conversion to internal units.
                volume = area * h;
                volume = VolumeUnitType.CUBIC_MILLIMETER.getInternalValue(volume);
            }
            else
            {
                // Degenerate footprints still record their points as the hull.
                this.setConvexHullPoints((Tuple3d[]) pointMap.toArray(new Tuple3d[pointMap.size()]));
            }

        }
        }

        // The origin offset is taken from the overlap's lowest z, or 0 when no geometry was
        // measured.
        this.calculateOriginOffsetFromLower(bottomLevel);
        // The larger horizontal side is always stored as width and the smaller as depth.
        this.set(volume, h, Math.max(w, d), Math.min(w, d));
    }

    private double[] getWidthAndDepth(List<Point> l)
    {
        // The first three corners of the oriented box are read, so the returned box needs at least
        // three points.
        final Point[] obb = GeomUtils.minimumAreaBoundingBox2d(l);

        // Adjacent sides from corner 0 to 1 and from 1 to 2 give the two side lengths.
        final Vector3d side1 = new Vector3d(obb[1]);
        side1.sub(obb[0]);

        final Vector3d side2 = new Vector3d(obb[2]);
        side2.sub(obb[1]);

        final double w = side1.length();
        final double d = side2.length();

        return new double[] { w, d };
    }

    /**
     * Checks whether the intersection is valid for the convex volume calculation.
     *
     * @return false if the status is NO_INTERSECTION or the intersection has no positive volume
     */
    private boolean isValid()
    {
        if (this.getIntersectionStatus() == INTERSECTION_STATUS.NO_INTERSECTION)
        {
            return false;
        }
        else if (this.getVolume(VOLUME_POLYHEDRON) <= 0.0)
        {
            // The polyhedral volume is computed here if it is missing, and a non-positive result
            // rules the pair out.
            this.setIntersectionStatus(INTERSECTION_STATUS.NO_VOLUME_INTERSECTION);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the centrally managed polygon brep Map.
     *
     * @return centrally managed map of geometry object (for caching)
     */
    private static HashMap<GEntity, PolygonBrep> getPolygonBreps()
    {
        // Rebuilds an empty map when it was never created, was cleared, or was collected.
        HashMap<GEntity, PolygonBrep> breps = polygonBreps != null ? polygonBreps.get() : null;
        if (breps == null)
        {
            // The new map is held strongly only by the caller while this method returns, and by
            // callers of getPolygonBrep while they hold a brep.
            breps = new HashMap<GEntity, PolygonBrep>(101);
            polygonBreps = new WeakReference<HashMap<GEntity, PolygonBrep>>(breps);
        }

        return breps;
    }

    /**
     * Empties the global brep cache.
     */
    public static void clearCache()
    {
        // Dropping the reference makes the next lookup start an empty map; breps that are already
        // held elsewhere are unaffected.
        polygonBreps = null;
    }

    /**
     * Get the centrally managed brep from cache or create a new one if necessary.
     *
     * @param gEntity
     * @return
     */
    private PolygonBrep getPolygonBrep(GEntity gEntity)
    {
        // The key is the geometric entity, but the brep is built from its parent SEntity.
        PolygonBrep brep = this.getPolygonBreps().get(gEntity);
        if (brep == null)
        {
            brep = new PolygonBrep(
                    (SEntity) gEntity.getParent());
            this.getPolygonBreps().put(gEntity, brep);
        }

        return brep;
    }

    boolean intersects()
    {
        final INTERSECTION_STATUS status = this.getIntersectionStatus();

        // Settled statuses return without testing again; UNDEFINED, MAPPED, INTERSECTION and
        // NO_VOLUME_INTERSECTION are tested again.
        switch (status)
        {
            case DUPLICATE:
            case VALIDATED_INTERSECTION:
            {
                // Already validated.
                return true;
            }
            case NO_INTERSECTION:
            {
                // Already validated.
                return false;
            }
            default:
            {
                // Proceed with the validation.
            }
            break;
        }

        final boolean intersects =
                this.intersects(this.getIntersecting(), this.getIntersected());

        // An interrupted thread may have produced an incomplete answer, so the status is left
        // unchanged for a later call while the result is still returned.
        if (!Thread.currentThread().isInterrupted())
        {
            if (intersects)
            {
                this.setIntersectionStatus(INTERSECTION_STATUS.VALIDATED_INTERSECTION);
            }
            else
            {
                this.setIntersectionStatus(INTERSECTION_STATUS.NO_INTERSECTION);
            }
        }

        return intersects;
    }

    private boolean intersects(GEntity g1, final GEntity g2)
    {
        final PolygonBrep pb1 = this.getPolygonBrep(g1);
        final PolygonBrep pb2 = this.getPolygonBrep(g2);

        // The shapes count as crossing within a tolerance of 0.001 in model units.
        return IntersectionUtils.shapesCross3d(pb1, pb2, SHAPE_INTERSECTION_TOLERANCE);
    }
}
