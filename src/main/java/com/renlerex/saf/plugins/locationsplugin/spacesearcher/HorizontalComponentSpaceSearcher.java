/*
 * Searches above and below by default and accepts a space only when it intersects the product,
 * ignoring the distance tolerance and footprint passed in. The vertical tolerance is a constant
 * 501, whatever the product's bounding box.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;

import javax.vecmath.Point3d;

/**
 * A search command that finds {@link SSpace}s that contain horizontal building components, e.g. floor.
 */
public class HorizontalComponentSpaceSearcher extends SpaceSearcher {

    /**
     * No code here changes this value, so getVerticalTolerance ignores its corner arguments.
     */
    private double verticalTolerance = 501;

    protected HorizontalComponentSpaceSearcher(SProduct productToFindSpaceFor) {
        this(productToFindSpaceFor, SearchDirection.SearchAboveAndBelow);
    }

    protected HorizontalComponentSpaceSearcher(SProduct productToFindSpaceFor, SearchDirection searchDirection) {
        super(productToFindSpaceFor, searchDirection);
    }

    @Override
    protected boolean acceptSpaceHorizontally(SSpace space, double horizontalTolerance, Point[] locationArea) {
        // Uses the one-argument intersection check, so a space that is near the product but does
        // not intersect it is rejected.
        return isIntersectedSpace(space);
    }

    @Override
    protected double getVerticalTolerance(Point3d extremeLower, Point3d extremeUpper) {
        return verticalTolerance;
    }
}
