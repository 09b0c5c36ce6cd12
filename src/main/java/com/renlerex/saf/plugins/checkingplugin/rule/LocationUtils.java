/*
 * Builds readable location strings (model names, storey names, space names) for problems, problem
 * states, entity sets and spaces, and finds the space nearest to a component. The public
 * getLocation variants first gather storeys and spaces from entities, using containment relations,
 * related-space relations and the storey object of each component. They all then hand over to
 * getLocation(storeys, spaces), which formats the result as up to three lines. If nothing is
 * found, a last fallback lists the containers of the entities. getNearestSpace works on its own:
 * it takes the component's bounding box and runs a SingleSpaceSearcher limited to the spaces of
 * the component's storey, retrying without that limit when needed.
 */
package com.renlerex.saf.plugins.checkingplugin.rule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.greenox.RelatedLocations;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SRelatesToSpaces;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.buildingservices.SAirTerminal;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.SingleSpaceSearcher;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.vecmath.Point3d;

/**
 * Utilities for generating location information on problems.
 */
public class LocationUtils
{
    /**
     * Threshold used in two places: while collecting, storey-object and related-space lookups stop
     * once more than two storeys are held, and when formatting, spaces are dropped when more than
     * two storeys remain. For example, storeys 1, 2 and 3 give a storey line only.
     */
    private static final int MAX_NR_OF_STOREYS_WHEN_SPACES_ARE_STILL_REPORTED = 2;

    /**
     * Space cap: related spaces are only added while at most 20 are held, and a single addAll can
     * push the count past 20. During formatting, more than 20 spaces means no space is listed at
     * all; the list is not cut short.
     */
    private static final int MAX_NR_OF_SPACES_IN_LOCATION = 20;

    /**
     * Narrows the problem to its location entities, which are related locations if present,
     * otherwise the involved entities with models replaced by buildings, and then formats them.
     */
    public static String getLocation(Problem problem)
    {
        return getLocation(getProblemEntities(problem));
    }


    /**
     * Each problem state is turned into entities according to its kind; any other kind contributes
     * nothing. Storeys and spaces are gathered per state, merged, and formatted once at the end.
     */
    public static String getLocationFromPsis(Collection<ProblemStateInterface> psis)
    {
        Set<Entity> entities = new HashSet<Entity>();

        HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>();
        HashSet<SSpace> spaces = new HashSet<SSpace>();

        HashSet<SBuildingStorey> allStoreys = new HashSet<SBuildingStorey>();
        HashSet<SSpace> allSpaces = new HashSet<SSpace>();

        for (ProblemStateInterface psi : psis) {
            // The per-state sets are cleared so that the storey and space thresholds inside
            // getLocation apply to each state alone, not to the running totals.
            entities.clear();
            storeys.clear();
            spaces.clear();

            if (psi instanceof Problem) {
                entities.addAll(getProblemEntities((Problem)psi));
            }
            else if (psi instanceof ProblemCategory) {
                ((ProblemCategory)psi).getEntities(entities, null, ItemFilter.ACCEPT_ALL);
            }
            else if (psi instanceof ComponentProblemState) {
                entities.add((Entity) ((ComponentProblemState) psi).getComponent());
            }

            // The returned string is discarded; the call is made only to fill storeys and spaces.
            getLocation(entities, storeys, spaces);
            allSpaces.addAll(spaces);
            allStoreys.addAll(storeys);
        }

        return getLocation(allStoreys, allSpaces);
    }


