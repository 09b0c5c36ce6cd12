/*
 * Abstract binary solid operation, applied either to two Java 3D geometry arrays with the second
 * one transformed, or to two PolygonBrep values.
 */
package com.renlerex.sae.geometry;

import java.io.Serializable;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;

public abstract class CSGOperation implements Serializable
{

    static final long serialVersionUID = 316113367004954192L;

    public abstract GeometryArray operate(
        GeometryArray aFirst,
        GeometryArray aSecond,
        Transform3D aTransform);

    public abstract PolygonBrep operate(
        PolygonBrep aFirst,
        PolygonBrep aSecond);
}
