package com.renlerex.sae.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 Class GraphNode
 Holds the information about a node of a graph.
 An Integer weight to a related node is optional (no-weight=infinite).
 */
public class GraphNode
{
    /**
     * Shared counter behind the default names v1, v2, and so on. Only the no-argument constructor
     * advances it.
     */
    private static int nodeCounter = 1; //for naming the node
    /**
     * Each related node maps to itself, so lookups are by identity.
     */
    Hashtable relatedTo = new Hashtable(); // list of nodes which are related to the current one
    Hashtable weightTo = new Hashtable(); // weight to a respective node 
    private String name; // name of the node 
    // used to fast store miscelaous application related data in the graph node
    private Object userData = null;

    /**
     * Construction of a new graph node with default name.
     * Default name is "v" followed by a running number.
     */
    public GraphNode()
    {
        this.name = new String("v" + this.nodeCounter);
        this.nodeCounter++;
    }

    /**
     * Named nodes do not advance the default-name counter.
     */
    public GraphNode(String name)
    {
        this.name = name;
    }

    void addRelationTo(GraphNode n)
    {
        this.relatedTo.put(n, n);
    }

    public String toString()
    {
        return this.name;
    }

    void removeRelationTo(GraphNode n)
    {
        this.relatedTo.remove(n);
        // Removing a relation also drops its weight.
        this.weightTo.remove(n);
    }

    void addWeightTo(GraphNode n, int weight)
    {
        this.weightTo.put(n, new Integer(weight));
    }

    public boolean hasEdgeTo(GraphNode n)
    {
        // Hashtable.contains searches values. Every value is its own key, so this gives the same
        // answer as containsKey, but with a linear scan.
        return this.relatedTo.contains(n);
    }

    public Enumeration getRelated()
    {
        return this.relatedTo.elements();
    }

    public int getWeightTo(GraphNode n)
    {
        Integer i = (Integer) this.weightTo.get(n);
        if (i != null)
        {
            return i.intValue();
        }
        else
        {
            return 1073741823; // no edge; 2^30-1 so a weight can still be added without overflowing an int
        }
    }

    /**
     * Sets a user data object to the node (for faster reference).
     */
    public void setUserData(Object data)
    {
        this.userData = data;
    }

    /**
     * Returns the object stored in the node's userData.
     * @return stored object, null if no object is stored
     */
    public Object getUserData()
    {
        return this.userData;
    }


    public void setName(String name)
    {
        this.name = name;
    }
}
