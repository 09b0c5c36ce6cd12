/*
 * Maps building storeys and other model entities onto a reduced set of leading floors taken from
 * the current model. getLeadingFloors builds that set once and keeps it: collectLeadingFloors
 * gathers storeys from the first discipline group that has any, adds user-related storeys and
 * sorts them. removeOverlappingFloors then groups them by elevation and merges floors whose
 * footprints intersect. The getLogicalFloor overloads then pick the nearest leading floor for a
 * storey or entity, and results for storeys are cached. LeadingFloor wrappers are shared through
 * one map, so footprint updates made while merging are seen by later distance lookups.
 */
package com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.WithClassFilter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LogicalFloorSearcher {
    /**
     * Built lazily by getLeadingFloors and never rebuilt afterwards; null means not yet built.
     */
    private List<LeadingFloor> leadingFloors = null;
    /**
     * Holds one LeadingFloor wrapper per storey, so every list and lookup works on the same
     * instance and contains or identity checks match.
     */
    private HashMap<SBuildingStorey, LeadingFloor> storeyToLeadingFloorMap = new HashMap<>();
    /**
     * Caches resolved logical floors for storeys that are not leading floors themselves.
     */
    private HashMap<SBuildingStorey, SBuildingStorey> storeyToLogicalFloorMap = new HashMap<>();
    /**
     * Largest elevation gap that still puts a floor into the current elevation group in
     * getFloorElevationGroups.
     */
    private final double minDiffBetweenFloors;

    public LogicalFloorSearcher(double minDiffBetweenFloors) {
        this.minDiffBetweenFloors = minDiffBetweenFloors;
    }
    
    /**
     * A leading floor maps to itself; any other storey is resolved once against the leading floors
     * and the result is cached. Returns null when there are no leading floors.
     */
    public SBuildingStorey getLogicalFloor(SBuildingStorey storey) {
        List<LeadingFloor> leadingFloors = getLeadingFloors();
        for (LeadingFloor leadingFloor : leadingFloors) {
            if (leadingFloor.getFloor() == storey) {
                return storey;
            }
        }
        SBuildingStorey lf = storeyToLogicalFloorMap.get(storey);
        if (lf == null) {
            lf = resolveLogicalFloor(storey, leadingFloors);
            storeyToLogicalFloorMap.put(storey, lf);
        }
        return lf;
    }

    /**
     * Wraps the storey as a LeadingFloor and returns the leading floor with the smallest
     * getDistance to it. Candidates are visited in bounding-box order, so a zero distance can end
     * the scan early. A tie keeps the earlier, closer-by-bounding-box floor because only a
     * strictly smaller distance replaces it.
     */
    private SBuildingStorey resolveLogicalFloor(SBuildingStorey storey, List<LeadingFloor> leadingFloors) {
        double minDistance = Double.MAX_VALUE;
        LeadingFloor nearestFloor = null;
        LeadingFloor toMatch = getLeadingFloor(storey);
        LeadingFloor[] sorted = getSortedFloors(toMatch, leadingFloors);
        for (LeadingFloor leadingFloor : sorted) {
            double distance = leadingFloor.getDistance(toMatch);
            if (distance < minDistance) {
                minDistance = distance;
                nearestFloor = leadingFloor;
            }
            if (distance == 0) {
                break;
            }
        }
        return nearestFloor != null ? nearestFloor.getFloor() : null;
    }

    /**
     * Returns a copy of all leading floors ordered by bounding-box distance from the given floor;
     * the caller's list is not reordered.
     */
    LeadingFloor[] getSortedFloors(final LeadingFloor floor, List<LeadingFloor> leadingFloors) {
        LeadingFloor[] sorted = leadingFloors.toArray(new LeadingFloor[leadingFloors.size()]);
        Arrays.sort(sorted, new Comparator<LeadingFloor>() {
            
            @Override
            public int compare(LeadingFloor o1, LeadingFloor o2) {
                double d1 = floor.getBoundingBoxDistance(o1);
                double d2 = floor.getBoundingBoxDistance(o2);
                return Double.compare(d1, d2);
            }
        });
        return sorted;
    }

    /**
     * Takes at most ten floors that pass the elevation check, in list order rather than by
     * nearness, then sorts only the filled slots by bounding-box distance. Slots past the last
     * match stay null.
     */
    LeadingFloor[] getSortedFloors(final SEntity entity, List<LeadingFloor> leadingFloors) {
        LeadingFloor[] sorted = new LeadingFloor[Math.min(10, leadingFloors.size())];
        int index = 0;
        for (LeadingFloor leadingFloor : leadingFloors) {
            // The limit is written as the square of 15000.
            if (leadingFloor.getElevationDistance(entity) < 15000 * 15000) {
                sorted[index++] = leadingFloor;
            }
            if (index >= sorted.length) {
                break;
            }
        }
        // Sorting only up to index keeps the null tail out of the comparator.
        Arrays.sort(sorted, 0, index, new Comparator<LeadingFloor>() {
            
            @Override
            public int compare(LeadingFloor o1, LeadingFloor o2) {
                double d1 = o1.getBoundingBoxDistance(entity);
                double d2 = o2.getBoundingBoxDistance(entity);
                return Double.compare(d1, d2);
            }
        });
        return sorted;
    }

    /**
     * Creates and registers the wrapper on first use, so repeated calls for one storey return the
     * same instance.
     */
    private LeadingFloor getLeadingFloor(SBuildingStorey storey) {
        LeadingFloor mapped = storeyToLeadingFloorMap.get(storey);
        if (mapped == null) {
            LeadingFloor lf = new LeadingFloor(storey);
            storeyToLeadingFloorMap.put(storey, lf);
            mapped = lf;
        }
        return mapped;
    }

    /**
     * Entities that belong to a storey defer to the storey overload. Otherwise at most ten
     * candidates near in elevation are tried in bounding-box order. The one with the smallest
     * getDistance wins, and a zero distance stops the search at once. Returns null if no leading
     * floor passes the elevation filter.
     */
    public SBuildingStorey getLogicalFloor(SEntity entity) {
        SEntity storeyObject = ConstructionUtils.getStoreyObject(entity);
        if (storeyObject instanceof SBuildingStorey) {
            return getLogicalFloor((SBuildingStorey)storeyObject);
        }
        List<LeadingFloor> floors = getLeadingFloors();
        double minDistance = Double.MAX_VALUE;
        LeadingFloor nearestFloor = null;
        LeadingFloor[] sorted = getSortedFloors(entity, floors);
        for (int i = 0; i < Math.min(sorted.length, 10); i++) {
            LeadingFloor floor = sorted[i];
            // unused slots at the end of the array stay null
            if (floor == null) {
                break;
            }
            double distance = floor.getDistance(entity);
            if (distance == 0) {
                nearestFloor = floor;
                minDistance = 0;
                break;
            } else if (nearestFloor == null) {
                nearestFloor = floor;
                minDistance = distance;
            } else if (distance < minDistance) {
                minDistance = distance;
                nearestFloor = floor;
            }
        }
        return nearestFloor != null ? nearestFloor.getFloor() : null;
    }

    /**
     * Scans the sub-models of the current model and, in each architecture model, finds the storey
     * whose bottom elevation is closest to the given one. The first such model whose best storey
     * lies within 1000 of it decides the result, so later architecture models are not tried.
     * Example: with storeys at 0 and 3000 and a target of 2400, the differences are 2400 and 600,
     * so the storey at 3000 is returned.
     */
    public SBuildingStorey getBestMatchingArchitecturalStorey(SBuildingStorey storeyToMatch) {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        @SuppressWarnings("unchecked")
        Enumeration<SModel> models = model.getEntities(SModel.class, (EntityFilterInterface)null, false);
        while (models.hasMoreElements()) {
            SModel subModel = models.nextElement();
            if (BuildingIndustryDomains.ARCHITECTURE.equals(subModel.getDomain())) {
                double smallestElevationDifference = Double.MAX_VALUE;
                SBuildingStorey closestStorey = null;
                @SuppressWarnings("unchecked")
                Enumeration<SBuildingStorey> storeys = subModel.getEntities(SBuildingStorey.class,
                        (EntityFilterInterface)null, false);
                while (storeys.hasMoreElements()) {
                    SBuildingStorey candidate = storeys.nextElement();
                    double diff = Math.abs(candidate.bottomElevation.getDoubleValue() -
                            storeyToMatch.bottomElevation.getDoubleValue());
                    if (diff < smallestElevationDifference) {
                        smallestElevationDifference = diff;
                        closestStorey = candidate;
                    }
                }
                // A match at or beyond 1000 does not end the search; the next architecture
                // sub-model is tried.
                if (closestStorey != null && smallestElevationDifference < 1000.0) {
                    return closestStorey;
                }
            }
        }
        return null;
    }

    /**
     * Returns a read-only view, so callers cannot alter the cached list.
     */
    public List<LeadingFloor> getLeadingFloors() {
        if (leadingFloors == null) {
            // Without a model the empty result is not stored, so a later call builds the list once
            // a model exists.
            if (!ProductModelHandlingPlugin.getInstance().isModel()) {
                return Collections.emptyList();
            }
            leadingFloors = collectLeadingFloors();
            removeOverlappingFloors(leadingFloors);
        }
        return Collections.unmodifiableList(leadingFloors);
    }

    /**
     * Tries each discipline group in order and stops at the first that yields any storey. Storeys
     * linked by user-defined relations are then added whatever group was used, and the whole list
     * is sorted.
     */
    List<LeadingFloor> collectLeadingFloors() {
        // The last group holds only ANY, which getDomainModels treats as matching every model, so
        // it is the fallback when the specialised groups give nothing.
        BuildingIndustryDomains[][] disciplineGroups = {
                { BuildingIndustryDomains.ARCHITECTURE, BuildingIndustryDomains.INVENTORY },
                { BuildingIndustryDomains.STRUCTURAL_ELEMENTS, BuildingIndustryDomains.STEEL_STRUCTURE,
                        BuildingIndustryDomains.PREFAB_CONCRETE },
                { BuildingIndustryDomains.ANY } };

        ArrayList<LeadingFloor> leadingFloors = new ArrayList<LeadingFloor>();

        for (BuildingIndustryDomains[] buildingIndustryDomains : disciplineGroups) {
            SModel[] models = getDomainModels(buildingIndustryDomains);
            for (SModel model : models) {
                fillLeadingFloors(model, leadingFloors);
            }
            if (!leadingFloors.isEmpty()) {
                break;
            }
        }
        // This runs after the group loop, so user-related storeys from any discipline join the
        // list.
        addUserRelatedStoreys(leadingFloors);
        Collections.sort(leadingFloors);
        return leadingFloors;
    }

    /**
     * Walks every storey of the current model. Each one that has FederatedFloors user relations is
     * flagged and added once; the contains check relies on the shared wrappers from
     * getLeadingFloor.
     */
    private void addUserRelatedStoreys(ArrayList<LeadingFloor> storeys) {
        if (ProductModelHandlingPlugin.getInstance().isModel()) {
            @SuppressWarnings("unchecked")
            Enumeration<SBuildingStorey> allStoreys =
                    (ProductModelHandlingPlugin.getInstance().getCurrentModel().
                    getEntities(SBuildingStorey.class));
            while (allStoreys.hasMoreElements()) {
                SBuildingStorey storey = allStoreys.nextElement();
                LeadingFloor lf = getLeadingFloor(storey);
                boolean userRelated = !storey.getUserRelated(UserDefinedRelations.FederatedFloors).isEmpty();
                if (userRelated) {
                    lf.setUserRelated(true);
                }
                if (!storeys.contains(lf) && userRelated) {
                    storeys.add(lf);
                }
            }
        }
    }

    /**
     * With zero or one floor the list stays as it is. Otherwise the list is rebuilt group by group
     * in its earlier order, and only groups with more than one floor are thinned.
     */
    private void removeOverlappingFloors(List<LeadingFloor> leadingFloors) {
        if (leadingFloors.size() > 1) {
            List<List<LeadingFloor>> groups = getFloorElevationGroups(leadingFloors);
            leadingFloors.clear();
            for (List<LeadingFloor> group : groups) {
                if (group.size() > 1) {
                    retainRelevantFloors(group);
                    leadingFloors.addAll(group);
                } else {
                    leadingFloors.addAll(group);
                }
            }
        }
    }

    /**
     * Reduces a group of floors at similar elevation in place. If every floor is empty, only the
     * first is kept. Otherwise empty floors are dropped, and each remaining floor absorbs every
     * other floor whose footprint intersects its own growing footprint.
     */
    void retainRelevantFloors(List<LeadingFloor> group) {
        ArrayList<LeadingFloor> floorsWithComponents = new ArrayList<LeadingFloor>();
        for (LeadingFloor lf : group) {
            if (!lf.isEmpty()) {
                floorsWithComponents.add(lf);
            }
        }
        if (floorsWithComponents.isEmpty()) {
            LeadingFloor single = group.get(0);
            group.clear();
            group.add(single);
            return;
        }
        ArrayList<LeadingFloor> removed = new ArrayList<>();
        Iterator<LeadingFloor> it1 = floorsWithComponents.iterator(), it2;
        while (it1.hasNext()) {
            LeadingFloor floor1 = it1.next();
            if (removed.contains(floor1) || floor1.isEmpty()) {
                continue;
            }
            Area area1 = LayoutPlugin.polygonToArea(floor1.getFootprint());
            boolean retry = true;
            // The scan repeats after any merge because the enlarged area may now reach floors that
            // did not intersect it earlier in the pass.
            while (retry) {
                retry = false;
                for (it2 = floorsWithComponents.iterator(); it2.hasNext();) {
                    LeadingFloor floor2 = it2.next();
                    if (floor1 != floor2 && !removed.contains(floor2) && !floor2.isEmpty()) {
                        Area area2 = LayoutPlugin.polygonToArea(floor2.getFootprint());
                        if (GeomUtils2D.areasIntersect(area2, area1, 100)) {
                            removed.add(floor2);
                            area1.add(area2);
                            // This changes the shared LeadingFloor, so later distance lookups for
                            // this floor use the merged footprint.
                            floor1.updateFootprint(getSimpleFootprint(area1));
                            retry = true;
                        }
                    }
                }
            }
        }
        // Absorbed floors go first, then any floor left in the group that is not in
        // floorsWithComponents, which are the empty ones.
        group.removeAll(removed);
        for (Iterator<LeadingFloor> iterator = group.iterator(); iterator.hasNext();) {
            LeadingFloor leadingFloor = iterator.next();
            if (!floorsWithComponents.contains(leadingFloor)) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps the merged outline when the area forms a single polygon; an area that splits into
     * several polygons is replaced by its convex hull so the floor still has one footprint.
     */
    private Point[] getSimpleFootprint(Area area) {
        ArrayList<Point[]> polygons = new ArrayList<>();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        if (polygons.size() == 1) {
            return polygons.get(0);
        }
        return LayoutPlugin.areaToConvexHull(area);
    }

    /**
     * Splits the list into runs of consecutive floors, so it depends on the order set in
     * collectLeadingFloors. Each floor is compared with the first elevation of the current group,
     * not with the floor before it. Example with a minimum gap of 500 and elevations 0, 300, 600
     * and 1200: 300 joins the group of 0, 600 is 600 from 0 and starts a group, and 1200 starts
     * another, giving [0, 300], [600] and [1200].
     */
    List<List<LeadingFloor>> getFloorElevationGroups(List<LeadingFloor> leadingFloors) {
        List<List<LeadingFloor>> floorGroups = new ArrayList<List<LeadingFloor>>();
        ArrayList<LeadingFloor> currentGroup = new ArrayList<LeadingFloor>();
        floorGroups.add(currentGroup);
        LeadingFloor firstFloor = leadingFloors.get(0);
        currentGroup.add(firstFloor);
        double currentElevation = firstFloor.getElevation();
        for (ListIterator<LeadingFloor> iterator = leadingFloors.listIterator(1); iterator.hasNext();) {
            LeadingFloor lf = iterator.next();
            double elevation = lf.getElevation();
            // A user-related floor always starts its own group, even at the same elevation, and
            // its elevation becomes the new reference for the floors after it.
            if (lf.isUserRelated() || Math.abs(elevation - currentElevation) > minDiffBetweenFloors) {
                currentGroup = new ArrayList<LeadingFloor>();
                floorGroups.add(currentGroup);
                currentElevation = elevation;
            }
            currentGroup.add(lf);
        }
        return floorGroups;
    }

    /**
     * Adds every storey of the model through getLeadingFloor, so each one is backed by the shared
     * wrapper.
     */
    private void fillLeadingFloors(SModel model, ArrayList<LeadingFloor> leadingFloors) {
        @SuppressWarnings("unchecked")
        Enumeration<SBuildingStorey> stories = model.getEntities(SBuildingStorey.class);
        while (stories.hasMoreElements()) {
            SBuildingStorey storey = stories.nextElement();
            LeadingFloor leadingFloor = getLeadingFloor(storey);
            leadingFloors.add(leadingFloor);
        }
    }

    private SModel[] getDomainModels(final BuildingIndustryDomains[] domains) {
        EntityFilterInterface filter = new WithClassFilter<SModel>(SModel.class) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean accept(Entity entity) {
                SModel model = (SModel)entity;
                BuildingIndustryDomains modelDomain = model.getDomain();
                for (BuildingIndustryDomains domain : domains) {
                    // ANY in the requested list accepts every model, whatever its own domain.
                    if (domain.equals(modelDomain) || BuildingIndustryDomains.ANY.equals(domain)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return ProductModelHandlingPlugin.getInstance().getCurrentModel().
                findAll(SModel.class, filter);
    }

    /**
     * Compares by identity with the wrapped storeys and builds the leading floor list if needed.
     */
    public boolean isLeadingFloor(SBuildingStorey candidate) {
        List<LeadingFloor> floors = getLeadingFloors();
        for (LeadingFloor leadingFloor : floors) {
            if (leadingFloor.getFloor() == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls getRelated for FederatedFloors on every product whose class FilteringPlugin supports,
     * and then flags every storey of the current model as federated-floor populated.
     */
    public void fillFloors() {
        EntityFilterInterface filter = new EntityFilterInterface() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean accept(Entity entity) {
                return FilteringPlugin.isSupportedClass(entity.getClass());
            }
        };
        @SuppressWarnings("unchecked")
        Enumeration<SProduct> entities = ProductModelHandlingPlugin.getInstance().getCurrentModel().
                getEntities(SProduct.class, filter);
        while (entities.hasMoreElements()) {
            SProduct component = entities.nextElement();
            // The returned relations are not used here.
            component.getRelated(UserDefinedRelations.FederatedFloors, false);
        }
        SBuildingStorey[] storeys =
                ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(SBuildingStorey.class);
        for (SBuildingStorey storey : storeys) {
            storey.setFederatedFloorPopulated(true);
        }
    }
}
