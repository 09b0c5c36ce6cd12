package com.renlerex.sae.geometry;

import com.renlerex.sai.geometry.ITransform;
import com.renlerex.sai.geometry.IVector;
import com.renlerex.sai.pmi.IObject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Transformation matrix
 */
public class TransformationMatrix extends Transform3D implements Serializable, ITransform
{
    /**
     * Only fields declared in this class go through default serialization, so the matrix elements
     * are written separately in writeObject.
     */
    static final long serialVersionUID = 5335587040697505862L;
    
    /**
     * Read back by defaultReadObject before the matrix data, so readObject can pick the layout of
     * the data that follows.
     */
    private short versionOnStream = 1;
    
    public TransformationMatrix()
    {
    }

    public TransformationMatrix(double matrix[])
    {
        super(matrix);
    }

    public TransformationMatrix(Quat4d q1, Vector3d t1, double s)
    {
        super(q1, t1, s);
    }

    public TransformationMatrix(Transform3D m1)
    {
        super(m1);
    }

    public TransformationMatrix(Matrix3d m1, Vector3d t1, double s)
    {
        super(m1, t1, s);
    }

    public TransformationMatrix(Matrix3d m1, Tuple3d t1, double s)
    {
        this(m1, new Vector3d(t1.x, t1.y, t1.z), s);
    }
    
    public TransformationMatrix(Vector3d xAxis, Vector3d yAxis, Vector3d zAxis)
    {
        setRotation(xAxis, yAxis, zAxis);
    }

    /**
     * Each axis becomes one column of the rotation, so local x maps onto xAxis, local y onto yAxis
     * and local z onto zAxis.
     */
    public void setRotation(Vector3d xAxis, Vector3d yAxis, Vector3d zAxis)
    {
        Matrix3d rotationMatrix = new Matrix3d();
        rotationMatrix.setColumn(0, xAxis);
        rotationMatrix.setColumn(1, yAxis);
        rotationMatrix.setColumn(2, zAxis);
        setRotation(rotationMatrix);
    }

    /**
     * Multiplies this matrix by the rotations given by an array of Rotations.
     * <P>
     * The rotations are applied in the order of given Rotations.
     * 
     * @param rotations
     *            Array containing Rotation objects
     */
    public void setRotation(Rotation rotations[])
    {
        // rotX, rotY and rotZ overwrite this whole helper each pass; it holds one rotation at a
        // time, not a running product.
        Transform3D rotationMatrix = new Transform3D();
        rotationMatrix.setIdentity();

        for (int i = 0; i < rotations.length; i++)
        {
            switch (rotations[i].axis)
            {
                case Rotation.X:
                    rotationMatrix.rotX(rotations[i].rotation);
                    break;

                case Rotation.Y:
                    rotationMatrix.rotY(rotations[i].rotation);
                    break;

                case Rotation.Z:
                    rotationMatrix.rotZ(rotations[i].rotation);
                    break;

                default:
                    break;
            }

            // Post-multiplies the current transform, so the rotations are added on top of it and
            // nothing is reset first.
            mul(rotationMatrix);
        }
    }

    /**
     * Sets the translation of the matrix to the Point given as parameters
     */
    public void setLocation(double x, double y, double z)
    {
        setTranslation(new Vector3d(x, y, z));
    }

    public Point getLocation()
    {
        Vector3d location = new Vector3d();
        get(location);
        return new Point(location);
    }

    /**
     * @return Is the transformation matrix pure identity matrix? (i.e. does it
     *         transform a point to itself)
     */
    public boolean isIdentity()
    {
        return TransformationMatrix.isIdentity((Transform3D) this);
    }

    public static final boolean isIdentity(Transform3D transform)
    {
        // Tests the IDENTITY bit of the classified type rather than comparing elements.
        return (transform.getType() & (Transform3D.IDENTITY)) != 0;
    }

    /**
     * Sets the scale component of the current transform.
     * 
     * @param xScale
     *            Scale factor in X direction
     * @param yScale
     *            Scale factor in Y direction
     * @param zScale
     *            Scale factor in Z direction
     */
    public void setScale(double xScale, double yScale, double zScale)
    {
        setScale(new Vector3d(xScale, yScale, zScale));
    }

