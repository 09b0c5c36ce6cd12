/*
 * Holds one route graph together with its lookup tables: end points per component, a vertex per
 * space, and a cache of generated routes per generator name and edge, plus an up-to-date flag.
 * Serialization is custom. Default writing covers the two non-transient maps, and the graph (as an
 * edge array), the end point map and the flag follow in that fixed order. Reading takes fields by
 * name so that streams using the name physicalPathsMap still load, then rebuilds the graph from
 * the edges. setGraph and clear empty all three tables; only clear also replaces the graph and
 * resets the flag.
 */
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEndPoint;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraph;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.graph.SpaceVertex;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;
import com.renlerex.sai.pmi.IComponent;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

/** Component that stores all data needed for one route graph. */
public class GraphComponent extends Entity
{

    /** Version number should be updated on incompatible serialization form changes */
    static final long serialVersionUID = 9202175227215597194L;

    /**
     * Transient because writeObject stores it as an array of its edges.
     */
    private transient RouteGraph	                      graph	          = new RouteGraph();
    /**
     * Transient, yet written by hand after the edge array; readObject must read it back at the
     * same position.
     */
    private transient HashMap<IComponent, RouteEndPoint[]> endPointsMap	  = new HashMap<IComponent, RouteEndPoint[]>(
                                                                              673);
    private transient Boolean		                      upToDate;
    /**
     * Written by defaultWriteObject and read by name in readObject.
     */
    private HashMap<SSpace, SpaceVertex>	              spaceVertexMap	  = new HashMap<SSpace, SpaceVertex>(
                                                                              673);
    /**
     * Outer key is a generator name and inner key an edge, so generators sharing a name share one
     * cache.
     */
    private HashMap<String, HashMap<RouteGraphEdge, Route>>
                                                          routeFinderMap	  = new HashMap<String, HashMap<RouteGraphEdge, Route>>();

    public GraphComponent()
    {
        // A new component starts out not up to date until setUpToDate is called.
        upToDate = Boolean.FALSE;
    }

    private void writeObject(ObjectOutputStream oos) throws Exception
    {
        oos.defaultWriteObject();

        // The graph is stored as an edge array and rebuilt when read
        Set<?> edges = graph.edgeSet();
        // Every edge must be a RouteEdge, or toArray throws ArrayStoreException.
        RouteEdge[] storedEdges = edges.toArray(new RouteEdge[edges.size()]);
        oos.writeObject(storedEdges);
        oos.writeObject(endPointsMap);
        oos.writeObject(upToDate);
    }

    private void readObject(ObjectInputStream ois) throws Exception
    {
        // readFields is used instead of defaultReadObject so that fields can be looked up by name,
        // including ones stored under another name.
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();
        if (osc.getField("spaceVertexMap") != null)
        {
            spaceVertexMap = (HashMap<SSpace, SpaceVertex>) gf.get("spaceVertexMap", null);
        }
        else
        {
            spaceVertexMap = new HashMap<SSpace, SpaceVertex>(673);
        }
        // physicalPathsMap is checked first, so it wins when a stream holds both names.
        if (osc.getField("physicalPathsMap") != null)
        {
            routeFinderMap = (HashMap<String, HashMap<RouteGraphEdge, Route>>) gf.get(
                "physicalPathsMap", null);
        }
        else if (osc.getField("routeFinderMap") != null)
        {
            routeFinderMap = (HashMap) gf.get("routeFinderMap", null);
        }
        // Field initializers do not run during deserialization, so routeFinderMap is still null
        // here when the stream has neither field or holds a null.
        if (routeFinderMap == null)
        {
            routeFinderMap = new HashMap<String, HashMap<RouteGraphEdge, Route>>();
        }

        // Reads mirror the write order in writeObject: edges, end point map, flag.
        RouteEdge[] storedEdges = (RouteEdge[]) ois.readObject();
        endPointsMap = (HashMap<IComponent, RouteEndPoint[]>) ois.readObject();
        upToDate = (Boolean) ois.readObject();

        // The transient graph is null after deserialization and is rebuilt by adding each stored
        // edge.
        graph = new RouteGraph();
        for (int i = 0; i < storedEdges.length; i++)
        {
            graph.addEdge(storedEdges[i]);
        }
    }

