/*
 * Point with a half-edge link and a tag, whose hashCode follows one static mode shared by all
 * vertices: geometric mode uses Point's hash, cached on first call; topological mode uses an id
 * numbered in creation order.
 */
package com.renlerex.sae.geometry;

/**
 * Represents a vertex.
 */
public class Vertex extends Point
{
    private static final long serialVersionUID = -4746416853791558827L;

    public static final int HASH_GEOMETRIC = 0;

    public static final int HASH_TOPOLOGICAL = 1;

    /**
     * Changing the mode changes the hash of every existing vertex, including ones already stored
     * in hash-based collections.
     */
    private static transient int hashing_mode = HASH_GEOMETRIC;

    private static transient int numVertices = 0;

    private int geometricHashCode;

    private int topologicalHashCode;

    private int vertexId;

    public Vertex()
    {
        geometricHashCode = -1;
        topologicalHashCode = -1;
        vertexId = -1;
        tag = -1;
        // The first vertex gets id 0, the next 1, and so on.
        vertexId = numVertices++;
    }

    @Override
    public int hashCode()
    {
        if (hashing_mode == HASH_GEOMETRIC)
        {
            if (geometricHashCode == -1)
            {
                int hashcode = super.hashCode();
                geometricHashCode = hashcode;
                return hashcode;
            } else
                return geometricHashCode;
        } else
            return vertexId;
    }

    public static void setHashingMode(int hashingMode)
    {
        hashing_mode = hashingMode;
    }

    HalfEdge halfEdge;

    int tag;
}
