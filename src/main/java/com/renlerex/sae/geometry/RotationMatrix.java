package com.renlerex.sae.geometry;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * The {@code RotationMatrix} class is a subclass of the Java
 * standard {@link Matrix3d}. The purpose of this class is to provide some
 * convenience methods specifically for handling the rotational matrices.
 */
public class RotationMatrix extends Matrix3d {
    /**
     * Unique identifier for serializable classes
     */
    static final long serialVersionUID = -764777862890864278L;

    /**
     * Creates a rotation matrix, which is equal to the identity matrix.
     */
    public RotationMatrix() {
        setIdentity();
    }


    /**
     * Creates a rotational matrix, which is a copy of the given matrix.
     *
     * @param matrix The {@link Matrix3d} that is used as a source.
     */
    public RotationMatrix(Matrix3d matrix) {
        super(matrix);
    }


    /**
     * Creates a rotational matrix by applying rotations to the x, y and z
     * axis in the order specified by the given array.
     *
     * @param rotations An array specifying the axis rotations in the order they
     *                  are to be applied.
     */
    public RotationMatrix(Rotation[] rotations) {
        // Start from identity, because setRotation(Rotation[]) composes onto the existing value.
        this();
        setRotation(rotations);
    }

    /**
     * Creates a rotational matrix by applying a single given rotation
     * to the x, y or z axis.
     *
     * @param rotation The axis rotation to be applied.
     */
    public RotationMatrix(Rotation rotation) {
        this();

        Rotation[] rotations = new Rotation[1];
        rotations[0] = rotation;
        setRotation(rotations);
    }

    /**
     * Creates a rotational matrix, where the local x-direction is given by
     * an array containing the x and y components of the direction vector.
     *
     * @param xDirection An array containing the x and y components of the direction.
     */
    public RotationMatrix(double[] xDirection) {
        this();
        setRotation(xDirection);
    }

    /**
     * Creates a rotational matrix from direction vectors given as arrays.
     * The local x- and z-directions are given by their respective vectors,
     * and the y-direction will be calculated by cross product.
     *
     * @param xDirection An array containing the 3 components of the local x-direction.
     * @param zDirection An array containing the 3 components of the local z-direction.
     */
    public RotationMatrix(double[] xDirection, double[] zDirection) {
        this();
        setRotation(xDirection, zDirection);
    }

    /**
     * Creates a rotational matrix from direction vectors given as {@link Vector3d}s.
     * The local x- and z-directions are given by their respective vectors,
     * and the y-direction will be calculated by cross product.
     *
     * @param xDirection The local x-direction.
     * @param zDirection The local z-direction.
     */
    public RotationMatrix(Vector3d xDirection, Vector3d zDirection) {
        // No identity setup is needed here because the three-vector setRotation below writes all
        // nine entries.
        setRotation(xDirection, zDirection);
    }

    /**
     * Sets the rotational matrix, based on the given x-direction.
     *
     * @param xDirection An array containing the x and y components of the direction.
     */
    public void setRotation(double[] xDirection) {
        // Only the first two components are read, and at least two are required. For example, (1,
        // 1) gives a z-rotation of π/4.
        Rotation[] rotations = new Rotation[1];
        // rotation about the z-axis (axis 2)
        rotations[0] =
            new Rotation(Rotation.Z, Math.atan2(xDirection[1], xDirection[0]));
        setRotation(rotations);
    }

    /**
     * Sets the rotational matrix, based on the local x-, y-, and z-directions.
     *
     * @param x The x-direction of the new local coordinate system.
     * @param y The y-direction of the new local coordinate system.
     * @param z The z-direction of the new local coordinate system.
     */
    public void setRotation(Vector3d x, Vector3d y, Vector3d z) {
        // Each column holds one local axis expressed in world coordinates.
        m00 = x.x;
        m01 = y.x;
        m02 = z.x;

        m10 = x.y;
        m11 = y.y;
        m12 = z.y;

        m20 = x.z;
        m21 = y.z;
        m22 = z.z;
    }

