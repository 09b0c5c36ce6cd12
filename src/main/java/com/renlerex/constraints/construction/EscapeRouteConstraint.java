/*
 * Checks each accepted space against the requirement row that its usage matches. It counts the
 * shortest routes found to distinct safe-place components, then compares the longest of the first
 * required-count routes with the row's maximum length, after adjusting for the start point and for
 * shared parts. preCheck clears the transient caches of blocked components, safe places, final
 * exits and per-space routes, so each run rebuilds them lazily from the current model and exit
 * classification. Every route search first installs this rule's weight getter on RouteGraph, which
 * gives edges touching blocked components a blocking weight.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.RealParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceVertex;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.routeplugin.graph.weightgetters.AbstractWeightGetter;
import com.renlerex.saf.plugins.routeplugin.graph.weightgetters.RouteGraphEdgeWeightGetter;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the escape routes of each space whose usage has a row in the requirement table: there
 * must be the required number of routes to a safe place, and none of them may be longer than
 * allowed. A safe place is an exit door, a secondary exit or an opening in a fire wall; doors not
 * used for escape cannot be passed. Where routes share a part, that part counts with the shared
 * route multiplier.
 */
public class EscapeRouteConstraint extends DefaultRule implements EntityFilterInterface
{
    static final long serialVersionUID = -6107388245163550291L;

    /**
     * Exit type names are compared ignoring case with each door's value in the exit
     * classification; START_FROM_DOOR is compared, trimmed and ignoring case, with the start point
     * column of a row.
     */
    private static final String EXIT_DOOR = "Exit Door";
    private static final String SECONDARY_EXIT = "Secondary Exit";
    private static final String NOT_USED_FOR_ESCAPE = "Not Used for Escape";
    private static final String START_FROM_DOOR = "Door";

    /**
     * Column indexes into cpGeneralRequirements, in the order of the column names given at its
     * construction; only the usage column is used to pick a row.
     */
    private static final int USAGE_COLUMN = 0;
    private static final int ROUTE_LENGTH_COLUMN = 1;
    private static final int AREA_PER_OCCUPANT_COLUMN = 2;
    private static final int ROUTE_COUNT_COLUMN = 3;
    private static final int START_POINT_COLUMN = 4;

    private final TableParameter cpGeneralRequirements = new TableParameter(this, "cpGeneralRequirements",
        new String[] { "usage", "routeLength", "areaPerOccupant", "routeCount", "startPoint" });
    /**
     * When this is set to its not-required value, getRequirementRow matches each space's type
     * instead of a classification value against the usage column.
     */
    private final ClassificationParameter cpUsageClassification =
            new ClassificationParameter(this, "cpUsageClassification", true);
    private final ClassificationParameter cpExitClassification = new ClassificationParameter(this, "cpExitClassification");
    /**
     * Each edge that a route shares with another required route adds (multiplier - 1) times its
     * length, so 1 leaves lengths unchanged; with 1.5, a shared 10 m corridor adds 5 m.
     */
    final RealParameter rpSharedRouteMultiplier = new RealParameter(this, "rpSharedRouteMultiplier");

    /**
     * Created on first use by getWeightGetter; like the other transient fields it is null after
     * deserialization and is rebuilt on demand.
     */
    private transient RouteGraphEdgeWeightGetter weightGetter;
    /**
     * The components where routes to a safe place and to a final exit end, and those that routes
     * cannot pass; found on first use after each preCheck.
     */
    private transient Set<IComponent> safePlaces;
    private transient Set<IComponent> finalExits;
    private transient Set<IComponent> blocked;
    /**
     * Per-space cache of the sorted arrays from getRoutes. check and getSharedEdgesForRoutes both
     * read these same array objects, which the identity test in getSharedEdgesForRoutes depends
     * on.
     */
    private transient Map<SSpace, Route[]> routesToSafePlace;

    public EscapeRouteConstraint()
    {
        cpGeneralRequirements.setDataSourceRequirement(DataSourceRequirements.ESCPAPE_ROUTE_GENERAL_REQUIREMENTS);
    }

