/*
 * Finds the spaces for a door or window product, first by asking ConstructionUtils for the opening
 * spaces of the product, cast to SElement, which it puts into the caller's set. Only when that set
 * stays empty does it run a HorizontalComponentSpaceSearcher on the same product, which looks
 * above and below. It returns whether the set ends up holding any space. The horizontal check
 * always rejects, and the vertical tolerance is zero.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;

import java.awt.geom.Area;
import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Point3d;

public class DoorWindowSpaceSearcher extends SpaceSearcher {

    protected DoorWindowSpaceSearcher(SProduct product) {
        super(product, SearchDirection.SearchBeside);
    }

    @Override
    boolean findSpaces(Point3d extremeUpper,
                       Point3d extremeLower,
                       Collection<SSpace> spaces,
                       Area productPortion,
                       HashSet<SSpace> spaceSet) {
        // The cast means a product that is not an SElement throws ClassCastException here.
        ConstructionUtils.getOpeningSpaces((SElement)getProduct(), spaceSet);
        if (spaceSet.isEmpty()) {
            // No opening spaces: fall back to the spaces above and below the product
            HorizontalComponentSpaceSearcher spaceSearcher = new HorizontalComponentSpaceSearcher(getProduct());
            // Passes the same spaceSet, so the fallback's result is what the emptiness check below
            // reports.
            spaceSearcher.findSpaces(spaceSet);
        }
        return !spaceSet.isEmpty();
    }

    @Override
    protected boolean acceptSpaceHorizontally(SSpace space, double horizontalTolerance, Point[] locationArea) {
        return false;
    }

    @Override
    protected double getVerticalTolerance(Point3d extremeLower, Point3d extremeUpper) {
        return 0;
    }
}
