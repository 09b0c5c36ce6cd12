/*
 * Builds a camera description from a viewpoint's animation key frame. createCamera copies the
 * projection mode, target location, direction and up vector, turning each vector into a wrapper
 * through createPoint or createDirection. It then fills either the orthographic scale or the
 * perspective field of view, never both. A viewpoint without a key frame yields a camera that
 * keeps every default: perspective mode, null point and directions, and zero scale and field of
 * view. The setters let later code fill in or override the same fields.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.ICamera;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.IPoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;

import javax.vecmath.Tuple3d;

/**
 * Camera is 3D camera used to display a viewpoint.
 */
public class WCamera implements ICamera
{

    private boolean isOrtho = false;
    private IPoint cameraViewPoint;
    private IDirection direction;
    private IDirection upVector = null; // optional
    /**
     * Filled by createCamera only in orthographic mode; it stays 0 for perspective cameras.
     */
    private double viewToWorldScale = 0.;
    /**
     * Filled by createCamera only in perspective mode; it stays 0 for orthographic cameras.
     */
    private double fieldOfView = 0.;

    public static ICamera createCamera(IssueViewpoint ivp)
    {
        WCamera camera = new WCamera();
        AnimationKeyFrame keyFrame = ivp.getAnimationKeyFrame();
        // Without a key frame nothing is copied and the camera is returned with its default
        // values.
        if (keyFrame != null) {
            camera.isOrtho = keyFrame.isOrthogonalMode();
            camera.cameraViewPoint = createPoint(keyFrame.getTargetLocation());
            camera.direction = createDirection(keyFrame.getTargetDirection());
            camera.upVector = createDirection(keyFrame.getTargetUpDirection());
            // Exactly one of viewToWorldScale and fieldOfView is filled. The perspective branch
            // reads the 3D view setting through intValue, so any fractional part of that setting
            // is dropped.
            if (camera.isOrtho) {
                // The key frame's ortho scale is multiplied by 0.001, so for example 2500 gives a
                // view-to-world scale of 2.5.
                camera.viewToWorldScale = .001 * keyFrame.getOrthoScale();
            } else {
                // the key frame has no field of view, so the 3D view's field of view setting is used
                camera.fieldOfView = Java3dPlugin.getInstance().fieldOfView.getValue().intValue();
            }
        }
        return camera;
    }

    @Override
    public IPoint getCameraViewPoint()
    {
        return cameraViewPoint;
    }

    public void setCameraViewPoint(IPoint value)
    {
        cameraViewPoint = value;
    }

    @Override
    public IDirection getCameraDirection()
    {
        return direction;
    }

    public void setCameraDirection(IDirection value)
    {
        direction = value;
    }

    @Override
    public IDirection getCameraUpVector()
    {
        return upVector;
    }

    public void setCameraUpVector(IDirection value)
    {
        upVector = value;
    }

    @Override
    public boolean isOrthogonal()
    {
        return isOrtho;
    }

    @Override
    public double getViewToWorldScale()
    {
        return viewToWorldScale;
    }

    public void setViewToWorldScale(double value)
    {
        viewToWorldScale = value; // for orthographic camera
    }

    public double getFieldOfView()
    {
        return fieldOfView;
    }

    public void setFieldOfView(double value)
    {
        fieldOfView = value; // for perspective camera
    }

    public void setOrthogonal(boolean value)
    {
        isOrtho = value;
    }

    /**
     * Copies the x, y and z components unchanged, with no unit conversion as createPoint does. A
     * null vector throws NullPointerException.
     */
    private static WDirection createDirection(Tuple3d vector)
    {
        WDirection bcf = new WDirection();
        bcf.setX(vector.x);
        bcf.setY(vector.y);
        bcf.setZ(vector.z);
        return bcf;
    }

    /**
     * Passes each coordinate through LengthUnitType.METER.getExternalValue, so points are
     * unit-converted while directions from createDirection are not.
     */
    public static IPoint createPoint(Tuple3d pt)
    {
        WPoint point = new WPoint();
        LengthUnitType unit = LengthUnitType.METER;
        point.setX(unit.getExternalValue(pt.x));
        point.setY(unit.getExternalValue(pt.y));
        point.setZ(unit.getExternalValue(pt.z));
        return point;
    }

}
