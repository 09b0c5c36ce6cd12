package com.renlerex.saf.core.multitouch;

/**
 * Phase of a touch gesture.
 */
public enum GestureState
{
    Begin,
    Ongoing,
    End,
    Inertia
}
