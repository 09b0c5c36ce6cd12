package com.renlerex.saf.core.multitouch;

import java.awt.Point;

/**
 * A touch gesture reported by the touch screen.
 */
public interface TouchGesture
{
    GestureType getGestureType();

    GestureState getGestureState();

    /**
     * @return Where the gesture happens, in screen coordinates
     */
    Point getLocation();

    /**
     * @return Movement of a pan since the last message
     */
    Point getDelta();

    double getZoomFactor();

    /**
     * @return Rotation angle in radians
     */
    double getRotationAngle();
}
