/*
 * Chooses a space searcher for a product by testing its type in a fixed order, so the first
 * matching branch wins. Walls, openings and horizontal elements get dedicated searchers, and other
 * products get a BetweenSpacesSpaceSearcher configured by constructor arguments and setters.
 * Generic objects are split by cannotBeRailingOrColumn, which compares height with the square root
 * of the footprint area.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SEnergyConversionDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTreatmentDevice;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.awt.geom.Area;

/**
 * Factory class for creating appropriate space searchers for different products.
 */
public class SpaceSearcherFactory
{
    /**
     * Footprint area above which an object with low relative height is no longer column-like.
     */
    private static final double COLUMN_MAXIMUM_AREA = 1.5;

    /**
     * Relative height a large-footprint object must reach to stay column-like.
     */
    private static final double LARGE_COLUMN_MINIMUM_REL_HEIGHT = 1;

    /**
     * Relative height below which any object is not column-like.
     */
    private static final double COLUMN_MINIMUM_REL_HEIGHT = 0.3;

    /**
     * Gives a space searcher for the passed product, or null for space groups.
     */
    public static SpaceSearcher getSpaceSearcher(SProduct component)
    {
        // Order matters: building service objects and objects that fail the column shape test are
        // caught before the final column, railing, furniture and object branch.
        if (component instanceof SWall) {
            return new WallSpaceSearcher(component);
        }
        else if (component instanceof SDoor || component instanceof SWindow
            || component instanceof SOpening) {
            return new DoorWindowSpaceSearcher(component);
        }
        else if (component instanceof SCeiling) {
            // Ceilings search only below themselves.
            return new HorizontalComponentSpaceSearcher(component,
                SpaceSearcher.SearchDirection.SearchBelow);
        }
        else if (component instanceof SSlab || component instanceof SRoof
            || (component instanceof SCovering && !(BuildingIndustryDomains
                .isBuildingServiceDomain(component)))) {
            // Building service coverings skip this branch and are handled in the distribution
            // element branch further down.
            return new HorizontalComponentSpaceSearcher(component);
        }
        else if (component instanceof SBeam) {
            // Beams often go through spaces. Just try to find any.
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component);
            return searcher;
        }

        else if (component instanceof SStair) {
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component);
            searcher.setPreferIntersecting(true);
            return searcher;
        }

        else if (((component instanceof SObject
            && BuildingIndustryDomains.isBuildingServiceDomain(component)))
            || (component instanceof SObject && cannotBeRailingOrColumn((SObject) component))
            || component instanceof SFlowTerminal || component instanceof SEnergyConversionDevice
            || component instanceof SFlowStorageDevice || component instanceof SFlowTreatmentDevice) {

            // Building service objects, non-column-like objects and the listed device types use
            // 200, storey spaces and a 1% minimum product intersection.
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component, 200,
                false);
            searcher.setUsePrimarilyStoreySpaces(true);
            searcher.setPreferIntersecting(true); // Search primarily for intersecting spaces.
            searcher.minimumProductIntersectionFactor = 0.01; // Accept 1% intersection
            return searcher;
        }
        // Distribution elements and building service coverings: aim at finding the best space,
        // so use primarily storey spaces.
        else if (component instanceof SDistributionElement || component instanceof SCovering) {
            // Same settings as the branch above, except for 600 in place of 200.
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component, 600,
                false);
            searcher.setUsePrimarilyStoreySpaces(true); // Aim for storey spaces.
            searcher.setPreferIntersecting(true); // Search primarily for intersecting spaces.
            searcher.minimumProductIntersectionFactor = 0.01; // Accept 1% intersection
            return searcher;
        }
        else if (component instanceof SAssembly) {
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component, 600,
                false);
            // Assemblies, unlike the two branches above, do not aim for storey spaces.
            searcher.setUsePrimarilyStoreySpaces(false);
            searcher.setPreferIntersecting(true);
            return searcher;
        }
        else if (component instanceof SColumn || component instanceof SRailing
            || component instanceof SFurniture || component instanceof SObject) {
            // Column-like objects, railings and furniture get -20 and true as constructor
            // arguments and prefer intersecting spaces.
            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component, -20,
                true);
            searcher.setPreferIntersecting(true);
            return searcher;
        }
        else if (component instanceof SSpace) {
            // Callers must handle null, since space groups get no searcher.
            if (((SSpace) component).isSpaceGroup()) {
                return null; // No spaces are searched for space groups
            }

            BetweenSpacesSpaceSearcher searcher = new BetweenSpacesSpaceSearcher(component, 600,
                true);
            // Ordinary spaces look for neighbours in all directions, with a horizontal tolerance
            // of 600.
            searcher.setHorizontalTolerance(600);
            searcher.setSearchDirection(SpaceSearcher.SearchDirection.SearchInAllDirections);
            return searcher;
        }
        else { // all other components
            return new BetweenSpacesSpaceSearcher(component);
        }
    }

    /**
     * Returns true when the object's proportions rule out a column or railing. Relative height is
     * the height divided by 1000, over the square root of the footprint area.
     */
    private static boolean cannotBeRailingOrColumn(SObject component)
    {
        Area footprintAreaObject = LayoutPlugin.polygonToArea(LayoutPlugin.getFootprint(component));

        // Get height relative to the footprint size
        double relativeHeight = ((component.height.getDoubleValue() / 1000) / Math.sqrt(LayoutPlugin
            .getArea(footprintAreaObject)));

        // For example, an area of 2.0 with height 1000 gives 1 / 1.414 ≈ 0.71, which is below 1,
        // so the result is true.
        if (LayoutPlugin.getArea(footprintAreaObject) > COLUMN_MAXIMUM_AREA
            && relativeHeight < LARGE_COLUMN_MINIMUM_REL_HEIGHT) {
            return true;
        }
        // For example, an area of 0.25 with height 100 gives 0.1 / 0.5 = 0.2, which is below 0.3,
        // so the result is true; a zero height always returns true.
        if (relativeHeight < COLUMN_MINIMUM_REL_HEIGHT || component.height.getDoubleValue() == 0) {
            return true;
        }

        else {
            return false;
        }
    }
}