    /**
     * Returns the route graph.
     */
    public RouteGraph getGraph()
    {
        return graph;
    }

    public void mapEndPoints(IComponent c, RouteEndPoint[] points)
    {
        // Stores the given array itself and replaces any earlier entry for c.
        endPointsMap.put(c, points);
    }

    RouteEndPoint[] getEndPoints(Object object)
    {
        // Returns null when no entry matches, except for a merged space of several spaces, which
        // yields a possibly empty array.
        RouteEndPoint[] result = null;
        if (object instanceof SDoor)
        {
            SDoor door = (SDoor) object;
            // When the door has related entries, the end points of the first one in the sorted set
            // are used instead of the door's own.
            SortedSet related = door.getRelated(SFills.class, true, SOpening.class);
            if (related.isEmpty())
            {
                result = endPointsMap.get(door);
            }
            else
            {
                result = endPointsMap.get(related.first());
            }
        }
        else if (object instanceof MergedSpace)
        {
            MergedSpace merged = (MergedSpace) object;
            Collection spaces = merged.getSpaces();
            if (spaces.size() == 1)
            {
                Object space = spaces.iterator().next();
                result = endPointsMap.get(space);
            }
            else
            {
                // A set removes repeats: spaces holding {a, b} and {b, c} give a, b and c once
                // each, in no fixed order.
                HashSet all = new HashSet();
                Iterator iter = spaces.iterator();
                while (iter.hasNext())
                {
                    Object space = iter.next();
                    RouteEndPoint[] array = endPointsMap.get(space);
                    if (array == null)
                    {
                        // Spaces with no end points are reported and skipped rather than failing
                        // the lookup.
                        System.out.println("No end points: "
                            + ((SSpace) space).getDisplayName());
                    }
                    else
                    {
                        for (int i = 0; i < array.length; i++)
                        {
                            all.add(array[i]);
                        }
                    }
                }
                result = (RouteEndPoint[]) all.toArray(new RouteEndPoint[all.size()]);
            }
        }
        else
        {
            result = endPointsMap.get(object);
        }
        return result;
    }

    public void mapSpaceVertex(SSpace space, SpaceVertex spaceVertex)
    {
        spaceVertexMap.put(space, spaceVertex);
    }

    public SpaceVertex getSpaceVertex(SSpace space)
    {
        return spaceVertexMap.get(space);
    }

    Route getGeneratedRoute(RouteGraphEdge edge, RouteGenerator generator)
    {
        // Looks in the cache for this generator's name first; on a miss the generator fills routes
        // for the whole merged space of the edge's space in one call.
        String name = generator.getName();
        HashMap<RouteGraphEdge, Route> routeMap = routeFinderMap.get(name);
        if (routeMap == null)
        {
            routeMap = new HashMap<RouteGraphEdge, Route>(673);
            routeFinderMap.put(name, routeMap);
        }
        Route route = routeMap.get(edge);
        if (route == null)
        {
            SSpace space = (SSpace) edge.getComponent(SSpace.class);
            if (space != null)
            {
                MergedSpace merged = RoutePlugin.getInstance().getMergedSpace(space);
                generator.generateAllRoutes(merged, routeMap);
                route = routeMap.get(edge);
            }
            if (route == null)
            {
                // An empty route is cached when nothing was generated, so later calls do not run
                // the generator again for this edge.
                route = new Route(new RouteEdge[0]);
                routeMap.put(edge, route);
            }
        }
        return route;
    }

    public void setGraph(RouteGraph graph)
    {
        // Unlike clear, the up-to-date flag is left unchanged.
        this.graph = graph;
        endPointsMap.clear();
        spaceVertexMap.clear();
        routeFinderMap.clear();
    }

    public void clear()
    {
        graph = new RouteGraph();
        endPointsMap.clear();
        spaceVertexMap.clear();
        routeFinderMap.clear();
        upToDate = Boolean.FALSE;
    }

    /**
     * Returns true if the graph is marked as up to date.
     */
    public boolean isUpToDate()
    {
        // Unboxes the stored Boolean.
        return upToDate;
    }

    /**
     * Marks the graph up to date.
     */
    public void setUpToDate()
    {
        upToDate = Boolean.TRUE;
    }

}
