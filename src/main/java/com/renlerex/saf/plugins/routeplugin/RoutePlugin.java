/*
 * Maintains a single route graph over the building model from ProductModelFactory and answers
 * end-point and shortest-route queries against it. Each query method first calls
 * calculateRouteGraph, which adopts a GraphComponent already stored in the model or builds one
 * with createModelRouteGraph. Building maps each exit entity (opening, free door, stair, ramp,
 * curtain-wall door) to end points through RouteUtils, then adds merged spaces and elevator spaces
 * through SpaceUtils. Model close or modify events from ProductModelHandlingPlugin discard all
 * cached state and delete stored graph components. The door, stair and ramp filter setters clear
 * the graph when the filter changes.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.TaskProgressMonitor;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.DefaultRouteGenerator;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.MetricRouteGenerator;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.ramp.RampUtils;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairUtils;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.swing.JFrame;

public class RoutePlugin extends DefaultPlugIn {

    /**
     * Resolved lazily by calculateRouteGraph; reset to null on model close or modify, which makes
     * the next query look up or rebuild the graph.
     */
    private GraphComponent graph = null;
    /**
     * Both helpers receive this plugin so they can reach the stair and ramp utilities and the
     * filter sets.
     */
    private final RouteUtils routeUtils = new RouteUtils(this);
    private final SpaceUtils spaceUtils = new SpaceUtils(this);
    private final StairUtils stairUtils = new StairUtils();
    private final RampUtils rampUtils = new RampUtils();
    /**
     * Filter sets replaced wholesale by the set...Objects methods; stairObjects and rampObjects
     * make isStair and isRamp accept components beyond the SStair and SRamp types.
     */
    private final HashSet<IComponent> doorObjects = new HashSet<>();
    private final HashSet<IComponent> stairObjects = new HashSet<>();
    private final HashSet<IComponent> rampObjects = new HashSet<>();
    /**
     * Maps each non-group space to the merged space that contains it; an empty map means the merge
     * has not run yet, which getMergedSpace and createModelRouteGraph use as their trigger.
     */
    private final HashMap<SSpace, MergedSpace> mergedSpaceMap = new HashMap<>(101);

    private static RoutePlugin instance = null;

    // The WeakHashMap releases the keys when no other hard references to the
    // key objects exist. Properties that are no longer available are recreated
    // on request.

    private final WeakHashMap<IComponent, Object> propertiesMap = new WeakHashMap<>(101);
    
    /**
     * Used by getGeneratedDefaultRoute and generateDefaultRoutes.
     */
    private final RouteGenerator defaultRouteGenerator = new DefaultRouteGenerator();
    private final MetricRouteGenerator metricRouteGenerator = new MetricRouteGenerator();

    /**
     * Both values are set by setElevators, and isElevator only returns true when both are
     * non-null.
     */
    private String elevatorClassification = null;
    private String[] elevatorClassificationPatterns = null;

    /**
     * Returns an instance of this plugin.
     *
     * @return an instance of this plugin.
     */
    public static RoutePlugin getInstance() {
        // Created on the first call and shared by every later caller, including the static
        // isStairOrRamp.
        if (instance == null) {
            instance = new RoutePlugin();
        }
        return instance;
    }

    // Singleton.

    private RoutePlugin() {
        // No initializations required.
    }

    /**
     * Names the classification to read and the patterns its codes are matched against; passing
     * null for either turns elevator detection off.
     */
    public void setElevators(String elevatorClassification, String[] patterns) {
        this.elevatorClassification = elevatorClassification;
        this.elevatorClassificationPatterns = patterns;
    }

    /**
     * Returns the default RouteGenerator.
     *
     * @return the default RouteGenerator.
     */
    public RouteGenerator getDefaultRouteGenerator() {
        return defaultRouteGenerator;
    }

    public MetricRouteGenerator getMetricRouteGenerator() {
        return metricRouteGenerator;
    }
    
    @Override
    public ResourceBundle initResources( Locale locale ) {
        // Texts such as RoutePlugin.SEARCHING_ROUTES used in generateRoutes come from this bundle.
        return ResourceBundle.getBundle( "com.renlerex.saf.plugins.routeplugin.res.RoutePlugin",
                locale );
    }

    @Override
    public void exit() throws PlugInExitException {
        // No implementation.
    }

    @Override
    public void update( PluginStateChangedEvent event ) {
        // Only model-handling events raised by ProductModelHandlingPlugin are handled; all others
        // are ignored.
        if (event instanceof ModelHandlingPluginStateChangedEvent
                && event.getPlugin() instanceof ProductModelHandlingPlugin) {
            ModelHandlingPluginStateChangedEvent mhpe =
                    (ModelHandlingPluginStateChangedEvent) event;

            // Closing or modifying the model invalidates the graph, the filter sets, the space
            // merge and the cached stair and ramp properties together, so the next query starts
            // from scratch.
            if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                    || mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {

                SModel currentModel =
                        ProductModelHandlingPlugin.getInstance().getCurrentModel();
                // Nulling the field sends calculateRouteGraph down its lookup branch.
                graph = null;
                doorObjects.clear();
                stairObjects.clear();
                rampObjects.clear();
                mergedSpaceMap.clear();
                propertiesMap.clear();
                // Delete the existing graph components
                if ( currentModel != null ) {
                    // Stored components are deleted, so the model.find lookup in
                    // calculateRouteGraph cannot adopt a graph built from the old model.
                    Entity[] graphs = currentModel.findAll( GraphComponent.class );
                    for ( int i = 0; i < graphs.length; i++ ) {
                        graphs[ i ].delete();
                    }
                }
            }
        }
    }

    // ENTRY POINTS FOR THE CLIENTS TO RUN A ROUTE CHECK COMMAND

    private synchronized void mergeSpaces() {
        // Spaces come from the factory's current model, not from the event, so nothing is merged
        // while no model is loaded.
        Model model = ProductModelFactory.getInstance().getModel();
        if (model != null) {
            // getAllSpaces leaves out space groups, so they never appear in the map built below.
            Collection<SSpace> allSpaces = getAllSpaces(model);
            Collection<MergedSpace> mergedSpaces = spaceUtils.mergeSpaces(allSpaces);
            // Hashing Spaces to mergedSpaces for fast look-up.
            mergedSpaceMap.clear();
            // Inverts merged-to-spaces into space-to-merged; if one space is listed in two merged
            // spaces, the later one wins.
            for (Iterator<MergedSpace> i = mergedSpaces.iterator(); i.hasNext();) {
                MergedSpace merged = i.next();
                Collection<SSpace> spaces = merged.getSpaces();
                for (Iterator<SSpace> iter = spaces.iterator(); iter.hasNext();) {
                    SSpace space = iter.next();
                    mergedSpaceMap.put(space, merged);
                }
            }
        }
    }

    /**
     * Triggers the merge on first use. A space the merge did not cover gets its own single-space
     * MergedSpace, which is stored so repeated lookups return the same object.
     */
    public MergedSpace getMergedSpace(SSpace space) {
        if (mergedSpaceMap.isEmpty()) {
            mergeSpaces();
        }
        MergedSpace result = mergedSpaceMap.get(space);
        if (result == null) {
            result = new MergedSpace(space);
            mergedSpaceMap.put(space, result);
            System.out.print("Failure in space merge: " + space.getDisplayName());
        }
        return result;
    }

    /**
     * Reuses and clears an existing component, or creates one in the model. It adds end points for
     * every exit entity, mapped back to that entity, then runs the merge if needed, and then hands
     * the merged spaces and elevators to SpaceUtils.
     */
    private synchronized void createModelRouteGraph(Model model) {
        // Graph creation
        if (graph == null) {
            graph = model.create(GraphComponent.class);
        } else {
            graph.clear();
        }
        // Marked current before it is filled, so calculateRouteGraph does not start another
        // rebuild for this model state.
        graph.setUpToDate();
        Set<IComponent> exits = getAllExitEntities(model);
        RouteEndPoint endPoints[];
        for ( Iterator<IComponent> iter = exits.iterator(); iter.hasNext(); ) {
            Entity exit = (Entity) iter.next();
            endPoints = routeUtils.createRouteEndPoints( exit, graph.getGraph() );
            // createRouteEndPoints returns null for entities that are neither openings, doors,
            // stairs nor ramps; those get no mapping.
            if ( endPoints != null ) {
                graph.mapEndPoints( exit, endPoints );
            }
        }

        if (mergedSpaceMap.isEmpty()) {
            mergeSpaces();
        }

        // Many spaces share one merged space, so the HashSet reduces the map values to the
        // distinct merged spaces.
        HashSet<MergedSpace> allMerged = new HashSet<>(mergedSpaceMap.values());
        spaceUtils.addMergedSpacesToGraph(allMerged, graph.getGraph());
        spaceUtils.addElevatorsToGraph(getAllElevators(model), graph.getGraph());
    }

    /**
     * True only when both elevator settings are set, the space is not a group, the named
     * classification exists and gives the space a code, and that code matches at least one
     * pattern. With patterns {"A", "B"} and a code matching only "B", the loop returns true on its
     * second pass.
     */
    public boolean isElevator(SSpace space) {
        if (this.elevatorClassification != null && this.elevatorClassificationPatterns != null) {
            if (!space.isSpaceGroup()) {
                Classification classification = ClassificationPlugin.getInstance().getClassification(this.elevatorClassification);
                if (classification != null) {
                    String clazz = classification.getClassification(space);
                    if (clazz != null) {
                        for (int i = 0; i < this.elevatorClassificationPatterns.length; i++) {
                            if (Operators.MATCHES.accept(clazz, this.elevatorClassificationPatterns[i])) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // END OF ENTRY POINTS

    // METHODS FOR MODIFYING THE ROUTE GRAPH

    public static boolean isStairOrRamp( IComponent element ) {
        // Static so RouteUtils can test entities without a plugin reference; it goes through the
        // singleton's filter sets.
        return RoutePlugin.getInstance().isStair( element )
                || RoutePlugin.getInstance().isRamp( element );
    }

    public boolean isStair( IComponent element ) {
        // Type check first, then membership in the stair filter set from setStairObjects.
        return (element instanceof SStair)
                || stairObjects.contains( element );

    }

    public boolean isRamp( IComponent element ) {
        return (element instanceof SRamp)
                || rampObjects.contains( element );
    }

    public Route getGeneratedDefaultRoute(RouteGraphEdge edge) {
        // getGraphComponent runs calculateRouteGraph before the route is asked for.
        return this.getGraphComponent().getGeneratedRoute(edge, this.defaultRouteGenerator);
    }

    public Route getGeneratedRoute(RouteGraphEdge edge, RouteGenerator generator) {
        return this.getGraphComponent().getGeneratedRoute(edge, generator);
    }

    public void generateDefaultRoutes() {
        generateRoutes(this.defaultRouteGenerator);
    }

    /**
     * Asks the graph component for a route on every RouteGraphEdge, reporting progress per edge.
     * Other edge objects also advance the count, so with 40 edges the monitor goes from 1/40 to
     * 40/40 before it is closed.
     */
    public void generateRoutes(RouteGenerator generator) {
        String message = getResources().getString("RoutePlugin.SEARCHING_ROUTES");
        JFrame frame = Application.getApplication().getFrame();
        TaskProgressMonitor monitor = new TaskProgressMonitor(frame, message, 1);

        int progress = 0;
        // This local graph is the RouteGraph and shadows the GraphComponent field of the same
        // name.
        GraphComponent graphComponent = this.getGraphComponent();
        RouteGraph graph = this.getGraph();
        Set<?> edgeSet = graph.edgeSet();
        int nEdges = edgeSet.size();
        for (Iterator<?> iter=edgeSet.iterator(); iter.hasNext(); ) {
            Object next = iter.next();
            if (next instanceof RouteGraphEdge) {
                RouteGraphEdge edge = (RouteGraphEdge)next;
                graphComponent.getGeneratedRoute(edge, generator);
            }
            progress += 1;
            monitor.setProgress(progress, nEdges);
        }
        monitor.close();
    }

   /**
    * Has three outcomes. With no cached component it adopts one found in the model or builds one.
    * With a stale cached component it rebuilds. Otherwise it does nothing. When no model is
    * loaded, the field stays null.
    */
   public void calculateRouteGraph() {
        if (graph == null) {
            Model model = ProductModelFactory.getInstance().getModel();
            if (model != null) {
                // A found component is adopted without a staleness check; the isUpToDate test only
                // applies from the next call on.
                graph = model.find(GraphComponent.class);
                if (graph == null) {
                    createModelRouteGraph(model);
                }
            }

        } else if (!graph.isUpToDate()) {
            Model model = ProductModelFactory.getInstance().getModel();
            // createModelRouteGraph clears and refills the existing component instead of creating
            // a new one.
            createModelRouteGraph(model);
        }
    }

    public Route getShortestRoute(RouteEndPoint start, RouteEndPoint end) {
        // The graph is brought up to date before searching, so end points obtained earlier must
        // belong to the current graph.
        calculateRouteGraph();
        return graph.getGraph().getShortestRoute(start, end);
    }

    /**
     * Searches from start to the given set of possible ends rather than to a single target.
     */
    public Route getShortestRoute(RouteEndPoint start, Set ends) {
        calculateRouteGraph();
        return graph.getGraph().getShortestRoute(start, ends);
    }

    /**
     * Returns an empty array instead of null for objects that have no end points mapped.
     */
    public RouteEndPoint[] getEndPoints(Object object) {
        calculateRouteGraph();
        RouteEndPoint[] endPoints = graph.getEndPoints(object);
        if (endPoints == null) {
            endPoints = new RouteEndPoint[]{};
        }
        return endPoints;
    }

    public GraphComponent getGraphComponent() {
        calculateRouteGraph();
        return graph;
    }

    public RouteGraph getGraph() {
        calculateRouteGraph();
        return graph.getGraph();
    }

    // END OF METHODS FOR MODIFYING THE ROUTE GRAPH

    // UTILITY METHODS

    private final Set<SSpace> getAllSpaces(Model model) {
        // Ordered by SSpace's natural ordering through the TreeSet; space groups are left out.
        TreeSet<SSpace> spaces = new TreeSet<>();
        Enumeration<SSpace> entities = model.getEntities(SSpace.class);
        while (entities.hasMoreElements()) {
            SSpace space = entities.nextElement();
            if (!space.isSpaceGroup()) {
                spaces.add(space);
            }
        }
        return spaces;
    }

    /**
     * isElevator already rejects space groups, so no separate group check is needed here.
     */
    private final Set<SSpace> getAllElevators(Model model) {
        TreeSet<SSpace> spaces = new TreeSet<>();
        Enumeration<SSpace> entities = model.getEntities(SSpace.class);
        while (entities.hasMoreElements()) {
            SSpace space = entities.nextElement();
            if (isElevator(space)) {
                spaces.add(space);
            }
        }
        return spaces;
    }

    /**
     * Collects every opening, each door that fills no opening, stairs and ramps, or their
     * decomposition parents, and doors decomposing curtain walls. The HashSet ensures an entity
     * reached by two rules is added once.
     */
    private final Set<IComponent> getAllExitEntities(Model model) {
        HashSet<IComponent> exits = new HashSet<>(101);
        Enumeration<SOpening> entities = model.getEntities(SOpening.class);
        while ( entities.hasMoreElements() ) {
            SOpening opening = entities.nextElement();
            exits.add( opening );
        }
        Enumeration< SDoor > doorEntities = model.getEntities( SDoor.class );
        while ( doorEntities.hasMoreElements() ) {
            SDoor door = doorEntities.nextElement();
            // A door that fills an opening is represented by that opening, so only free-standing
            // doors are added here.
            if ( door.getRelated( SFills.class, true, SOpening.class ).isEmpty()) {
                exits.add( door );
            }
        }

        // Stairs and ramps
        Enumeration< SElement > elementEntities = model.getEntities( SElement.class );
        while ( elementEntities.hasMoreElements() ) {
            SElement element = elementEntities.nextElement();
            // Uses the filter sets as well, so filtered components count as stairs or ramps even
            // if they are not SStair or SRamp.
            if ( isStairOrRamp(element) ) {
                SortedSet< SElement > parents =
                        element.getRelated(
                        SDecomposes.class, false, SElement.class );
                // When parents exist they replace the element, so end points are built per parent,
                // and RouteUtils then averages over that parent's same-class children.
                if ( !parents.isEmpty() ) {
                    exits.addAll( parents );
                } else {
                    exits.add( element );
                }

            // Curtain Wall entrances
            } else if ( element instanceof SCurtainWall ) {
                SortedSet< SDoor > doors =
                        element.getRelated(
                        SDecomposes.class, true, SDoor.class );
                // Curtain walls themselves are never added; only their door parts become exits.
                if ( !doors.isEmpty() ) {
                    exits.addAll( doors );
                }
            }
        }

        return exits;
    }

    /**
     * Sets the relevant door objects for the graph scan.
     */
    public void setDoorObjects( Collection<IComponent> objects ) {
        // A size change forces a reset. At equal size, only a newly listed opening whose first
        // SFills item exists and is not an SDoor does. So swapping one door for another, or adding
        // an opening with no fills, leaves the graph alone.
        boolean needsGraphReseting = doorObjects.size() != objects.size();
        if(!needsGraphReseting) {
            for (IComponent doorObject : objects) {
                if (!doorObjects.contains(doorObject) && doorObject instanceof SOpening) {
                    // New opening is seen in the filter. Let's check if it fills a door.

                    SortedSet<Item> fills = ((SOpening) doorObject).getRelated(SFills.class, false);
                    if (!fills.isEmpty() && !(fills.first() instanceof SDoor)) {
                        // New opening is seen, but it doesn't fill a door, thus, the graph needs
                        // to be redrawn
                        needsGraphReseting = true;
                    }
                }
            }
        }
        
        // The filter is replaced below whether or not the graph was cleared.
        if (needsGraphReseting && graph != null) {
            graph.clear();
        }

        doorObjects.clear();
        doorObjects.addAll( objects );
    }
  
    /**
     * Sets the relevant stair objects for the graph scan.
     */
    public void setStairObjects( Collection<IComponent> objects ) {
        // Unlike the door filter, any size change or any newly listed object clears the graph.
        boolean needsGraphReseting = stairObjects.size() != objects.size();
        if (!needsGraphReseting) {
            for(IComponent object : objects) {
                if(!stairObjects.contains(object)) {
                    // New objects found in filter, need to redraw graph
                    needsGraphReseting = true;
                    break;
                }
            }
        }
        if (needsGraphReseting && graph != null) {
            graph.clear();
        }

        stairObjects.clear();
        stairObjects.addAll( objects );
    }

    /**
     * Sets the relevant ramp objects for the graph scan.
     */
    public void setRampObjects( Collection<IComponent> objects ) {
        // Same reset rule as the stair filter.
        boolean needsGraphReseting = rampObjects.size() != objects.size();
        if (!needsGraphReseting) {
            for(IComponent object : objects) {
                if(!rampObjects.contains(object)) {
                    // New objects found in filter, need to redraw graph
                    needsGraphReseting = true;
                    break;
                }
            }
        }
        if (needsGraphReseting && graph != null) {
            graph.clear();
        }

        rampObjects.clear();
        rampObjects.addAll( objects );
    }

    /**
     * Query method for the collection of filtered doorObjects.
     */
    public boolean isDoorObject( Object object ) {
        // Membership test only; it does not check the entity type.
        return doorObjects.contains( object );
    }
    
    StairUtils getStairUtils() {
        return this.stairUtils;
    }
    
    RouteUtils getRouteUtils() {
        return this.routeUtils;
    }
	
	RampUtils getRampUtils() {
		return this.rampUtils;
	}

    /**
     * Non-SElement components get null. Properties are cached per component in the weak map; if
     * the map holds RampProperties for the same component, they are replaced, so a component
     * queried for both kinds in turn is recomputed each time.
     */
    public StairProperties getStairProperties(IComponent component) {
        StairProperties result = null;
        if ( component instanceof SElement ) {
            Object properties = this.propertiesMap.get( component );
            if ( properties instanceof StairProperties ) {
                result = ( StairProperties ) properties;
            } else {
                result = this.getStairUtils().createStairProperties(
                        ( SElement ) component );
                this.propertiesMap.put( component, result );
            }
        }
        return result;
    }

    /**
     * Mirrors getStairProperties; the two share one cache slot per component.
     */
    public RampProperties getRampProperties(IComponent component) {
        RampProperties result = null;
        if (component instanceof SElement) {
            Object properties = this.propertiesMap.get(component);
            if (properties instanceof RampProperties) {
                result = (RampProperties) properties;
            } else {
                result = this.getRampUtils().createRampProperties((SElement) component);
                this.propertiesMap.put(component, result);
            }
        }
        return result;
    }
}
