package com.renlerex.sae.util;

import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

/**
 Class Graph, implements a graph.
 Graph is either directed or not directed. Graph can have weighted edges or not.
 */
public class Graph
{
    private BitSet adjacencyMatrix; // adjacency matrix of the edges of the graph
    private Hashtable nodes; // nodes in the graph
    private boolean isDirected; // true if graph is directed
    private boolean isWeighted; // true if graph is weighted
    /**
     * Shared by all graphs and advanced by every constructor call. It only feeds the default names
     * "Graph1", "Graph2", and so on.
     */
    static int gn = 0;
    private String name;

    /**
     * Constructs a graph.
     * @param directed is directed or not
     * @param weighted is weighted or not; only unweighted graphs allow addEdge without weight parameter
     */
    public Graph(boolean directed, boolean weighted)
    {
        this.nodes = new Hashtable();
        this.gn++;
        this.name = "Graph" + gn;
        this.isDirected = directed;
        this.isWeighted = weighted;
    }

    /**
     * Add's a node.
     * @see removeNode
     */
    public void addNode(GraphNode n)
    {
        // Each node maps to itself. GraphNode does not override equals or hashCode, so membership
        // is by object identity.
        this.nodes.put(n, n);
    }

    /**
     * Returns all nodes in the graph, empty if none present.
     */
    public GraphNode[] getNodes()
    {
        Collection el = this.nodes.values();
        return (GraphNode[]) el.toArray(new GraphNode[0]);
    }

    /**
     * Removes the edge between two nodes of the graph.
     * For an undirected graph both directions are removed.
     */
    public void removeEdge(GraphNode from, GraphNode to)
    {
        // Does nothing unless both nodes belong to this graph.
        if (!this.nodes.containsKey(to))
        {
            return;
        }
        if (!this.nodes.containsKey(from))
        {
            return;
        }

        from.removeRelationTo(to);

        if (!this.isDirected)
        {
            to.removeRelationTo(from);
        }
    }

    /**
     * Removes a node from a graph.
     * removes valid relations and a node.
     * @see addNode
     */
    public void removeNode(GraphNode n)
    {
        // Each edge is removed through removeEdge, which in an undirected graph also drops the
        // reverse relation held by the neighbour.
        Enumeration rels = n.getRelated();
        while (rels.hasMoreElements())
        {
            GraphNode g = (GraphNode) rels.nextElement();
            this.removeEdge(n, g);
        }
        this.nodes.remove(n);
    }

    /**
     * Adds a connection (edge) from 'from' node to the 'to' node.
     * weight is initialized with the weight parameter.
     * for undirected graph, a bidirectional edge between nodes is added.
     * If 'to' or 'from' nodes are not in the graph, they are added to the graph.
     * An already existing edge is left unchanged.
     * No checks for the weight>0 is applied, a negative
     * weight will break the getPathWithSmallestWeight() method.
     * @param from start of the connection
     * @param to end of a connection
     * @param weight weight of the connection
     */
    public void addEdge(GraphNode from, GraphNode to, int weight)
    {
        if (!this.nodes.containsKey(to))
        {
            this.addNode(to);
        }
        if (!this.nodes.containsKey(from))
        {
            this.addNode(from);
        }

        // A duplicate edge keeps its first weight. The new weight is ignored.
        if (!from.hasEdgeTo(to))
        {
            from.addRelationTo(to);
            from.addWeightTo(to, weight);

            if (!this.isDirected)
            {
                to.addRelationTo(from);
                to.addWeightTo(from, weight);
                if (this.debug)
                {
                    System.out.println("added edge to " + this.name + ":" + from + "<-(" + from.getWeightTo(to) + ")->" + to);
                }
            }
            else
            {
                if (this.debug)
                {
                    System.out.println("added edge to " + this.name + ":" + from + "-(" + from.getWeightTo(to) + ")->" + to);
                }
            }
        }
    }

    /**
     * Adds a connection (edge) from 'from' node to the 'to' node.
     * for undirected graph, a bidirectional edge between nodes is added.
     * If 'to' or 'from' nodes are not in the graph, they are added to the graph.
     * Throws a RuntimeException for a weighted graph.
     * @param from start of the connection
     * @param to end of a connection
     */
    public void addEdge(GraphNode from, GraphNode to)
    {
        // Edges added here get no weight, so getWeightTo reports them as 2^30-1, the same value it
        // uses for no edge.
        if (this.isWeighted)
        {
            throw new RuntimeException("UnweightedEdgeInWeightedGraphException");
        }
        if (!this.nodes.containsKey(to))
        {
            this.addNode(to);
        }
        if (!this.nodes.containsKey(from))
        {
            this.addNode(from);
        }

        from.addRelationTo(to);

        if (!this.isDirected)
        {
            to.addRelationTo(from);
            if (this.debug)
            {
                System.out.println("added edge:" + from + "<->" + to);
            }
        }
        else
        {
            if (this.debug)
            {
                System.out.println("added edge:" + from + "->" + to);
            }
        }
    }

