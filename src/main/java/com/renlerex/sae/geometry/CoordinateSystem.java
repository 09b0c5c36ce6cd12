/*
 * Holds a local transformation as a 4×4 row-major double array that is allocated lazily, with null
 * standing for identity, plus an origin property that points to a parent coordinate system.
 * getGlobalTransformation walks the origin chain and composes each ancestor's matrix onto the
 * local one. The setters avoid allocating the array for identity input and report changes through
 * the origin property. Custom deserialization accepts either the array field or an older
 * TransformationMatrix field.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.Property;
import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.geometry.IVector;
import com.renlerex.sai.pmi.IObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.media.j3d.Transform3D;

public class CoordinateSystem extends Entity implements ITransform
{

    static final long serialVersionUID = -1020113915299487732L;

    /**
     * Shared identity used to test input matrices without allocating an array for this system.
     */
    private static final TransformationMatrix IDENT =
        new TransformationMatrix();

    /**
     * Row-major identity; indices 3, 7 and 11 hold the X, Y and Z translation that setLocation
     * writes.
     */
    private static double[] createIdentMatrix()
    {
        return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    }

    private double[] matrix = null;

    public ObjectProperty<CoordinateSystem> origin =
        new ObjectProperty<CoordinateSystem>(this);

    public CoordinateSystem(Entity aOwner)
    {
        super(aOwner);
    }

    /**
     * @see #CoordinateSystem(Entity)
     */
    public CoordinateSystem(Entity aOwner, CoordinateSystem aOrigin)
    {
        super(aOwner);
        origin.setValue(aOrigin, true);
    }

    public CoordinateSystem(Entity aOwner, TransformationMatrix aMatrix)
    {
        super(aOwner);
        setTransformation(aMatrix);
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException,
            IOException
    {
        // Fields are read by name so that streams holding either the array or the older matrix
        // field can be accepted.
        final ObjectInputStream.GetField gf = ois.readFields();

        @SuppressWarnings("unchecked")
        final ObjectProperty<CoordinateSystem> ori =
            (ObjectProperty<CoordinateSystem>) gf.get("origin", null);
        origin = ori;
        final ObjectStreamClass osc = gf.getObjectStreamClass();

        if (osc.getField("matrix") != null)
        {
            final double[] d = (double[]) gf.get("matrix", null);
            matrix = d;
        }
        else if (osc.getField("transformation") != null)
        {
            // Older data stores a TransformationMatrix instead of the array
            final TransformationMatrix tm =
                (TransformationMatrix) gf.get("transformation", null);

            // A null or identity matrix from older data leaves the array null, which keeps
            // identity represented as null.
            if (tm != null && !IDENT.equals(tm))
            {
                matrix = createIdentMatrix();
                tm.get(matrix);
            }
        }
    }

    /**
     * @return a new TransformationMatrix initialized with this transformation
     */
    public TransformationMatrix getTransformation()
    {
        // Returns a new object on every call; a null array yields identity.
        return matrix != null ? new TransformationMatrix(matrix)
            : new TransformationMatrix();
    }

    public TransformationMatrix getGlobalTransformation()
    {
        // A deleted system reports the problem and returns identity instead of walking its
        // origins.
        if (isDeleted())
        {
            System.err.println("Deleted coordinate system " + this);
            return new TransformationMatrix();
        }

        final Property<?> currentProperty = Property.getCurrentProperty();
        final TransformationMatrix global = getTransformation();

        CoordinateSystem last = this;
        CoordinateSystem current = origin.getValue();
        // Marks the origin property being followed as current; the finally block restores the
        // caller's current property even when an exception is thrown.
        Property.setCurrentProperty(origin);
        try
        {
            // Only a system whose origin is itself is caught here and by the check below; in that
            // case the local transformation is returned unchanged.
            if (this == current)
            {
                System.err.println("Ignoring loop in origin of " + this);
            }
            else
            {
                while (current != null)
                {
                    if (last == current)
                    {
                        System.err.println("Ignoring loop in origin of "
                            + last);
                        break;
                    }
                    else
                    {
                        // Ancestors with no array are identity and are skipped. Otherwise each
                        // ancestor is multiplied on the left: if this system translates by (1,0,0)
                        // and its origin by (0,2,0), the global translation is (1,2,0).
                        if (current.matrix != null)
                        {
                            global.mul(current.getTransformation(), global);
                        }

                        last = current;

                        if (current.origin != null)
                        {
                            current = current.origin.getValue();
                        }
                        else
                        {
                            System.err
                                .println("Error in getGlobalTransformation() of "
                                    + getParent()
                                    + " Origin of "
                                    + current
                                    + " is null. Parent is "
                                    + current.getParent());
                            current = null;
                        }

                        Property.setCurrentProperty(last.origin);
                    }
                }
            }
        } finally
        {
            Property.setCurrentProperty(currentProperty);
        }

        return global;
    }

    @Override
    public void set(IVector axis, IVector refDirection, IVector translation)
    {
    }

    public void setLocation(double x, double y, double z)
    {
        // A zero location on an identity system keeps the array null; otherwise only the
        // translation entries are written and the rotation part stays as it was.
        if (matrix == null)
        {
            if (x == 0 && y == 0 && z == 0)
            {
                return;
            }

            matrix = createIdentMatrix();
        }

        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
    }

    public void setLocation(Point point)
    {
        setLocation(point.x, point.y, point.z);
    }

    public void transform(TransformationMatrix aMatrix)
    {
        // The stored matrix becomes aMatrix × local, so aMatrix acts after the existing
        // transformation, in the parent frame.
        if (matrix != null)
        {
            final Transform3D transformation = getTransformation();
            transformation.mul(aMatrix, transformation);
            transformation.get(matrix);
            origin.propagateChange(true);
        }
        else if (aMatrix != null && !aMatrix.isIdentity())
        {
            // Allocates identity and calls itself once; the second call takes the first branch.
            matrix = createIdentMatrix();
            transform(aMatrix);
        }
    }

    public void setTransformation(TransformationMatrix aMatrix)
    {
        // Identity input with no array returns early. Otherwise the matrix is written, and the
        // change reported, only when it differs from the current one.
        if (matrix == null)
        {
            if (IDENT.equals(aMatrix))
            {
                return;
            }
            matrix = createIdentMatrix();
        }
        if (!getTransformation().equals(aMatrix))
        {
            origin.propagateChange(true);
            aMatrix.get(matrix);
        }
    }

    @Override
    public IObject getObjectParent()
    {
        return null;
    }

    @Override
    public IVector getAxis()
    {
        return null;
    }

    @Override
    public IVector getRefDirection()
    {
        return null;
    }

    @Override
    public IVector getTranslation()
    {
        return null;
    }

    @Override
    public ITransform getOriginTransformation()
    {
        // Gives the origin coordinate system, or null when there is none.
        return this.origin.getValue();
    }

    @Override
    public void setOriginTransformation(final ITransform origin)
    {
    }

    /**
     * 
     * @return the root of the origin chain. If this has no origin, returns
     *         itself.
     */
    public CoordinateSystem getRootCoordinateSystem()
    {
        // Recurses up the origin property until it holds null.
        if (this.origin != null)
        {
            final CoordinateSystem ori = this.origin.getValue();

            return ori != null ? ori.getRootCoordinateSystem() : this;
        }
        return this;
    }

}
