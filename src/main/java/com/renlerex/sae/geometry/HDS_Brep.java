package com.renlerex.sae.geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * Half-edge data structure boundary representation
 */
public class HDS_Brep implements Cloneable
{
    List vertices;
    List faces;

    Point3d box_lower = new Point3d(); //axis aligned bounding box
    Point3d box_upper = new Point3d();

    public HDS_Brep()
    {
        vertices = new ArrayList(30);
        faces = new ArrayList(30);
    }

    /**
     * Reverses orientation by negating each normal, swapping next and prev, and toggling
     * agreement. Toggling agreement swaps what source() and target() return.
     */
    public void invert() {
        Iterator iter = faces.iterator();

        while(iter.hasNext()) {
            Face f = (Face)iter.next();

            // direction of the halfedges is unchanged,
            // just the N()
            // the previous - next halfedge pointers must be swapped.
            f.N.negate();

            HalfEdge
                current = f.halfEdge,
                first = current;
            do {
                // correcting halfedge
                HalfEdge origNext = current.next;

                HalfEdge temp = current.next;
                current.next = current.prev;
                current.prev = temp;

                current.agreement = !current.agreement;

                // get the next around the current face.
                current = origNext;
            } while (current != first);
        }
    }

    public void clear() {
        faces.clear();
        vertices.clear();
        box_lower.set(0,0,0);
        box_upper.set(0,0,0);
    }

    /**
     * Does an exhaustive traversal of the whole
     * BREP structure, looking for structural errors,
     * missing links, erroneous pointers, etc
     */
    public void checkIntegerity() {
        try {
            for(int i = 0; i < faces.size(); i++) {
                Face f = (Face)faces.get(i);

                HalfEdge current = f.halfEdge,
                    first = current;
                boolean ok = true;
                int ind=0;
                do {
                    if (current.opposite() == null)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.next == null)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.prev == null)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.next == current.prev)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.next == current)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.prev == current)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.next.prev != current)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.edge == null)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.face != current.next.face)
                        throw new RuntimeException("Invalid pointers in structure.");
                    if (current.face == current.opposite().face)
                        throw new RuntimeException("Invalid pointers in structure.");

                    // get the next around the current face.
                    ++ind;
                    current = current.next;
                } while (current != first && ind<1000);

                if (ind>900)
                    throw new RuntimeException("Infinite face loop!");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException("Boundary representation is not valid!\n" + ex);
        }
    }


    /**
     * angleLimit is in radians. Vector3d.angle gives 0 to π; only nearly parallel neighbour
     * normals qualify.
     */
    public void coarsen(double angleLimit) {
        ArrayList x = new ArrayList();
        ArrayList ale = new ArrayList(); // the removable edges of a face


        // researching each face
        for (int ind = 0; ind < faces.size(); ++ind) {

            Face f = (Face)faces.get(ind);

            ale.clear();

            HalfEdge
                current = f.halfEdge,
                first = current;

            // looking for removable edges starting from this face
            do {
                // Stepping before testing means the first half-edge is tested last. continue jumps
                // to the while condition, so the loop still ends at first.
                current = current.next;

                // skip on border
                if (current.opposite() == null)
                    continue;

                double angle = current.opposite().face.N.angle(f.N);
                if (Math.abs(angle) < angleLimit) {
                    ale.add(current.edge);
                }

            } while (current != first);


            // removing only the first removable edge
            boolean did = false;
            for(Iterator m = ale.iterator(); m.hasNext(); ) {
                Edge e = (Edge)m.next();

                // Removing a face shifts the list, so the face after it is not examined in this
                // pass.
                faces.remove(e.kill());
                did = true;
                break;
            }
        }
    }

    public Object clone()
    {
        ArrayList nVertices = new ArrayList();
        ArrayList nFaces = new ArrayList();

        HDS_Brep nBrep = new HDS_Brep();
        nBrep.box_lower.set(this.box_lower);
        nBrep.box_upper.set(this.box_upper);
        // vertices
        HashMap oldToNew = new HashMap();
        for(int i=0; i<this.vertices.size(); i++)
        {
            Vertex oVertex = (Vertex)this.vertices.get(i);
            Vertex nVertex = new Vertex();
            nVertex.set(oVertex);
            nBrep.vertices.add(nVertex);
            oldToNew.put(oVertex, nVertex);
        }
        // faces
        for (int i=0;i<this.faces.size();i++)
        {
            Face oFace = (Face)this.faces.get(i);
            Face nFace = new Face();
            nFace.N.set(oFace.N);
            nFace.box_lower.set(oFace.box_lower);
            nFace.box_upper.set(oFace.box_upper);

            HalfEdge current = oFace.halfEdge;
            HalfEdge first = current;
            HalfEdge nPrev = null;
            do
            {
                Edge nParent = (Edge)oldToNew.get(current.edge); // get the parent edge resource
                if (nParent == null)
                {
                    nParent = new Edge((Vertex)oldToNew.get(current.edge.source), // create it if not exists
                        (Vertex)oldToNew.get(current.edge.target));
                    oldToNew.put(current.edge, nParent);
                }

                HalfEdge nHe = new HalfEdge(current.agreement); // first you create the new half edge
                nHe.edge = nParent; // you give to it the edge in which it belongs as child
                nHe.face = nFace; // you give to it the face in which it belongs as child
                // then you link it (backwards)
                if (nFace.halfEdge == null)
                {
                    nFace.halfEdge = nHe;
                }
                else
                {
                    nHe.prev = nPrev;
                    nPrev.next = nHe;
                }
                current = current.next; // and to the next child string
                nPrev = nHe; // but keep in mind that I am the previous for the next
            } while (current != first);
            // Closes the ring by joining the last copied half-edge to the first.
            nFace.halfEdge.prev = nPrev;
            nPrev.next = nFace.halfEdge;
            nBrep.faces.add(nFace);
        }

        return nBrep;
    }
}