    /**
     * Sets the rotational matrix, so that the local x-axis agrees with the
     * given x-direction (in world coordinate system). Z-axis is given as well,
     * at least approximately (within < 90 degrees).
     *
     * @param xDirection In: World coordinates of the local x-direction.
     * @param zDirection In: approximate local z-direction.
     */
    public void setRotation(double[] xDirection, double[] zDirection) {
        // Copying into new vectors keeps the normalization in setRotation(Vector3d, Vector3d) from
        // altering the caller's arrays. Each array needs at least three components.
        Vector3d x = new Vector3d(xDirection[0], xDirection[1], xDirection[2]);
        Vector3d z = new Vector3d(zDirection[0], zDirection[1], zDirection[2]);
        setRotation(x, z);
    }

    /**
     * Sets the rotational matrix, so that the X-axis agrees with
     * a given X-axis (in world coordinate system). Z-axis is given as well,
     * at least approximately (within 90 degrees).
     *
     * @param x In: World coordinates of local X-axis.
     * @param z In: approximate local Z-axis.
     */
    public void setRotation(Vector3d x, Vector3d z) {
        Vector3d y = new Vector3d();
        // Computing z × x gives a right-handed frame: x = (1,0,0) and z = (0,0,1) give y =
        // (0,1,0). Only y is derived; x and z are just normalized. The columns are therefore
        // mutually perpendicular only when the given z is perpendicular to x.
        y.cross(z, x);

        // Normalizing changes the caller's vectors in place. A zero x or z, or a z parallel to x
        // (which gives a zero y), produces NaN entries.
        x.normalize();
        y.normalize();
        z.normalize();

        setRotation(x, y, z);
    }

    /**
     * Sets the rotational matrix, specified with an array of Rotations.
     *
     * @param rotations An array specifying the axis rotations in the order
     *                  they are to be applied.
     */
    public void setRotation(Rotation[] rotations) {
        // The result is multiplied onto the current contents instead of replacing them, so callers
        // start from identity. Post-multiplying applies the rotations in array order, each about
        // the already rotated local axes.
        Matrix3d rotationMatrix = new Matrix3d();
        rotationMatrix.setIdentity();

        for (int i = 0; i < rotations.length; i++) {
            // A zero angle is skipped. The rotX, rotY and rotZ calls overwrite the whole temporary
            // matrix, so reusing it across iterations is fine.
            if (rotations[i].rotation != 0.0) {
                switch (rotations[i].axis) {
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


                // Multiply to existing rotation
                this.mul(rotationMatrix);
            }
        }
    }

    /**
     * Rotates a {@link Point} with this
     * rotation matrix.
     *
     * @param point The original point.
     * @return The rotated point.
     */
    public Point getRotatedPoint(Point point) {
        TransformationMatrix pointTransformation = new TransformationMatrix();
        pointTransformation.setLocation(point.x, point.y, point.z);

        TransformationMatrix myTransformation = new TransformationMatrix();
        myTransformation.setRotation(this);
        // Rotation times translation has location R·p, which is the rotated point.
        myTransformation.mul(pointTransformation);

        return myTransformation.getLocation();
    }


    /**
     * These points are shared by all instances and are only read.
     */
    private static final Point XAxis = new Point(1.0, 0.0, 0.0);
    private static final Point YAxis = new Point(0.0, 1.0, 0.0);
    private static final Point ZAxis = new Point(0.0, 0.0, 1.0);

    /**
     * Returns the rotation about x-axis computed from the matrix rotation.
     *
     * @return The current orientation's x-axis rotation.
     */
    public double getXRotation() {
        Point rotatedPoint = getRotatedPoint(YAxis);
        return Math.atan2(rotatedPoint.z, rotatedPoint.y);
    }

    /**
     * Returns the rotation about y-axis computed from the matrix rotation.
     *
     * @return The current orientation's y-axis rotation.
     */
    public double getYRotation() {
        Point rotatedPoint = getRotatedPoint(ZAxis);
        return Math.atan2(rotatedPoint.x, rotatedPoint.z);
    }

    /**
     * Returns the rotation about z-axis computed from the matrix rotation.
     *
     * @return The current orientation's z-axis rotation.
     */
    public double getZRotation() {
        // For a pure rotZ(π/2), x maps to (0,1,0), and atan2(1,0) returns π/2.
        Point rotatedPoint = getRotatedPoint(XAxis);
        return Math.atan2(rotatedPoint.y, rotatedPoint.x);
    }

}
