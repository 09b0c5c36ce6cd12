package com.renlerex.sae.geometry;

import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Polygon face of an HDS_Brep. Its boundary loop is reached from halfEdge through the next links.
 */
public class Face
{
    private HDS_Brep solid;
	public Vector3d N = new Vector3d();// face normal
	public int tag=-1;
	HalfEdge halfEdge; // one half edge of the boundary loop

    // axis aligned bounding box
    Point3d box_lower = new Point3d();
    Point3d box_upper = new Point3d();

	public Face()
	{
	}

	/**
	 * Adds the face across each boundary half-edge, once per shared edge, so a neighbour sharing
	 * two edges is added twice. The walk stops after 1000 steps on a loop that never closes.
	 */
	public void adjacent(Collection l) {
		HalfEdge current = halfEdge, first=current;
		int ind=0;
		do {
			l.add(current.opposite().face);
			current = current.next;
		} while(current!=first && ++ind<1000);
	}

 	/**
	 * Splits this face along the line between v1 and v2, which must
	 * both be vertices of its boundary. The new face and the new edge
	 * are added to newMembers.
	 */
	public void split(Vertex v1, Vertex v2, List newMembers)
	{
		Face f = new Face();
		Edge e = new Edge();
		e.tag = 99666;
		f.N.set(this.N);
        f.solid = this.solid;

		HalfEdge
			he0 = new HalfEdge(true), // this
			he1 = new HalfEdge(false);// other

		HalfEdge begin0 = null, end0 = null; // this: (0)...(1)
		HalfEdge begin1 = null, end1 = null; // other: (1)...(0)

		HalfEdge current = halfEdge;
        e.solid = current.edge.solid;

		HalfEdge first = current;
		int ind = 0;
		do {
			Vertex src = current.source();
			Vertex trg = current.target();

			// A half-edge running directly between v1 and v2 means they are already joined by an
			// edge, and splitting there is rejected.
			if (src == v1 || src == v2) {
				if (trg == v1 || trg == v2)
					throw new RuntimeException("Face.split(): Request for integrity breaking operation!");

				if (begin0 == null) {
					e.source = src;
					begin0 = current.prev;
					begin1 = current;
				} else {
					e.target = src;
					end0 = current;
					end1 = current.prev;
				}
			}
			++ind;
			current = current.next;
		} while(current != first && end0 == null && ind < 1001);

		// The loop allows 1001 steps. More than 900 is treated as a broken boundary loop rather
		// than a real face.
		if (ind > 900)
			throw new RuntimeException("Caught in infinite loop");

		if (end0 == null) {
			System.out.println("Didn't find end0");
		}
		if (begin0 == null) {
			System.out.println("Didn't find begin0");
		}

		// linking the new semi-edges
		he0.link(begin0, end0);
		he1.link(end1, begin1);

		// linking one side of them to the referenced faces
		he0.face = this;
		he1.face = f;

		// done
		f.halfEdge = he1;
		this.halfEdge = he0;

		// other side of he0, he1
		current = he1;
		first = current;

		// chaining the common edge
		e.he1 = he0;
		e.he2 = he1;
		he0.edge = e;
		he1.edge = e;

		do {
			current.face = f;
			current = current.next;
		} while (current != first);

		newMembers.add(f);
		newMembers.add(e);
	}


}
