package com.renlerex.sae.util;

import java.util.Stack;
import java.util.Vector;

/**
 Class GraphPath
 Holds a path in a Graph.
 */
public class GraphPath
{
    private boolean directed; // wheter only the directed path or for both nodes is given
    /**
     * Graph uses -1 here for the empty no-path result.
     */
    private int weight;  // weight of the whole GraphPath
    private Vector nodesV; // nodes on the path

    /**
     * Constructor of a graph path
     * @param nodes stack of the nodes on the path
     */
    public GraphPath(Stack nodes, int weight, boolean isDirected)
    {
        this.directed = isDirected;
        // The stack is copied, so later changes to it do not affect this path. Node order is the
        // stack order, bottom first.
        this.nodesV = new Vector(nodes);
        this.weight = weight;
    }

    /**
     * Returns an array representong the nodes.
     * Result may be empty.
     * @see addNode() to add nodes
     */
    public GraphNode[] getNodes()
    {
        return (GraphNode[]) this.nodesV.toArray(new GraphNode[0]);
    }

    /**
     * Returns the weight of the path.
     */
    public int getWeigth()
    {
        return this.weight;
    }

    /**
     * Adds a node to the path.
     * Path changes are ignored unless the path is constructed directed.
     * @see getNodes() to get the path.
     */
    public void addNode(GraphNode n)
    {
        // Graph always builds its paths with isDirected false, so this leaves those paths
        // unchanged.
        if (this.directed)
        {
            this.nodesV.add(n);
        }
    }
}