    /**
     * Related locations take precedence. Otherwise, an involved model is replaced by its
     * buildings. The buildings of every model found are collected together.
     */
    private static Set<Entity> getProblemEntities(Problem problem)
    {
        // Use related locations if they are available
        SortedSet<Entity> relatedLocations = problem.getRelated(RelatedLocations.class, true,  Entity.class);
        // Related locations, such as those set by createRelationsBetweenProblemAndLocations, are
        // returned as they are and skip all narrowing below.
        if (!relatedLocations.isEmpty()) return relatedLocations;

        // Try to narrow problem area first by looking above.
        Set<Entity> entities = problem.getInvolvedEntities();
        // Stays null unless an involved entity is a model, so the building addition further down
        // only happens in that case.
        Collection<SBuilding> buildings = null;
        for (Iterator<Entity> iterator = entities.iterator(); iterator.hasNext();) {
            Entity e = iterator.next();
            if (e instanceof SModel) {
                // The model itself is removed and its buildings, found through findAll, take its
                // place.
                iterator.remove();
                if (buildings == null) buildings = new ArrayList<SBuilding>();
                ((SModel)e).findAll(SBuilding.class, null, true, buildings);
            }
        }
        // For-information entities are removed before the buildings are added back, so a building
        // found through a model stays in scope even if it is also a for-information entity.
        Set<Entity> infoEntities = problem.getForInformationEntities();
        // Remove for-information entities from location scope:
        entities.removeAll(infoEntities);

        // Do not go below buildings, even if involved entities includes children:
        if (buildings != null) {
            entities.addAll(buildings);
        }

        return entities;
    }


    /**
     * Storeys are derived from the given spaces, so an empty space set leaves both sets empty and
     * yields the empty string.
     */
    public static String getLocationWithSpaces(HashSet<SSpace> spaces)
    {
        HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>();
        findStoreys(spaces, storeys);
        if (storeys.isEmpty() && spaces.isEmpty())
            return "";

        return getLocation(storeys, spaces);
    }


    /**
     * Convenience form that uses fresh storey and space sets and discards them afterwards.
     */
    public static String getLocation(Collection<? extends Entity> entities)
    {
        HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>();
        HashSet<SSpace> spaces = new HashSet<SSpace>();
        return getLocation(entities, storeys, spaces);
    }


    /**
     * Fills the caller's storeys and spaces sets as a side effect and returns the formatted
     * string; getLocationFromPsis relies on the side effect.
     */
    public static String getLocation(Collection<? extends Entity> entities,
                                     HashSet<SBuildingStorey> storeys,
                                     HashSet<SSpace> spaces)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.getBounds(entities, lower, upper);

        // Adds the storeys that contain the entities (depth 3) and may narrow them to one domain
        // when more than three are found.
        findStoreys(entities, storeys); // Find storeys directly from given components

        // The plugin setting chooses the strategy: if true, spaces are collected through
        // SRelatesToSpaces; otherwise storeys are found through each component's storey object.
        boolean isSpaces = LocationsPlugin.getInstance().isSpaces();

        // Find more storeys via traversing the search tree
        for (Entity ent : entities) {
            if (ent instanceof SSpace) {
                spaces.add((SSpace) ent);
            }
            else if (ent instanceof SBuildingStorey) {
                storeys.add((SBuildingStorey) ent);
            }
            else if (ent instanceof SBuilding) {
                // For a building, only storeys reached at depth 1 of the containment relation are
                // added.
                ent.getRelated(SContains.class, true, SBuildingStorey.class, 1, storeys); // Limit search depth!
            }
            // The size test runs before the add, so at two storeys one more can be added, and from
            // three onward the lookup is skipped.
            if (!isSpaces && storeys.size() <= MAX_NR_OF_STOREYS_WHEN_SPACES_ARE_STILL_REPORTED) {
                if (ent instanceof SEntity) {
                    // Fill storeys by finding via containment:
                    SEntity storeyObject = ConstructionUtils.getStoreyObject((SEntity) ent);
                    if (storeyObject instanceof SBuildingStorey) {
                        storeys.add((SBuildingStorey) storeyObject);
                    }
                }
            }
            // Spaces among the input are already added directly above, so only other entities are
            // asked for related spaces, and only while at most 20 spaces and at most two storeys
            // are held.
            if (isSpaces && !(ent instanceof SSpace)) {
                if (spaces.size() <= MAX_NR_OF_SPACES_IN_LOCATION &&
                    !(storeys.size() > MAX_NR_OF_STOREYS_WHEN_SPACES_ARE_STILL_REPORTED)) {
                    spaces.addAll(ent.getRelated(SRelatesToSpaces.class, true, SSpace.class));
                }
            }
        }

