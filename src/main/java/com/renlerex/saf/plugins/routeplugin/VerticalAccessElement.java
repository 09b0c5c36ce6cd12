/*
 * Static geometry helpers for the stair and ramp subclasses, working on bounds and areas from
 * ModelSearchTreePlugin and LayoutPlugin. searchSlab finds the slabs beside a segment at a given
 * elevation, getTopElevation takes the highest top among components, and getSegmentNormal orients
 * a segment's plan normal away from a reference point.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

/**
 * Superclass for classes that use elements providing vertical access (e.g.
 * stairs or ramps).
 */
public abstract class VerticalAccessElement {

    /**
     * Probes 500 units along dir from the segment midpoint, within 500 above and below elevation.
     * For segment (0,0)-(1000,0) and dir (0,1,0), the probe is at (500,500). Only slabs whose
     * layout area contains the probe's plan position are kept, and the search result is returned
     * unchanged when all of them pass.
     */
    protected static IComponent[] searchSlab(Point[] segment, Vector3d dir,
            double elevation) {

        Point tmp = new Point();
        tmp.interpolate(segment[0],segment[1],0.5);
        tmp.scaleAdd(500,dir,tmp);

        Point lower = new Point(tmp);
        Point upper = new Point(tmp);
        lower.z = elevation - 500;
        upper.z = elevation + 500;

        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

        IComponent[] slabs = mst.search(lower, upper, SSlab.class, 100);

        ArrayList slabList = new ArrayList(slabs.length);
        for (int i = 0; i < slabs.length; i++) {
            ImmutableArea area = LayoutPlugin.getArea(slabs[i]);
            if ( area.contains( lower.x, lower.y ) ) {
                slabList.add(slabs[i]);
            }
        }

        if (slabList.size() < slabs.length) {
            slabs = (IComponent[]) slabList.toArray(
                    new IComponent[slabList.size()]);
        }
        return slabs;
    }

    protected static double getTopElevation(IComponent[] components) {
        // An empty array returns -Double.MAX_VALUE, so callers can tell that no component was
        // found.
        double maxTopEle = -Double.MAX_VALUE;
        Point upper = new Point();
        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        for (int i = 0; i < components.length; i++) {
            mst.getBounds(components[i], null, upper);
            if (upper.z > maxTopEle) {
                maxTopEle = upper.z;
            }
        }
        return maxTopEle;
    }

    // unit normal vector of segment, oriented away from p
    protected static void getSegmentNormal(Point[] segment, Point p, Vector3d normal) {
        // Rotates segment[0]-segment[1] by swapping x and y, then flips it if it points toward p.
        // For segment (0,0)-(2,0) and p=(1,-1), the rotation gives (0,2); the midpoint minus p is
        // (0,1), the dot product 2 is positive, so the result is (0,1).
        normal.sub(segment[0],segment[1]);
        double t = normal.x;
        normal.x = normal.y;
        normal.y = -t;

        Vector3d tmp = new Vector3d();
        tmp.interpolate(segment[0],segment[1],0.5);
        tmp.sub(p);
        if (tmp.dot(normal)<0) {
            normal.negate();
        }
        normal.normalize();
    }
}
