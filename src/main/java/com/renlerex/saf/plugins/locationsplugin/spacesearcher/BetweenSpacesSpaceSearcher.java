package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;

import javax.vecmath.Point3d;

/**
 * A search command that will find an appropriate layer of {@link SSpace}s that this product might be located in
 * between.
 */
public class BetweenSpacesSpaceSearcher extends SpaceSearcher {

    /**
     * Package-visible and final, so it is fixed once the searcher is built.
     */
    final double                verticalTolerance;

    /**
     * When set, spaces failing the height match are taken only if they intersect the product, and
     * the horizontal distance is not checked.
     */
    private boolean             acceptOnlyIntersectingAboveOrBelow;

    private boolean             usePrimarilyStoreySpaces         = false;

    /**
     * Set by the setter, so an explicit false also overrides the superclass default.
     */
    private boolean             overrideStoreySpacesSetting      = false;

    /**
     * Creates a new BetweenSpacesSpaceSearcher that searches for Spaces overlapping horizontally with the product in
     * any direction, using a vertical tolerance of 200.
     * 
     * @param product The product to search {@link SSpace}s for.
     */
    public BetweenSpacesSpaceSearcher(SProduct product) {
        // The default of 200 is not negative, so it is used as is.
        this(product, 200, false);
    }

    /**
     * Creates a new BetweenSpacesSpaceSearcher that searches for Spaces overlapping horizontally with the product in
     * any direction.
     * 
     * @param product The product to search {@link SSpace}s for.
     * @param verticalTolerance If this verticalTolerance is not negative, it is used as it is. If this
     *            verticalTolerance is negative, the maximum of this verticalTolerance and 1/3 of the bounding box
     *            height difference is used.
     * @param acceptOnlyIntersectingAboveOrBelow Whether spaces that do not match the product in height should only be
     *            accepted when they intersect the product.
     */
    public BetweenSpacesSpaceSearcher(SProduct product, double verticalTolerance, boolean acceptOnlyIntersectingAboveOrBelow) {
        super(product, SearchDirection.SearchInAnyDirection);
        this.verticalTolerance = verticalTolerance;
        this.acceptOnlyIntersectingAboveOrBelow = acceptOnlyIntersectingAboveOrBelow;
    }

    @Override
    protected boolean acceptSpaceHorizontally(SSpace space, double horizontalTolerance, Point[] footprint) {
        // The 100.0 here is a fixed height tolerance, separate from verticalTolerance.
        if (acceptOnlyIntersectingAboveOrBelow && !isSpaceMatchingInZ(space, 100.0)) {
            return isIntersectedSpace(space, true);
        }
        double dist = getHorizontalDistance(space, footprint);
        // Intersecting spaces are accepted even when they lie farther away than
        // horizontalTolerance.
        return dist <= horizontalTolerance || isIntersectedSpace(space, true);
    }

    /**
     * Gets the vertical distance needed.
     * 
     * @param extremeLower The extreme coordinates of the product's bounding box floor.
     * @param extremeUpper The extreme coordinates of the product's bounding box roof.
     * @return The configured vertical tolerance, or, if it is negative, the maximum of it and a third of the
     *         difference between the given z coordinates.
     */
    @Override
    protected double getVerticalTolerance(Point3d extremeLower, Point3d extremeUpper) {
        // Only a negative tolerance is adjusted, and because Math.max includes it, the result is
        // never below the configured value.
        if (verticalTolerance < 0) {
            double bbHeight = extremeUpper.z - extremeLower.z;
            return Math.max(verticalTolerance, bbHeight / 3);
        }
        return verticalTolerance;
    }

    /**
     * Sets whether to use primarily the storey spaces or discipline specific spaces to solve the search result.
     * 
     * @param usePrimarilyStoreySpaces whether storey spaces are used primarily
     */
    public void setUsePrimarilyStoreySpaces(boolean usePrimarilyStoreySpaces) {
        this.usePrimarilyStoreySpaces = usePrimarilyStoreySpaces;
        overrideStoreySpacesSetting = true;
    }

    @Override
    protected boolean usePrimarilyStoreySpaces() {
        return overrideStoreySpacesSetting ? usePrimarilyStoreySpaces : super.usePrimarilyStoreySpaces();
    }

}
