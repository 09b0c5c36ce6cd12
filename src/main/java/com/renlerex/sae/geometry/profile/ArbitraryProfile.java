/*
 * Holds a profile given directly as an outer polygon plus any number of hole polygons. The
 * profile's transform is applied to their points once, at construction, so the getters return
 * transformed points. getProfileType classifies the shape on demand from the outer curve. hashCode
 * and equals add the stored point arrays to the base-class state.
 */
package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.ProfileType;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.util.Arrays;

import javax.vecmath.Point3d;

/**
 * Class for representing arbitrary profiles.
 */
public class ArbitraryProfile extends Profile
{
    private static final long serialVersionUID = 2287912450549617035L;

    private final Point[] outerCurve;
    private final Point[][] innerCurves;

    ArbitraryProfile(String name, TransformationMatrix transform, Point[] outerCurve, Point[][] innerCurves)
    {
        super(name, transform);
        // Null curves become empty arrays so the loops below and the getters never meet null.
        // Non-null arrays are stored as given, not copied, so the transform calls below act on the
        // caller's Point objects.
        this.outerCurve = outerCurve != null ? outerCurve : new Point[0];
        this.innerCurves = innerCurves != null ? innerCurves : new Point[0][];

        if (transform != null) {
            for (int i = 0; i < this.outerCurve.length; i++) {
                transform.transform(this.outerCurve[i]);
            }
            for (int i = 0; i < this.innerCurves.length; i++) {
                for (int j = 0; j < this.innerCurves[i].length; j++) {
                    transform.transform(this.innerCurves[i][j]);
                }
            }
        }
    }

    @Override
    public Point[][] getInnerCurves()
    {
        return innerCurves;
    }

    @Override
    public Point[] getOuterCurve()
    {
        return outerCurve;
    }

    @Override
    public ProfileType getProfileType()
    {
        // The circular test is tried first. Otherwise a curve of more than three points counts as
        // rectangular when its area fills over 95% of its minimum-area bounding box, e.g. area 96
        // in a box of 100 gives 0.96. Curves of three points or fewer stay ARBITRARY unless they
        // are circular.
        ProfileType result = ProfileType.ARBITRARY;
        Point[] points = getOuterCurve();
        if (GeomUtils.isCircular(points, null)) {
            result = ProfileType.CIRCULAR;
        } else if (points.length > 3) {
            Point[] bb = GeomUtils.minimumAreaBoundingBox2d(points);
            // The box area goes through the square-millimetre unit conversion before it is used as
            // the divisor for getArea().
            double boxArea = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(GeomUtils2D.polygonArea(bb));
            double calculatedArea = getArea();
            if ((calculatedArea / boxArea) > 0.95) {
                result = ProfileType.RECTANGULAR;
            }
        }

        return result;
    }

    /**
     * Combines the per-curve hashes with the usual 31 multiplier, starting from 1; a null array
     * hashes to 0.
     */
    private static int hashCode(Point3d[][] curves)
    {
        final int prime = 31;
        if (curves == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < curves.length; i++) {
            result = prime * result + hashCode(curves[i]);
        }
        return result;
    }

    private static int hashCode(Point3d[] array)
    {
        if (array == null) {
            return 0;
        }
        // Starts from 101 and threads the running value through GeometryCache.getHashValue for
        // each point, skipping null entries, then narrows the result to int.
        int result = 101;
        for (int index = 0; index < array.length; index++) {
            if (array[index] != null) {
                result = (int) GeometryCache.getHashValue(array[index], result);
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Folds in the base-class hash, then the holes, then the outer curve; the Point arrays
        // select the Point3d array overloads above.
        int result = super.hashCode();
        result = prime * result + hashCode(innerCurves);
        result = prime * result + hashCode(outerCurve);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ArbitraryProfile other = (ArbitraryProfile) obj;
        // Holes are compared in order, each with element-wise Arrays.equals, so the same holes
        // listed in a different order are unequal. If the lengths differ or one side is null,
        // Arrays.equals on the outer arrays returns false unless both are null.
        if (innerCurves != null && other.innerCurves != null && innerCurves.length == other.innerCurves.length) {
            for (int i = 0; i < innerCurves.length; i++) {
                if (!Arrays.equals(innerCurves[i], other.innerCurves[i])) {
                    return false;
                }
            }
        } else if (!Arrays.equals(innerCurves, other.innerCurves)) {
            return false;
        }
        if (!Arrays.equals(outerCurve, other.outerCurve)) {
            return false;
        }
        return true;
    }
}
