/*
 * Represents one directed side of an Edge in the boundary representation. next and prev link the
 * half edges of one face into a cycle, and agreement picks which edge endpoint is source and which
 * is target. The Edge holds both sides as he1 and he2, and opposite returns whichever of them is
 * not this one.
 */
package com.renlerex.sae.geometry;

import javax.vecmath.Tuple3d;

public class HalfEdge
{
    boolean agreement; // true if this half edge runs from edge.source to edge.target
    Face face;

    Edge edge; // in which this child is at
    HalfEdge next; // the next child
    HalfEdge prev; // the previous child

    int tag = -1;

    public HalfEdge(boolean agreement)
    {
        this.agreement = agreement;
    }

    public Vertex source()
    {
        return this.agreement ? this.edge.source : this.edge.target;
    }

    public HalfEdge opposite()
    {
        return this.edge.he1 == this ? this.edge.he2 : this.edge.he1;
    }

    public Vertex target()
    {
        return this.agreement ? this.edge.target : this.edge.source;
    }

    public void link(HalfEdge prev, HalfEdge next)
    {
        this.prev = prev;
        this.next = next;
        prev.next = this;
        next.prev = this;
    }

    /**
     * Splices he0 between this and its old successor; he0's earlier links are overwritten and its
     * former neighbours are not repaired.
     */
    public void insertAfter(HalfEdge he0)
    {
        he0.next = this.next;
        he0.prev = this;
        this.next = he0;
        he0.next.prev = he0;
    }

    public void insertBefore(HalfEdge he0)
    {
        he0.next = this;
        he0.prev = this.prev;
        this.prev = he0;
        he0.prev.next = he0;
    }

    public void toVector(Tuple3d v)
    {
        v.set(target());
        v.sub(source());
    }
}
