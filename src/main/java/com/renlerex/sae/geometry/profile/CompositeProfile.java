/*
 * Represents a profile built from several part profiles under one shared transform. Inner curves
 * are the parts' holes, copied through that transform. The outer curve is the union of the parts'
 * outer curves as a java.awt.geom.Area, reduced to one polygon chosen by getLargestPolygon and
 * then transformed. hasManyOuterCurves builds the same union with holes subtracted and checks
 * whether it breaks into several polygons.
 */
package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.ProfileType;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for representing composite profiles which have multiple profile parts.
 */
public class CompositeProfile extends Profile
{
    private static final long serialVersionUID = -334839443807384191L;

    /**
     * Kept as given, not copied; hashCode and equals depend on its order and contents.
     */
    private final Profile[] profiles;

    protected CompositeProfile(
        String name, TransformationMatrix transform, Profile[] profiles)
    {
        super(name, transform);
        this.profiles = profiles;
    }

    public Profile[] getProfiles()
    {
        return profiles;
    }

    @Override
    public Point[][] getInnerCurves()
    {
        ArrayList<Point[]> curves = new ArrayList<>();
        for (Profile profile : profiles) {
            // Holes are copied when a transform is set, so the parts' own points stay unchanged.
            for (Point[] innerCurve : profile.getInnerCurves()) {
                Point[] curve = innerCurve;
                if (transform != null) {
                    curve = getTransformedCopy(curve, transform);
                }
                curves.add(curve);
            }
        }
        return curves.toArray(new Point[curves.size()][]);
    }

    @Override
    public Point[] getOuterCurve()
    {
        // The parts' outer curves are merged before the composite transform is applied, and the
        // transform is then applied to the returned points.
        Area sum = new Area();
        for (Profile profile : profiles) {
            sum.add(LayoutPlugin.polygonToArea(profile.getOuterCurve()));
        }
        ArrayList<Point[]> profileList = new ArrayList<>();
        LayoutPlugin.areaToPolygons(sum, profileList, null);
        Point[] profilePoints = LayoutPlugin.getLargestPolygon(sum, 0);
        if (transform != null) {
            for (Point profilePoint : profilePoints) {
                transform.transform(profilePoint);
            }
        }
        return profilePoints;
    }

    public boolean hasManyOuterCurves()
    {
        boolean result = false;
        // A single part is reported as one piece without building the union.
        if (profiles.length > 1) {
            Area sum = new Area();
            for (Profile profile : profiles) {
                Area area = LayoutPlugin.polygonToArea(getTransformedCopy(profile.getOuterCurve(), transform));
                for (Point[] innerCurve : profile.getInnerCurves()) {
                    Point[] curve = innerCurve;
                    if (transform != null) {
                        curve = getTransformedCopy(curve, transform);
                    }
                    // Each part's holes are cut from that part before it joins the union.
                    area.subtract(LayoutPlugin.polygonToArea(curve));
                }
                sum.add(area);
            }
            ArrayList<Point[]> profileList = new ArrayList<>();
            LayoutPlugin.areaToPolygons(sum, profileList, null);
            // True when the union yields more than one polygon, e.g. two parts that do not touch.
            result = profileList.size() > 1;
        }
        return result;
    }

    @Override
    public ProfileType getProfileType()
    {
        return ProfileType.COMPOSITE;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        int arrayHashCode = 1;
        for (int i = 0; i < profiles.length; i++) {
            Profile element = profiles[i];
            // Same scheme as Arrays.hashCode: multiplier 31, start 1, and null parts counting 0.
            arrayHashCode = prime * arrayHashCode + ((element == null) ? 0 : element.hashCode());
        }
        result = prime * result + arrayHashCode;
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
        // Besides the base check, the classes must be identical. Parts are compared in order with
        // element equals, so the same parts in another order are unequal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CompositeProfile other = (CompositeProfile) obj;
        if (!Arrays.equals(profiles, other.profiles)) {
            return false;
        }
        return true;
    }
}
