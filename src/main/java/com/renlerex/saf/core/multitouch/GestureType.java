package com.renlerex.saf.core.multitouch;

/**
 * Kinds of touch gestures.
 */
public enum GestureType
{
    Zoom,
    Pan,
    Rotate,
    TwoFingerTap,
    PressAndTap,
    Unknown
}
