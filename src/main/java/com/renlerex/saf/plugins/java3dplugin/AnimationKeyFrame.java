package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeomUtils;

import java.io.Serializable;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The class defining the key frame for the animation.
 */
public class AnimationKeyFrame
    implements Serializable
{
    /**
     * Changing this value stops previously serialized key frames from being read back.
     */
    private static final long serialVersionUID = 3977304338789840180L;

    private final Vector3d targetLocation;
    private final Vector3d targetDirection;
    private final Vector3d targetUpDirection;
    private final double orthoScale;
    private final long totalTime;
    private final boolean linear;
    private final boolean isOrthogonalMode;

    /**
     * Constructs an animation key frame.
     * 
     * @param targetLocation
     *            the target location
     * @param targetDirection
     *            the target direction
     * @param targetUpDirection
     *            the target up direction
     * @param isOrthogonalMode
     *            true if orthogonal mode, false if perspective mode
     * @param orthoScale
     *            the orthogonal projection scale
     * @param totalTime
     *            the total amount of time for the key frame from the start of the animation
     * @param linear
     *            true if linear animation, false if angular animation
     */
    public AnimationKeyFrame(Tuple3d targetLocation, Tuple3d targetDirection,
        Tuple3d targetUpDirection, boolean isOrthogonalMode, double orthoScale, long totalTime,
        boolean linear)
    {
        this.isOrthogonalMode = isOrthogonalMode;
        this.linear = linear;
        this.targetLocation = new Vector3d(targetLocation);
        this.targetDirection = new Vector3d(targetDirection);
        this.targetUpDirection = new Vector3d(targetUpDirection);
        // The scale is always positive and at least 10. For example, -4 becomes 10 and -25 becomes
        // 25.
        this.orthoScale = Math.max(10.0, Math.abs(orthoScale));
        this.totalTime = totalTime;

        // Only the copies are normalized, so the caller's tuples keep their length.
        GeomUtils.safeNormalize(this.targetDirection);
        GeomUtils.safeNormalize(this.targetUpDirection);
    }

    public double getOrthoScale()
    {
        return orthoScale;
    }

    public boolean isOrthogonalMode()
    {
        return isOrthogonalMode;
    }

    public boolean isLinearAnimation()
    {
        return linear;
    }

    /**
     * The getters return the internal vectors, so changing a returned vector changes this key
     * frame.
     */
    public Vector3d getTargetDirection()
    {
        return targetDirection;
    }

    public Vector3d getTargetLocation()
    {
        return targetLocation;
    }

    public Vector3d getTargetUpDirection()
    {
        return targetUpDirection;
    }

    public long getTotalTime()
    {
        return totalTime;
    }

    /**
     * Doubles and vectors are compared exactly, so frames that differ only by rounding are not
     * equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        AnimationKeyFrame other = (AnimationKeyFrame) obj;
        return linear == other.linear && totalTime == other.totalTime
            && isOrthogonalMode == other.isOrthogonalMode && orthoScale == other.orthoScale
            && targetDirection.equals(other.targetDirection)
            && targetLocation.equals(other.targetLocation)
            && targetUpDirection.equals(other.targetUpDirection);
    }

    @Override
    public int hashCode()
    {
        int result = Boolean.hashCode(linear);
        result = 31 * result + Long.hashCode(totalTime);
        result = 31 * result + Boolean.hashCode(isOrthogonalMode);
        result = 31 * result + Double.hashCode(orthoScale + 0.0);
        result = 31 * result + hashOf(targetDirection);
        result = 31 * result + hashOf(targetLocation);
        result = 31 * result + hashOf(targetUpDirection);
        return result;
    }

    /**
     * Hashes a tuple so that components equal under == (such as 0.0 and -0.0) hash alike.
     */
    private static int hashOf(Tuple3d t)
    {
        int h = Double.hashCode(t.x + 0.0);
        h = 31 * h + Double.hashCode(t.y + 0.0);
        h = 31 * h + Double.hashCode(t.z + 0.0);
        return h;
    }
}
