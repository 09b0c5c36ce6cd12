/*
 * Accessors for a viewpoint camera; the orthogonal flag has no setter here and is passed to
 * IObjectFactory.createCamera instead.
 */
package com.renlerex.bcf.interfaces;

public interface ICamera
{
    boolean isOrthogonal();

    IPoint getCameraViewPoint();

    void setCameraViewPoint(IPoint value);

    IDirection getCameraDirection();

    void setCameraDirection(IDirection value);

    IDirection getCameraUpVector();

    void setCameraUpVector(IDirection value);

    double getViewToWorldScale();

    void setViewToWorldScale(double value);

    double getFieldOfView();

    void setFieldOfView(double value);
}