    /**
     * Java serialization does not run this class's constructor, so the table's data source
     * requirement is set again after the fields are read.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        cpGeneralRequirements.setDataSourceRequirement(DataSourceRequirements.ESCPAPE_ROUTE_GENERAL_REQUIREMENTS);
    }

    @Override
    protected Class<?> getCheckedClass()
    {
        return SSpace.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    /**
     * Spaces, not groups, whose usage has a requirement row.
     */
    @Override
    public boolean accept(Entity entity)
    {
        // The row test also guarantees that check, which only receives accepted entities, always
        // finds a row of at least 0 to index the table with.
        return entity instanceof SSpace && !((SSpace) entity).isSpaceGroup() && getRequirementRow((SSpace) entity) >= 0;
    }

    @Override
    protected void initUiComponents()
    {
        DefaultTableParameterModel tableModel = cpGeneralRequirements.getTableModel();
        tableModel.setColumnClass(ROUTE_LENGTH_COLUMN, LengthFormat.class);
        tableModel.setColumnClass(AREA_PER_OCCUPANT_COLUMN, AreaFormat.class);
        tableModel.setColumnClass(ROUTE_COUNT_COLUMN, Integer.class);
    }

    /**
     * The first matching row wins, so order in the table matters: with an "Office" row followed by
     * a match-any row, offices get row 0 and every other usage gets row 1. Returns -1 when no row
     * matches.
     */
    private int getRequirementRow(SSpace space)
    {
        Classification classification = cpUsageClassification.isNotRequiredValue() ? null
            : cpUsageClassification.getClassification();
        String usage = classification != null ? classification.getClassification(space) : space.getType(true);
        DefaultTableParameterModel tableModel = cpGeneralRequirements.getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object pattern = tableModel.getValueAt(i, USAGE_COLUMN);
            if (ConstraintUtils.isMatchAnyString(pattern) || ConstraintUtils.isValueIncluded(pattern.toString().trim(), usage, false)) {
                return i;
            }
        }
        return -1;
    }

    RouteGraphEdgeWeightGetter getWeightGetter()
    {
        if (weightGetter == null) {
            // Wraps the default route generator; an edge whose source or target component is
            // blocked gets the blocking weight, so routes cannot pass doors not used for escape.
            // All other edges keep the inherited weight.
            weightGetter = new RouteGraphEdgeWeightGetter(RoutePlugin.getInstance().getDefaultRouteGenerator())
            {
                @Override
                public double getWeight(RouteEdge edge)
                {
                    if (edge instanceof RouteGraphEdge) {
                        RouteGraphEdge graphEdge = (RouteGraphEdge) edge;
                        if (getBlocked().contains(graphEdge.getSourceEndPoint().getComponent())
                                || getBlocked().contains(graphEdge.getTargetEndPoint().getComponent())) {
                            return AbstractWeightGetter.BLOCKING_WEIGHT;
                        }
                    }
                    return super.getWeight(edge);
                }
            };
            // Space edges lead into and out of the spaces; they are passable but costly.
            weightGetter.setWeightForOtherEdges(100000D);
        }
        return weightGetter;
    }

    /**
     * Lengths are measured with the same route generator that weighs the search, so reported
     * lengths match the routes that were chosen.
     */
    RouteGenerator getRouteGenerator()
    {
        return getWeightGetter().getRouteGenerator();
    }

    double getRouteLength(Route route)
    {
        return route.getLength(getRouteGenerator());
    }

    double getLength(RouteGraphEdge edge)
    {
        return edge.getLength(getRouteGenerator());
    }

    /**
     * Adds the doors classified with the given exit type to the result.
     */
    void getExits(Collection<? super SDoor> result, String exitType)
    {
        // Without an exit classification nothing is added; preCheck reports that case as a missing
        // classification problem.
        Classification classification = cpExitClassification.isNotRequiredValue() ? null
            : cpExitClassification.getClassification();
        if (classification != null) {
            for (Enumeration<SDoor> doors = getTargetModel().getEntities(SDoor.class); doors.hasMoreElements();) {
                SDoor door = doors.nextElement();
                if (exitType.equalsIgnoreCase(classification.getClassification(door))) {
                    result.add(door);
                }
            }
        }
    }

    /**
     * Routes pass doors through the openings they fill.
     */
    private Set<IComponent> getRouteComponents(String... exitTypes)
    {
        // A set is used, so a door that is classified under several of the given exit types is
        // handled only once.
        Set<SDoor> doors = new HashSet<SDoor>();
        for (String exitType : exitTypes) {
            getExits(doors, exitType);
        }
        Set<IComponent> result = new HashSet<IComponent>();
        for (SDoor door : doors) {
            Collection<SOpening> openings = door.getRelated(SFills.class, true, SOpening.class);
            // A door filling no opening is used itself; otherwise its openings stand in for it, as
            // the route end points.
            if (openings.isEmpty()) {
                result.add(door);
            } else {
                result.addAll(openings);
            }
        }
        return result;
    }

    private Set<IComponent> getBlocked()
    {
        // Cached until the next preCheck; the weight getter reads this set on every weighed edge.
        if (blocked == null) {
            blocked = getRouteComponents(NOT_USED_FOR_ESCAPE);
        }
        return blocked;
    }

    private Set<IComponent> getSafePlaces()
    {
        if (safePlaces == null) {
            // Exit and secondary exit doors, plus the openings voiding fire walls.
            safePlaces = getRouteComponents(EXIT_DOOR, SECONDARY_EXIT);
            for (Enumeration<SWall> walls = getTargetModel().getEntities(SWall.class); walls.hasMoreElements();) {
                SWall wall = walls.nextElement();
                if (SFireCompartment.isFireWall(wall)) {
                    safePlaces.addAll(wall.getRelated(SVoids.class, false, SOpening.class));
                }
            }
            // Removing the blocked set means that a fire-wall opening filled by a door not used
            // for escape is not a safe place.
            safePlaces.removeAll(getBlocked());
        }
        return safePlaces;
    }

    private Set<IComponent> getFinalExits()
    {
        if (finalExits == null) {
            // Only exit doors count here; secondary exits and fire-wall openings do not.
            // getFullRoutes does not cache its result.
            finalExits = getRouteComponents(EXIT_DOOR);
        }
        return finalExits;
    }

    /**
     * The shortest route to each safe place, shortest first.
     */
    Route[] getRoutesToSafePlace(SSpace space)
    {
        // The cache is created lazily, since preCheck leaves it null.
        if (routesToSafePlace == null) {
            routesToSafePlace = new HashMap<SSpace, Route[]>();
        }
        Route[] routes = routesToSafePlace.get(space);
        if (routes == null) {
            routes = getRoutes(space, getSafePlaces());
            routesToSafePlace.put(space, routes);
        }
        return routes;
    }

    /**
     * The shortest route to each final exit, shortest first.
     */
    Route[] getFullRoutes(SSpace space)
    {
        return getRoutes(space, getFinalExits());
    }

    private Route[] getRoutes(SSpace space, Set<IComponent> targets)
    {
        RoutePlugin plugin = RoutePlugin.getInstance();
        // The weight getter is a static setting on RouteGraph, so it is set again before every
        // search in case another user has changed it.
        RouteGraph.setWeightGetter(getWeightGetter());
        SpaceVertex start = plugin.getGraphComponent().getSpaceVertex(space);
        Set<RouteEndPoint> ends = new HashSet<RouteEndPoint>();
        for (IComponent target : targets) {
            ends.addAll(Arrays.asList(plugin.getEndPoints(target)));
        }
        // A space without a graph vertex, or a target set without end points, gives an empty array
        // rather than null.
        Map<Object, RouteEdge[]> paths = start != null && !ends.isEmpty()
            ? plugin.getGraph().findShortestPathsBetween(start, ends) : null;
        // Both sides of a door are end points; only the shorter route through each door is kept.
        Map<IComponent, Route> routes = new HashMap<IComponent, Route>();
        if (paths != null) {
            for (Map.Entry<Object, RouteEdge[]> path : paths.entrySet()) {
                IComponent target = ((RouteEndPoint) path.getKey()).getComponent();
                Route route = new Route(path.getValue());
                Route other = routes.get(target);
                // On equal lengths the route found first is kept.
                if (other == null || getRouteLength(route) < getRouteLength(other)) {
                    routes.put(target, route);
                }
            }
        }
        Route[] result = routes.values().toArray(new Route[routes.size()]);
        // Ascending length, so the first n entries are the n shortest routes, which check and
        // getSharedEdgesForRoutes take as the required routes.
        Arrays.sort(result, new Comparator<Route>()
        {
            @Override
            public int compare(Route route1, Route route2)
            {
                return Double.compare(getRouteLength(route1), getRouteLength(route2));
            }
        });
        return result;
    }

    private int getRequiredRouteCount(SSpace space)
    {
        int row = getRequirementRow(space);
        Number count = row >= 0 ? (Number) cpGeneralRequirements.getTableModel().getValueAt(row, ROUTE_COUNT_COLUMN) : null;
        // Never below 1: a missing count gives 1, 0 or -2 give 1, and 3 gives 3.
        return count != null ? Math.max(1, count.intValue()) : 1;
    }

    /**
     * Adds the edges of the given routes that another of the required routes of the space also
     * uses.
     */
    void getSharedEdgesForRoutes(SSpace space, Collection<Route> routes, Set<RouteEdge> result)
    {
        Route[] all = getRoutesToSafePlace(space);
        // Only the shortest required routes count as sharing; with 2 required and 4 found, edges
        // shared only with the third or fourth route are ignored.
        Route[] required = Arrays.copyOf(all, Math.min(all.length, getRequiredRouteCount(space)));
        for (Route route : routes) {
            for (RouteEdge edge : route.getEdges()) {
                for (Route other : required) {
                    // Both identity and equality are tested so that a route never counts as
                    // sharing with itself. The break, together with the result set, adds each edge
                    // once even when several routes share it.
                    if (other != route && !other.equals(route) && Arrays.asList(other.getEdges()).contains(edge)) {
                        result.add(edge);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The number of occupants of the space by the area per occupant of its usage, or null when
     * that is not given.
     */
    Number getOccupancy(SSpace space)
    {
        int row = getRequirementRow(space);
        Number areaPerOccupant = row >= 0
            ? (Number) cpGeneralRequirements.getTableModel().getValueAt(row, AREA_PER_OCCUPANT_COLUMN) : null;
        // A missing or non-positive area per occupant gives null, which also avoids division by
        // zero.
        if (areaPerOccupant == null || areaPerOccupant.doubleValue() <= 0) {
            return null;
        }
        // Rounded up: a 25 m² space at 10 m² per occupant gives ceil(2.5) = 3 occupants.
        return Integer.valueOf((int) Math.ceil(space.area.getDoubleValue() / areaPerOccupant.doubleValue()));
    }

    @Override
    public boolean hasToolsPanel()
    {
        return true;
    }

    @Override
    public ConstraintToolsPanel getToolsPanel()
    {
        return new EscapeRouteConstraintToolsPanel(this);
    }

    @Override
    public boolean isEvaluationPossible()
    {
        return getIrrelevantComment().length() == 0;
    }

    @Override
    public String getIrrelevantComment()
    {
        // The requirement table is checked first; the no-spaces message is used only when the
        // table is fine.
        String comment = ConstraintUtils.getCommonIrrelevantComment(cpGeneralRequirements);
        if (comment.length() == 0 && getTargetModel().getComponentCount(SSpace.class, true) == 0) {
            comment = ConstraintUtils.getCommonIrrelevantComment(new Class<?>[] { SSpace.class });
        }
        return comment;
    }

    @Override
    public void preCheck()
    {
        // Clearing the caches makes the next use rebuild them from the current model and
        // classifications.
        safePlaces = null;
        finalExits = null;
        blocked = null;
        routesToSafePlace = null;
        // Checking still goes on. With no exit classification, no door is blocked or counted as an
        // exit, so only fire-wall openings are safe places.
        if (cpExitClassification.getClassification() == null) {
            ProblemFactory.createMissingClassificationProblem(this, cpExitClassification);
        }
    }

    @Override
    public void check(Entity entity)
    {
        SSpace space = (SSpace) entity;
        int row = getRequirementRow(space);
        DefaultTableParameterModel tableModel = cpGeneralRequirements.getTableModel();
        int required = getRequiredRouteCount(space);
        Route[] routes = getRoutesToSafePlace(space);
        String spaceName = ConstraintUtils.getSpaceName(space);
        if (routes.length < required) {
            Object[] args = { spaceName, Integer.valueOf(routes.length), Integer.valueOf(required) };
            // MAJOR when there is no route at all, NORMAL when some routes exist; for example, 1
            // route found against 2 required is NORMAL.
            addProblem("tooFewRoutes", space, args, routes.length == 0 ? IssueSeverity.MAJOR : IssueSeverity.NORMAL);
        }

        Number maxLength = (Number) tableModel.getValueAt(row, ROUTE_LENGTH_COLUMN);
        // row is at least 0 here because accept requires a requirement row. Without a maximum
        // length or without any route there is nothing to measure.
        if (maxLength == null || routes.length == 0) {
            return;
        }
        // Only the required number of shortest routes is measured: with 2 required and routes of
        // 30, 40 and 60 m, only 30 and 40 are checked.
        Route[] checked = Arrays.copyOf(routes, Math.min(routes.length, required));
        // String.valueOf turns a missing start point into "null", which does not match, so the
        // route is then measured from inside the space.
        boolean fromDoor = START_FROM_DOOR.equalsIgnoreCase(String.valueOf(tableModel.getValueAt(row, START_POINT_COLUMN)).trim());
        double multiplier = rpSharedRouteMultiplier.getDoubleValue();
        double longest = 0;
        Set<RouteEdge> shared = new HashSet<RouteEdge>();
        for (Route route : checked) {
            double length = getRouteLength(route);
            RouteEdge[] edges = route.getEdges();
            // Measured from the door, the part inside the space itself is left out.
            if (fromDoor && edges.length > 0 && !(edges[0] instanceof RouteGraphEdge)) {
                length -= edges[0].getLength();
            }
            // The shared set is reused, so it is cleared for each route; only that route's shared
            // edges are added.
            shared.clear();
            getSharedEdgesForRoutes(space, Arrays.asList(route), shared);
            for (RouteEdge edge : shared) {
                // Graph edges are measured with the route generator, other edges by their own
                // length; with a multiplier of 2, a shared 5 m edge adds 5 m.
                length += (multiplier - 1) * (edge instanceof RouteGraphEdge ? getLength((RouteGraphEdge) edge) : edge.getLength());
            }
            longest = Math.max(longest, length);
        }
        // MAJOR beyond 120 % of the limit: against 50 m, a longest route of 61 m is MAJOR and 55 m
        // is NORMAL.
        if (longest > maxLength.doubleValue()) {
            LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
            Object[] args = { spaceName, format.format(longest), format.format(maxLength.doubleValue()) };
            addProblem("tooLongRoute", space, args,
                longest > 1.2 * maxLength.doubleValue() ? IssueSeverity.MAJOR : IssueSeverity.NORMAL);
        }
    }

    private void addProblem(String key, SSpace space, Object[] args, IssueSeverity severity)
    {
        // Texts come from the resource keys key + "Name", key + "Desc" and key + "Cat"; each key
        // gets its own category, whose name is set again on every problem.
        Problem problem = createProblem(key, space, getString(key + "Name", args), getString(key + "Desc", args), severity);
        ProblemCategory category = getCategory(key);
        category.setName(getString(key + "Cat"));
        category.addIssue(problem);
    }
}
