/*
 * Prepares a Java3D scene graph for later inspection by setting read and write capability bits on
 * its nodes. Two stateless Applier instances hold the per-node rules, one for Shape3D nodes and
 * their geometries and one for Group nodes. visitGraph applies an Applier to each child of a Group
 * depth-first and recurses into child groups. Capabilities only take effect when set before a node
 * is compiled or live, so these helpers run on a graph that has not yet been attached.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.util.Applier;

import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LOD;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;

public class Java3dUtils
{
	private Java3dUtils()
	{
	}

    /**
     * Acts only on Shape3D objects and ignores any other node. Every geometry of the shape is cast
     * to GeometryArray, so the shape must hold only GeometryArray geometries.
     */
    private static final Applier shapeCapabilitySetter = new Applier() {
        public void apply(Object object)
        {
            if (object instanceof Shape3D) {
                Shape3D s = (Shape3D) object;
                Enumeration enu = s.getAllGeometries();
                while (enu.hasMoreElements()) {
                    GeometryArray g = (GeometryArray) enu.nextElement();
                    setGeometryCapabilities(g);
                }
                setShapeCapabilities(s);
            }
        }

        private final void setGeometryCapabilities(GeometryArray g)
        {
            // Java3D rejects capability changes on compiled or live objects, so such geometries
            // are left unchanged rather than raising an exception.
            if (g != null && !g.isCompiled() && !g.isLive()) {
                g.setCapability(Geometry.ALLOW_INTERSECT);
                g.setCapability(GeometryArray.ALLOW_COUNT_READ);
                g.setCapability(GeometryArray.ALLOW_FORMAT_READ);
                g.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
                g.setCapability(GeometryArray.ALLOW_NORMAL_READ);
            }
        }

        private final void setShapeCapabilities(Shape3D s)
        {
            if (s != null && !s.isLive() && !s.isCompiled()) {
                s.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                s.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
                s.setCapability(Node.ALLOW_PICKABLE_READ);
                s.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
                s.setCapability(Node.ALLOW_BOUNDS_READ);
                s.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
            }
        }
    };

    /**
     * Every Group gets child read, write and extend. BranchGroups also get detach, and
     * TransformGroups get transform and local-to-world read.
     */
    private static final Applier groupCapabilitySetter = new Applier() {
        public void apply(Object object)
        {
            if (object instanceof Group) {
                Group n = (Group) object;
                n.setCapability(Group.ALLOW_CHILDREN_READ);
                n.setCapability(Group.ALLOW_CHILDREN_WRITE);
                n.setCapability(Group.ALLOW_CHILDREN_EXTEND);
                if (n instanceof BranchGroup) {
                    BranchGroup bg = (BranchGroup) n;
                    bg.setCapability(BranchGroup.ALLOW_DETACH);
                    bg.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
                }
                if (n instanceof TransformGroup) {
                    n.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
                    n.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
                }
            }
        }
    };

	/**
	 * Traverses the Java3D scene graph starting from the given node and sets
	 * appropriate capability flags for Shape3D's and GeometryArray's.
	 * 
	 * @param n
	 *            root node for the traversal
	 */
    public static void setShapeCapabilities(Node n)
    {
        if (n instanceof Group) {
            // The root group itself is not passed to the applier, which is harmless here because
            // this applier changes only Shape3D nodes.
            visitGraph((Group)n, shapeCapabilitySetter);
        } else {
            shapeCapabilitySetter.apply(n);
        }
    }

    /**
     * Sets appropriate capability flags for the given group node.
     * 
     * @param g
     *            the group node
     */
    public static void setGroupCapabilities(Group g)
    {
        // Only the given group is changed; its descendants are not visited.
        groupCapabilitySetter.apply(g);
    }


    public static void visitGraph(Group root, Applier applier)
    {
        // A group whose children cannot be read is skipped. The applier runs on each child before
        // the child is recursed into, so an applier that grants ALLOW_CHILDREN_READ lets the walk
        // enter that child.
        if (root.getCapability(Group.ALLOW_CHILDREN_READ)) {
            int count = root.numChildren();
            for (int i = 0; i < count; i++) {
                Object child = root.getChild(i);
                // LOD children and everything below them are neither applied to nor visited.
                if (!(child instanceof LOD)) {
                    applier.apply(child);
                    if (child instanceof Group) {
                        visitGraph((Group) child, applier);
                    }
                }
            }
        }
    }	
}