    /**
     * The 16 elements are written in row-major order after the default fields; readObject reads
     * them in the same order.
     */
    private void writeObject(ObjectOutputStream oos) throws Exception
    {
        // serialize non-transient attributes
        oos.defaultWriteObject();

        // serialize some more
        double[] kernel = new double[16];
        get(kernel);
        oos.writeObject(kernel);
    }

    private void readObject(ObjectInputStream ois) throws Exception
    {
        // unserialize non-transient attributes
        ois.defaultReadObject();

        // Read version number and call appropriate read-method
        if (versionOnStream == 1)
        {
            // Only a version 1 stream carries the 16-element array; other versions leave the
            // matrix as the no-argument constructor built it.
            double[] kernel = (double[]) ois.readObject();
            set(kernel);
        }
        // Reset so this object is written out later with the layout of the current version.
        versionOnStream = 1;
    }
    
    @Override
	public void set(IVector axis, IVector refDirection, IVector translation)
    {
        // axis and refDirection must be Point instances or the casts throw ClassCastException.
        Vector3d Z = new Vector3d((Point)axis);
        Vector3d X = new Vector3d((Point)refDirection);
        Vector3d Y = new Vector3d();
        // Y is Z cross X. The vectors are used as given, with no normalization.
        Y.cross(Z, X);

        // Row-major: X, Y and Z become columns 0 to 2 and the translation becomes column 3.
        double[] mat = { X.x, Y.x, Z.x, translation.x(), X.y, Y.y, Z.y,
                translation.y(), X.z, Y.z, Z.z, translation.z(), 0, 0, 0, 1 };
        this.set(mat);
    }

    @Override
	public void setOriginTransformation(ITransform transform)
    {
        // Nothing needed
    }

    @Override
	public IVector getAxis()
    {
        double[] mat = new double[16];
        this.get(mat);
        // Element index is row * 4 + column, so 2, 6 and 10 are column 2, where set puts the axis.
        IVector axis = new Point(mat[2], mat[6], mat[10]);
        return axis;
    }

    @Override
	public IVector getRefDirection()
    {
        double[] mat = new double[16];
        this.get(mat);
        // Elements 0, 4 and 8 are column 0, where set puts refDirection.
        IVector axis = new Point(mat[0], mat[4], mat[8]);
        return axis;
    }

    @Override
	public IVector getTranslation()
    {
        double[] mat = new double[16];
        this.get(mat);
        // Elements 3, 7 and 11 are column 3, the translation.
        IVector axis = new Point(mat[3], mat[7], mat[11]);
        return axis;
    }

    @Override
	public IObject getObjectParent()
    {
        return null;
    }

    @Override
	public ITransform getOriginTransformation()
    {
        return null;
    }
    
    /**
     * These four shared scratch objects are used only while holding the lock on TEMP_VECTOR_1; any
     * new use must take the same lock.
     */
    private static final Vector3d TEMP_VECTOR_1 = new Vector3d();
    private static final Vector3d TEMP_VECTOR_2 = new Vector3d();

    private static final Matrix3d TEMP_MATRIX_1 = new Matrix3d();
    private static final Matrix3d TEMP_MATRIX_2 = new Matrix3d();
    
    /**
     * Returns true if the argument is an TransformationMatrix object that represents the
     * same translation and rotation as this Transform and the corresponding
     * matrix components of the two transforms matrices are within epsilon of
     * each other.
     * 
     * @param other
     *            The other transform
     * @param rotationEpsilon
     *            Maximum difference in comparison of the rotation matrix
     *            components
     * @param translationEpsilon
     *            Maximum difference in comparison of the translation vector
     *            components
     * @return true if a close match, otherwise false
     */
    public boolean epsilonEquals(TransformationMatrix other, double rotationEpsilon, double translationEpsilon)
    {
        // A null argument is never equal.
        if (other == null)
            return false;
        
        synchronized (TEMP_VECTOR_1)
        {
            get(TEMP_VECTOR_1);
            other.get(TEMP_VECTOR_2);
    
            // Translations are compared first, so the rotation check runs only when they match.
            if (!TEMP_VECTOR_1.epsilonEquals(TEMP_VECTOR_2, translationEpsilon))
                return false;
    
            get(TEMP_MATRIX_1);
            other.get(TEMP_MATRIX_2);
            
            return TEMP_MATRIX_1.epsilonEquals(TEMP_MATRIX_2, rotationEpsilon);
        }
    }
}