    /**
     * Implementation of the Dijkstra algorithm.
     * This method finds the shortest path in a weighted graph.
     * This method works only for POSITIVE WEIGHTS.
     */
    public GraphPath getPathWithSmallestWeight(GraphNode startNode, GraphNode targetNode)
    {
        // Returns the empty path, with weight -1, for null nodes, isolated nodes, nodes outside
        // the graph, unweighted graphs and unreachable targets. When start and target are the
        // same, the result is a one-node path of weight 0.
        int uIndex = 0;
        GraphPath empty = new GraphPath(new Stack(), -1, false); // to save unnecessary definitions

        if ((startNode == null) || (targetNode == null))
        {
            return empty;
        }
        if (startNode == targetNode)
        {
            Stack path = new Stack();
            path.push(startNode);
            GraphPath one = new GraphPath(path, 0, false);
            return one;
        }

        // one node not in graph
        // does not allow unconnected/isolated nodes
        if (!startNode.getRelated().hasMoreElements() || (!this.isDirected && !targetNode.getRelated().hasMoreElements()))
        {
            return empty;
        }
        if (!(this.nodes.containsKey(startNode) && this.nodes.containsKey(targetNode)))
        {
            return empty;
        }
        // Unweighted graphs always get the empty path here.
        if (!((this.nodes.containsKey(startNode) && this.nodes.containsKey(targetNode)) && this.isWeighted))
        {
            return empty;
        }

        // Initializing the algorithm 
        Stack path = new Stack(); // the stack of nodes describing the path
        HashSet S = new HashSet(); // Set of: shortest paths from v0 to other nodes, the alg. ensures, that the set returns including target node 
        int startNodeIndex = 0; // index of the start node
        int targetNodeIndex = 0;
        int minDist = Integer.MAX_VALUE; // for search of minimum
        int numNodes = this.nodes.size();
        int iter = 0;

        Hashtable predecessor = new Hashtable(); // predecessor hashtable that maps a node n to the one's
        // before it on a shortes path from the start node to n

        // start and end node are connected with each other (note, isolated node test are done)    
        GraphNode[] nodeArray = new GraphNode[numNodes];
        int[] dist = new int[numNodes];
        Enumeration nodes_enum = this.nodes.elements();
        for (int i = 0; i < numNodes; i++)
        {
            nodeArray[i] = (GraphNode) nodes_enum.nextElement();
            if (nodeArray[i] == startNode)
            {
                startNodeIndex = i;
            }
            if (nodeArray[i] == targetNode)
            {
                targetNodeIndex = i;
            }
            dist[i] = 1073741823; // 2^30-1, a weight can still be added without overflowing an int
        }

        // initialze step, v0=startNode
        dist[startNodeIndex] = 0; // minimal distance here
        GraphNode u = nodeArray[startNodeIndex]; // aux var for the node from which the test for minming is made, v0 first
        uIndex = startNodeIndex;

        S.add(startNode);
        // First relaxation step, done from the start node before the main loop.
        for (int i = 0; i < numNodes; i++)
        {
            if (!S.contains(nodeArray[i]))
            {
                dist[i] = Math.min(dist[i], dist[uIndex] + u.getWeightTo(nodeArray[i]));
            }
        }

        // Each pass settles the closest unsettled node. Unreachable nodes keep 2^30-1, which is
        // still below Integer.MAX_VALUE, so the loop always reaches the target. 2^30-1 + 2^30-1 =
        // 2^31-2 still fits in an int.
        do
        {
            minDist = Integer.MAX_VALUE;
            for (int i = 0; i < numNodes; i++)
            {
                // On equal distances the node with the lowest array index wins.
                if (!S.contains(nodeArray[i]) && (dist[i] < minDist))
                {
                    minDist = dist[i];
                    u = nodeArray[i];
                    uIndex = i;
                }
            }
            S.add(u);
            for (int i = 0; i < numNodes; i++)
            {
                if (!S.contains(nodeArray[i]))
                {
                    int newDist = Math.min(dist[i], dist[uIndex] + u.getWeightTo(nodeArray[i]));
                    if (newDist < dist[i])
                    { // new node in shortest path, add this
                        // A predecessor is recorded only when a distance strictly decreases.
                        predecessor.put(nodeArray[i], u);
                    }
                    dist[i] = newDist;
                }
            }
        }
        while (u != targetNode);

        // extract path and cost
        // go reverse from targetNode until the start node is reached
        GraphNode a = targetNode;
        // Nodes are pushed from the target back towards the start, so the target is at the bottom
        // of the stack.
        path.push(a);
        int weight = 0;
        GraphNode b = a;
        while ((b != startNode) && (b != null))
        {
            b = (GraphNode) predecessor.get(a);
            if (b != null)
            {
                path.push(b);
                weight += b.getWeightTo(a);
                a = b;
            }
        }
        path.push(startNode);

        // The path weight is the computed distance of the target.
        GraphPath p = new GraphPath(path, dist[targetNodeIndex], false);
        // A target still at 2^30-1 or more was never reached.
        if (p.getWeigth() >= 1073741823)
        {
            return empty;
        }

        return p;
    }
    boolean debug = false;

    public void debug(boolean enabled)
    {
        this.debug = enabled;
    }

    public void setName(String name)
    {
        if (name != null)
        {
            // A null name is ignored and the previous name is kept.
            this.name = new String(name);
        }
    }
}