        // Nothing found: a non-empty input falls back to its containers, while an empty input
        // gives the empty string.
        if (storeys.isEmpty() && spaces.isEmpty()) {
            if (!entities.isEmpty()) {
                // Make a last attempt with entities that the user has created from arbitrary components,
                // typically working by finding the storeys to which the components belong to.
                return getLocationFromContainers(entities);
            }
            return "";
        }
        return getLocation(storeys, spaces);
    }


    /**
     * Searches the architecture sub-models of the current model for a storey whose bottom
     * elevation differs from the given one by less than 10.0, and returns that storey's contained
     * spaces. The first qualifying storey with spaces in enumeration order wins, not the closest
     * one. For example, with a target of 3000, a candidate at 2995 (difference 5) matches while
     * one at 3010 (difference 10) does not. Returns null when nothing matches.
     */
    private static Collection<SSpace> getSpacesFromBestMatchingArchitecturalStorey(SBuildingStorey storeyToMatch)
    {
        // Relate to elevation within tolerance in order to get the nearest architecture storey.
        final double MIN_DIFFERENCE = 10.0;

        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Enumeration<SModel> models = model.getEntities(SModel.class, null, false);
        while (models.hasMoreElements()) {
            SModel subModel = models.nextElement();
            if (BuildingIndustryDomains.ARCHITECTURE.equals(subModel.getDomain())) {
                Enumeration<SBuildingStorey> storeys = subModel.getEntities(SBuildingStorey.class, null, false);
                while (storeys.hasMoreElements()) {
                    final SBuildingStorey candidate = storeys.nextElement();
                    if (Math.abs(candidate.bottomElevation.getDoubleValue() -
                                 storeyToMatch.bottomElevation.getDoubleValue()) < MIN_DIFFERENCE) {
                        SortedSet<SSpace> spaces = candidate.getRelated(SContains.class, SSpace.class);
                        if (!spaces.isEmpty()) {
                            return spaces;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Stateless filter that accepts only storeys and buildings; the shared INSTANCE is used for
     * the direct check in getLocationFromContainers.
     */
    private static class ContainerFilter implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;

        static final ContainerFilter INSTANCE = new ContainerFilter();

        @Override
        public boolean accept(Entity entity)
        {
            return (entity instanceof SBuildingStorey) ||
                   (entity instanceof SBuilding);
        }
    }


    /**
     * Entities that are themselves storeys or buildings are used as they are. Only when none exist
     * are containers gathered through SContains. Display names are joined with ", " in hash-set
     * order, and the empty string is returned if no container is found.
     */
    private static String getLocationFromContainers(Collection<? extends Entity> entities)
    {
        HashSet<SEntity> containers = new HashSet<SEntity>();
        for (Entity entity : entities) {
            if (ContainerFilter.INSTANCE.accept(entity)) {
                containers.add((SEntity)entity);
            }
        }
        // This brace-less if governs the whole following for loop.
        if (containers.isEmpty())
        for (Entity entity : entities) {
            entity.getRelated(SContains.class, false, SEntity.class, 0, containers);
        }
        if (!containers.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            for (Iterator<SEntity> iterator = containers.iterator(); iterator.hasNext();) {
                SEntity entity = iterator.next();
                buffer.append(entity.getDisplayName());
                if (iterator.hasNext()) buffer.append(", ");
            }
            return buffer.toString();
        }
        return "";
    }


    /**
     * Finds spaces inside the box with no candidate limit and no footprint, adds them to the
     * caller's set, derives their storeys, and formats both.
     */
    public static String getLocation(final Point3d lower, final Point3d upper, HashSet<SSpace> spaces)
    {
    	final SingleSpaceSearcher searcher = new SingleSpaceSearcher(null);
        searcher.findSpaces(lower, upper, null, null, spaces);

        HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>();
        findStoreys(spaces, storeys);
        return getLocation(storeys, spaces);
    }


    /**
     * Each space becomes a RelatedLocations relation of the problem, which getProblemEntities then
     * prefers over involved entities.
     */
    public static void createRelationsBetweenProblemAndLocations(Problem problem, Collection<SSpace> spaces)
    {
        for (Entity space : spaces) {
            problem.relate(RelatedLocations.class, space, true);
        }
    }


    /**
     * Storeys in the input are added directly. For every other entity, the storeys that contain it
     * (depth 3) are added, and the domain of its model, or of itself if it is a model, is
     * recorded. When the set, including any storeys the caller already put in it, holds more than
     * three storeys, only architecture storeys are kept if any input came from architecture;
     * otherwise only structural storeys are kept if any input came from structural elements. For
     * example, five storeys from architecture and structural models, with architecture input,
     * leaves only the architecture storeys.
     */
    private static void findStoreys(Collection<? extends Entity> components, HashSet<SBuildingStorey> storeys)
    {
        HashSet<BuildingIndustryDomains> domains = new HashSet<BuildingIndustryDomains>();
        for (Entity entity : components) {
            if (entity instanceof SBuildingStorey) {
                storeys.add((SBuildingStorey) entity);
            }
            else {
                entity.getRelated(SContains.class, false, SBuildingStorey.class, 3, storeys);
                if (entity instanceof SModel) {
                    domains.add(((SModel)entity).getDomain());
                }
                else {
                    domains.add(((SModel)entity.getModel()).getDomain());
                }
            }
        }
        if (storeys.size() > 3) {
            if (domains.contains(BuildingIndustryDomains.ARCHITECTURE)) {
                keepOnlyStoreys(storeys, BuildingIndustryDomains.ARCHITECTURE);
            }
            else
            if (domains.contains(BuildingIndustryDomains.STRUCTURAL_ELEMENTS)) {
                keepOnlyStoreys(storeys, BuildingIndustryDomains.STRUCTURAL_ELEMENTS);
            }
        }
    }


    /**
     * Removes in place every storey whose owning model's domain differs from the given domain;
     * this can empty the set.
     */
    private static void keepOnlyStoreys(HashSet<SBuildingStorey> storeys, BuildingIndustryDomains domain)
    {
        for (Iterator<SBuildingStorey> stIter = storeys.iterator(); stIter.hasNext();) {
            SModel m = (SModel) stIter.next().getModel();
            if (!domain.equals(m.getDomain())) {
                stIter.remove();
            }
        }
    }


    /**
     * Same as the two-argument form with space groups not ignored.
     */
    public static SSpace getNearestSpace(SEntity component)
    {
        return getNearestSpace(component, false);
    }


    /**
     * Returns null when the bounds collapse to a single point. Otherwise it searches for spaces
     * around the component and returns the only hit, or the smallest by area; it returns null when
     * no space is found.
     */
    public static SSpace getNearestSpace(SEntity component, boolean ignoreSpaceGroups)
    {
        final ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

        final Point3d lower = new Point3d();
        final Point3d upper = new Point3d();
        mstp.getBounds(component, lower, upper);

        if (!lower.equals(upper)) {
            Collection<SSpace> storeySpaces = null;

            final HashSet<SSpace> spaces = new HashSet<SSpace>();

            // Doors, windows, openings, walls and air terminals sit on space borders, so the
            // searcher is told to prefer boundary matches for them.
            boolean preferBoundary = (component instanceof SDoor) ||
                                     (component instanceof SWindow) ||
                                     (component instanceof SOpening) ||
                                     (component instanceof SWall) ||
                                     (component instanceof SAirTerminal);
            
            // The first storey in sorted order that contains the component (depth 3) supplies the
            // candidate spaces; if it has none, a storey from an architecture model with a
            // matching elevation is used instead.
            final SortedSet<SBuildingStorey> storeys =
                    component.getRelated(SContains.class, false, SBuildingStorey.class, 3);
            final SBuildingStorey storey = !storeys.isEmpty() ? storeys.first() : null;
            storeySpaces = (storey != null ? storey.getRelated(SContains.class, SSpace.class) : null);

            if (storey != null && (storeySpaces == null || storeySpaces.isEmpty())) {
                storeySpaces = getSpacesFromBestMatchingArchitecturalStorey(storey);
            }
            ImmutableArea footprint = LayoutPlugin.getArea(component);

            // For windows and doors, extend the search bounds to cover the footprint.
            if (component instanceof SWindow || component instanceof SDoor) {
                Point[] fp = LayoutPlugin.getFootprint(component);
                for (int i = 0; i < fp.length; ++i) {
                    Point p = fp[i];
                    lower.x = Math.min(p.x, lower.x);
                    lower.y = Math.min(p.y, lower.y);
                    upper.x = Math.max(p.x, upper.x);
                    upper.y = Math.max(p.y, upper.y);
                }
            }

            final SingleSpaceSearcher searcher = new SingleSpaceSearcher(null, ignoreSpaceGroups);
            searcher.setPreferBoundary(preferBoundary);
            // The first search is limited to the storey's spaces. If it finds nothing while such
            // candidates existed, it is repeated without the limit and without the boundary
            // preference. When there were no candidates, the first search was already unlimited,
            // so it is not repeated.
            searcher.findSpaces(lower, upper, storeySpaces, footprint, spaces);
            
            if (spaces.isEmpty() && (storeySpaces != null && !storeySpaces.isEmpty())) {
                searcher.setPreferBoundary(false);
                searcher.findSpaces(lower, upper, null, footprint, spaces);
            }

            // With several hits the smallest area wins; because the comparison is strict, ties
            // keep the space seen first in iteration order.
            if (spaces.size() == 1) {
                return spaces.iterator().next();
            }

            // Many spaces? Select the smallest one
            SSpace best = null;
            double minArea = Double.MAX_VALUE;
            for (SSpace space : spaces) {
                final double dArea = space.area.getDoubleValue();
                if (dArea < minArea) {
                    minArea = dArea;
                    best = space;
                }
            }
            return best;
        }
        return null;
    }


    /**
     * Removes from the given set any space groups that are considered "redundant" because some of their grouped
     * spaces are present in the set.
     */
    private static void removeRedundantSpaceGroups(Set<SSpace> spaces)
    {
        for (Iterator<SSpace> iterator = spaces.iterator(); iterator.hasNext();) {
            final SSpace space = iterator.next();
            if (space.isSpaceGroup()) {
                final SortedSet<SSpace> grouped = space.getRelated(Groups.class, true, SSpace.class, Integer.MAX_VALUE);
                grouped.retainAll(spaces);
                if (!grouped.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Works on copies, so the caller's sets are left unchanged. The output is up to three lines:
     * models whose storeys are all present, then the remaining storeys, then the spaces. The
     * spaces line is only added when few storeys remain, and at most 20 spaces are listed.
     */
    public static String getLocation(HashSet<SBuildingStorey> storeysIn, HashSet<SSpace> spacesIn)
    {
        StringBuilder buffer = new StringBuilder();
        HashSet<SModel> models = new HashSet<SModel>();

        HashSet<SBuildingStorey> storeys = new HashSet<SBuildingStorey>(storeysIn);
        HashSet<SSpace> spaces = new HashSet<SSpace>(spacesIn);

        HashSet<SBuildingStorey> modelStoreys = new HashSet<SBuildingStorey>();
        // A storey whose model has all of its storeys in the set causes that model to be named;
        // those storeys are then removed so they are not listed again.
        for (SBuildingStorey storey : storeys) {
            List< SBuildingStorey> currentStoreys = Arrays.asList(storey.getModel().findAll(SBuildingStorey.class));
            if (storeys.containsAll(currentStoreys)) {
                modelStoreys.addAll(currentStoreys);
                models.add((SModel) storey.getModel());
            }
        }
        storeys.removeAll(modelStoreys);

        SModel cm = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Collection<SModel> allModels = new HashSet<SModel>();
        cm.findAll(SModel.class, allModels);
        // If every model found under the current model is fully covered and no spaces are given, a
        // localized whole-model text replaces the list.
        if (models.containsAll(allModels) && spaces.isEmpty()) {
            return CheckingPlugin.getInstance().getString("LocationUtils.WholeModel");
        }

        // With more than four storeys left, only architecture storeys are kept, unless there are
        // none.
        if (storeys.size() > 4) {
            HashSet<SBuildingStorey> archStoreys = new HashSet<SBuildingStorey>();
            for (Iterator<SBuildingStorey> iterator = storeys.iterator(); iterator.hasNext();) {
                SBuildingStorey storey = iterator.next();
                SModel m = (SModel) storey.getModel();
                if (BuildingIndustryDomains.ARCHITECTURE.equals(m.getDomain())) {
                    archStoreys.add(storey);
                }
            }
            if (archStoreys.size() > 0) {
                // Filter non-architecture storeys:
                storeys = archStoreys;
            }
        }

        if (!models.isEmpty()) {
            for (Iterator<SModel> iterator = models.iterator(); iterator.hasNext();) {
                SModel model = iterator.next();
                buffer.append(model.getDisplayName());
                if (iterator.hasNext()) buffer.append(", ");
            }
        }
        if (!storeys.isEmpty()) {
            if (buffer.length() > 0) buffer.append("\n"); // Append newline
            for (Iterator<SBuildingStorey> iterator = storeys.iterator(); iterator.hasNext();) {
                SBuildingStorey storey = iterator.next();
                // If every space the storey contains (at any depth) is in the set, those spaces
                // are removed, because the storey name already covers them.
                SortedSet<SSpace> storeySpaces = storey.getRelated(SContains.class, true, SSpace.class, Integer.MAX_VALUE);
                if (spaces.containsAll(storeySpaces)) {
                    spaces.removeAll(storeySpaces);
                }
                buffer.append(storey.getDisplayName());
                if (iterator.hasNext()) buffer.append(", ");
            }
        }
        // Spaces are suppressed when more than two storeys remain, or when a model was named and
        // five or more spaces remain. For example, one model with four spaces still lists the
        // spaces, but one model with five spaces does not.
        if (storeys.size() > MAX_NR_OF_STOREYS_WHEN_SPACES_ARE_STILL_REPORTED ||
            (!models.isEmpty() && spaces.size() >= 5)) {
            // Too many storeys: do not report spaces! (Can be assumed to not be particularly useful.)
        } else {
            // Print all spaces:
            if (!spaces.isEmpty()) {
                // Redundant groups are removed before the 20-space cap is checked, so the cap
                // counts the spaces left after this step.
                removeRedundantSpaceGroups(spaces);
            }
            if (!spaces.isEmpty() && spaces.size() <= MAX_NR_OF_SPACES_IN_LOCATION) {
                // Unlike the storey line, this newline is added even when the buffer is empty, so
                // a result with only spaces begins with a line break.
                if (!spaces.isEmpty()) buffer.append("\n"); // Add newline
                for (Iterator<SSpace> iterator = spaces.iterator(); iterator.hasNext();) {
                    SSpace space = iterator.next();
                    buffer.append(getGoodSpaceName(space));
                    if (iterator.hasNext()) buffer.append(", ");
                }
            }
        }
        return buffer.toString();
    }


    /**
     * Constructs the name of the space from its name and the space number (if present). This method is used
     * instead of Entity.getDisplayName where we are only interested in the name of the space an needs to be
     * free of extra stuff, such as the name of the containing storey.
     *
     * @param space The space whose name is to be constructed.
     * @return The name of the space, adjusted to the above specifications.
     */
    private static String getGoodSpaceName(SSpace space)
    {
        // The name comes first and the number follows in brackets: name "Office" with number "101"
        // gives "Office[101]", a number alone gives "[101]", and if neither is set the display
        // name is used.
        final String number = space.spaceNumber.getStringValue();
        final String name = space.name.getStringValue();

        final boolean isName = name != null && name.length() > 0;
        final boolean isNumber = number != null && number.length() > 0;

        if (!isName && !isNumber) {
            return space.getDisplayName();
        }

        StringBuilder nameBuffer = new StringBuilder();
        if (isName) {
            nameBuffer.append(name);
        }
        if (isNumber) {
            nameBuffer.append('[');
            final String tag = number;
            nameBuffer.append(tag).append(']');
        }
        return nameBuffer.toString();
    }
}
