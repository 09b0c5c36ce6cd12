/*
 * Accessors for a bitmap placed in a viewpoint: its format and reference, its location, its normal
 * and up directions, its height and the image bytes.
 */
package com.renlerex.bcf.interfaces;

public interface IBitmaps
{
    BitmapFormat getBitmapFormat();

    void setBitmapFormat(BitmapFormat format);

    String getReference();

    void setReference(String value);

    IPoint getLocation();

    void setLocation(IPoint value);

    IDirection getNormal();

    void setNormal(IDirection value);

    IDirection getUp();

    void setUp(IDirection value);

    double getHeight();

    void setHeight(double value);

    byte[] getBitmapBytes();

    void setBitmapBytes(byte[] value);
}
