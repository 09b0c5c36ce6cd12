/*
 * Converts between view direction vectors and yaw/pitch angles around the world z axis, rebuilds a
 * roll-free camera frame from those angles, and blends two camera poses by angle. Camera and its
 * animation thread use these for orbiting, leveling and keyframe interpolation.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeomUtils2D;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

final class CameraUtils {
    
    /** Evaluates the cubic polynomial a*l^3 + b*l^2 + c*l + d. */
    static double get3rdFuncValue(double l, double a, double b, double c, double d) {
        return a*l*l*l + b*l*l + c*l + d;
    }
    
    static double getPitch(Tuple3d direction) {
        
        double pitch = 0.0;
        // Near-vertical views are snapped to plus or minus pi/2, because their horizontal length
        // approaches zero; for example, the normalized (1,0,1) gives atan(1) = pi/4.
        if (direction.z < -0.99999) {
            pitch = -Math.PI / 2.0;
        }
        else if (direction.z > 0.99999) {
            pitch = Math.PI / 2.0;
        }
        else {
            double xySqrt = Math.sqrt(direction.x * direction.x + direction.y * direction.y);
            pitch = Math.atan(direction.z / xySqrt);
        }
        return pitch;
    }
    
    static double getYaw(Tuple3d direction, Tuple3d upVector) {
        
        double yaw = 0.0;
        // Looking straight down or up gives no heading from the direction itself, so the heading
        // comes from the up vector, negated when looking up.
        if(direction.z < -0.99999) {
            yaw = Math.atan2(upVector.y, upVector.x);
        }
        else if(direction.z > 0.99999) {        
            yaw = Math.atan2(-upVector.y, -upVector.x);
        }
        else {
            yaw = Math.atan2(direction.y, direction.x);
        }
        return yaw;
    }
    
    static void getDirections(double yaw, double pitch, Vector3d direction, Vector3d leftVector, Vector3d upVector) {
      
        // Spherical to Cartesian: yaw 0 and pitch 0 give (1,0,0).
        direction.set(
            Math.cos(pitch) * Math.cos(yaw),
            Math.cos(pitch) * Math.sin(yaw),
            Math.sin(pitch));
        direction.normalize();
        
        // The left vector is the heading turned 90 degrees in the xy plane and is always
        // horizontal; with yaw 0 it is (0,1,0), and up = (1,0,0) x (0,1,0) = (0,0,1).
        final double yawLeft = yaw + Math.PI/2.0; 
        leftVector.set(
            Math.cos(yawLeft),
            Math.sin(yawLeft),
            0.0);
        
        upVector.cross(direction, leftVector);
    }
    
    static void interpolate(Tuple3d sourceLocation, Tuple3d sourceDirection, Tuple3d sourceUpDirection, Tuple3d targetLocation, Tuple3d targetDirection, Tuple3d targetUpDirection, Tuple3d currentLocation, Vector3d currentDirection, Vector3d currentUpDirection, double alpha) {
        final double srcPitch = getPitch(sourceDirection);
        final double trgPitch = getPitch(targetDirection);
        // Pitch and yaw are blended separately from the GeomUtils2D angle difference, so the path
        // turns about the world z axis. Alpha 0 reproduces the source direction without roll, and
        // alpha 1 the target.
        final double deltaPitch = GeomUtils2D.getAngleDiff(trgPitch, srcPitch);
        final double pitch = srcPitch + deltaPitch*alpha;
        
        final double srcYaw = getYaw(sourceDirection, sourceUpDirection);
        final double trgYaw = getYaw(targetDirection, targetUpDirection);
        final double deltaYaw = GeomUtils2D.getAngleDiff(trgYaw, srcYaw);
        final double yaw = srcYaw + deltaYaw*alpha;
        
        Vector3d leftVector = new Vector3d();
        CameraUtils.getDirections(yaw, pitch, currentDirection, leftVector, currentUpDirection);

        // Position is blended linearly in a straight line, independently of the rotation.
        currentLocation.interpolate(sourceLocation, targetLocation, alpha);        
    }
    
}
