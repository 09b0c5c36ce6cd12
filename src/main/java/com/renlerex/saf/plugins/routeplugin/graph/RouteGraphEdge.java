package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.sai.pmi.IComponent;

/**
 * Instances of this class are the edges buildin the route graph.
 */
public class RouteGraphEdge
    extends RouteEdge
{
    static final long serialVersionUID = 2506560161797869535L;
    private final RouteEdge[] routeEdges;
    private final IComponent[] components;
    public static final double DEFAULT_ROUTE_GRAPH_EDGE_WEIGHT = 200000.0;

    /**
     * Constructs the edge.
     *
     * @param start The start end point of the edge.
     * @param end The end end point of the edge.
     * @param components The components for which this route graph edge exist in the route graph.
     */
    public RouteGraphEdge(RouteEndPoint start, RouteEndPoint end, IComponent[] components)
    {
        super(start, end);
        // A null routeEdges marks an edge whose route is generated on demand by the plugin;
        // getGeneratedRoute, getLength and getRouteEdges all branch on it.
        this.routeEdges = null;
        this.components = components;

        weight = DEFAULT_ROUTE_GRAPH_EDGE_WEIGHT;
        // The length field stays 0.0 here; getLength() works the length out from a generated route
        // instead.
        length = 0.0;
    }

    /**
     * Constructs the edge.
     *
     * @param start The start end point of the edge.
     * @param end The end end point of the edge.
     * @param routeEdges The route edges of this route graph edge.
     * @param components The components for which this route graph edge exist in the route graph.
     */
    public RouteGraphEdge(RouteEndPoint start,
                          RouteEndPoint end,
                          RouteEdge[] routeEdges,
                          IComponent[] components)
    {
        super(start, end);
        this.routeEdges = routeEdges;
        this.components = components;

        weight = DEFAULT_ROUTE_GRAPH_EDGE_WEIGHT;

        length = 0.0;

        // Length is the sum of the stored edges' lengths, e.g. edges of 2.0 and 3.5 give 5.5.
        // routeEdges must not be null in this constructor.
        for (int i = 0; i < routeEdges.length; ++i) {
            length += routeEdges[i].length;
        }
    }

    public RouteEndPoint getSourceEndPoint()
    {
        return (RouteEndPoint)getSourcePoint();
    }

    public RouteEndPoint getTargetEndPoint()
    {
        return (RouteEndPoint)getTargetPoint();
    }

    /**
     * Returns the shared end point between 2 edges.
     *
     * @param edge1 Edge1.
     * @param edge2 Edge2.
     * @return Shared end point or null if there is not a shared end point between two edges.
     */
    public static RouteEndPoint getSharedEndPoint(RouteGraphEdge edge1, RouteGraphEdge edge2)
    {
        return (RouteEndPoint)RouteEdge.getSharedPoint(edge1, edge2);
    }

    /**
     * @return The routing components for which this edge exist in the route graph.
     */
    public IComponent[] getComponents()
    {
        return components;
    }

    /**
     * Returns the component for a given component type.
     *
     * @param clazz The class of the component.
     * @return The component or null if the component is not a part of this route graph edge.
     */
    public IComponent getComponent(Class<?> clazz)
    {
        // Unlike isDeleted(), this loop does not check for a null components array.
        for (IComponent component : components) {
            // Only an exact class match counts, so an instance of a subclass of clazz is not
            // found. The first match is returned.
            if (component.getClass() == clazz) {
                return component;
            }
        }
        return null;
    }

    /**
     * @param generator Generator for extra route edges.
     * @return The generated route between the end points of this edge.
     */
    public Route getGeneratedRoute(RouteGenerator generator)
    {
        if (routeEdges == null) {
            return RoutePlugin.getInstance().getGeneratedRoute(this, generator);
        }

        return new Route(routeEdges);
    }

    /**
     * The latent route length is the route length without running same route twice. The route graph
     * needs to saved in the route plugin in order for this method to work.
     *
     * @param generator Generator for extra route edges..
     * @return The length of the latent route, or the default route graph edge weight if the
     * generated route has no edges.
     */
    public double getLength(RouteGenerator generator)
    {
        if (routeEdges == null) {
            Route generatedRoute = getGeneratedRoute(generator);
            // An empty generated route reports DEFAULT_ROUTE_GRAPH_EDGE_WEIGHT (200000.0) as its
            // length, not 0.
            if(generatedRoute.getEdges().length == 0)
                return DEFAULT_ROUTE_GRAPH_EDGE_WEIGHT;
            return generatedRoute.getLength(generator);
        } else {
            // With stored edges, the base class length applies and no route is generated.
            return super.getLength();
        }
    }

    /**
     * @param generator Generator for extra route edges.
     *             
     * @return The route edges of this route graph edge.
     */
    public RouteEdge[] getRouteEdges(RouteGenerator generator)
    {
        if (routeEdges == null) {
            return getGeneratedRoute(generator).getEdges();
        }

        return routeEdges;
    }

    @Override
    public double getLength()
    {
        // Uses the plugin's default generator, so a RoutePlugin instance must exist even for edges
        // with stored route edges.
        return getLength(RoutePlugin.getInstance().getDefaultRouteGenerator());
    }

    @Override
    public double getWeight()
    {
        // The weight comes from RouteGraph; the weight field set in the constructors is not
        // returned here.
        return RouteGraph.getWeigth(this);
    }

    @Override
    public boolean isDeleted()
    {
        // The edge counts as deleted if it, any of its components or any stored route edge is
        // deleted. Null arrays are skipped.
        if (super.isDeleted()) {
            return true;
        }

        if (components != null) {
            IComponent[] componentArray = components;
            for (int i = 0; i < componentArray.length; ++i) {
                if (componentArray[i].isDeleted()) {
                    return true;
                }
            }
        }

        if (routeEdges != null) {
            RouteEdge[] edges = routeEdges;
            for (int i = 0; i < edges.length; ++i) {
                if (edges[i].isDeleted()) {
                    return true;
                }
            }
        }

        return false;
    }
}
