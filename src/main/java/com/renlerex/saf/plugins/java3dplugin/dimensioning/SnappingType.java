package com.renlerex.saf.plugins.java3dplugin.dimensioning;

/**
 * What an end of a dimension snaps to.
 */
public enum SnappingType
{
    Point, Plane, Edge, FreePoint, Component
}
