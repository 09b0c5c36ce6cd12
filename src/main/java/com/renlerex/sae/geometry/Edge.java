/*
 * Represents an edge of an HDS_Brep: the source and target vertices plus two half-edges, he1 and
 * he2, one for each adjacent face. The tag starts at -1. kill removes the edge and merges its two
 * faces. split inserts a vertex and produces a second edge.
 */
package com.renlerex.sae.geometry;

import javax.vecmath.Tuple3d;

public class Edge
{
	HalfEdge he1, he2;
	Vertex source, target;
	int tag;
	HDS_Brep solid;

	public Edge()
	{
		tag = -1;
	}

	public Edge(Vertex v, Vertex w)
	{
		tag = -1;
		source = v;
		target = w;
	}

	public Face kill()
	{
		int ind = 0;
		HalfEdge newHandle = he2.next;
		// Relinks the neighbours of each half-edge so that both loops bypass this edge and join
		// into one.
		he1.prev.link(he1.prev.prev, he2.next);
		he2.prev.link(he2.prev.prev, he1.next);
		Face f = he2.face;
		Face killed = he1.face;
		f.halfEdge = newHandle;
		HalfEdge current = f.halfEdge;
		HalfEdge first = current;
		// Walks the merged loop from its new handle and points every half-edge at the surviving
		// face f. The caller receives he1's former face, which is no longer used.
		do
		{
			current.face = f;
			current = current.next;
			ind++;
		}
		while (current != first);
		return killed;
	}

	public void toVector(Tuple3d v)
	{
		// The result is target minus source, pointing along the edge.
		v.set(target);
		v.sub(source);
	}

	public Edge split(Vertex v)
	{
		Vertex tg = target;
		Vertex src = source;
		// The new edge runs from v to the old target, and this edge is then cut back to run from
		// source to v.
		Edge e0 = new Edge(v, tg);
		e0.tag = tag;
		e0.solid = solid;
		solid.vertices.add(v);
		target = v;
		HalfEdge he01 = null, he02 = null;
		if (he1 != null) he01 = new HalfEdge(he1.agreement);
		if (he2 != null) he02 = new HalfEdge(he2.agreement);
		if (he01 != null) he01.edge = e0;
		if (he02 != null) he02.edge = e0;
		e0.he1 = he01;
		e0.he2 = he02;
		if (he01 != null) he01.face = he1.face;
		if (he02 != null) he02.face = he2.face;
		boolean agreement = he1.agreement;
		// The agreement flag decides the order: whether the new half-edge goes after or before
		// he1, and on which side of he2 its partner goes.
		if (he1.agreement)
		{
			if (he01 != null) he1.insertAfter(he01);
			if (he02 != null) he2.insertBefore(he02);
		}
		else
		{
			if (he01 != null) he1.insertBefore(he01);
			if (he02 != null) he2.insertAfter(he02);
		}
		return e0;
	}
}
