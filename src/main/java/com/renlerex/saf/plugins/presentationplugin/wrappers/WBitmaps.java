package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.BitmapFormat;
import com.renlerex.bcf.interfaces.IBitmaps;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.IPoint;

/**
 * The iBitmaps implementation to be used in saf model
 */
public class WBitmaps implements IBitmaps
{
    private String guid;

    /**
     * PNG is used until another format is set. Setting null stores null, and getBitmapFormat then
     * returns null.
     */
    private BitmapFormat format = BitmapFormat.PNG;

    /**
     * The array is kept and returned exactly as given, not copied, so changing it from outside
     * changes this bitmap's bytes.
     */
    private byte[] bytes;

    /**
     * Stays 0 until setHeight is called. No range is enforced.
     */
    private double height = 0;

    private String reference;

    /**
     * Location, normal and up stay null until their setters are called.
     */
    private IPoint location;

    private IDirection normal;

    private IDirection up;

    /**
     * Get reference
     *
     * @return reference
     */
    @Override
    public String getReference()
    {
        return reference;
    }

    /**
     * Set reference
     */
    public void setReference(String value)
    {
        reference = value;
    }

    /**
     * Get location
     *
     * @return
     */
    @Override
    public IPoint getLocation()
    {
        return location;
    }

    /**
     * Set Location
     *
     * @param value
     */
    public void setLocation(IPoint value)
    {
        location = value;
    }

    /**
     * Get Normal
     *
     * @return
     */
    @Override
    public IDirection getNormal()
    {
        return normal;
    }

    /**
     * Set Normal
     *
     * @param value
     */
    public void setNormal(IDirection value)
    {
        normal = value;
    }

    /**
     * Get Up
     *
     * @return
     */
    @Override
    public IDirection getUp()
    {
        return up;
    }

    /**
     * Set Up
     *
     * @param value
     */
    public void setUp(IDirection value)
    {
        up = value;
    }

    /**
     * Get Height
     *
     * @return
     */
    @Override
    public double getHeight()
    {
        return height;
    }

    /**
     * Set Height
     *
     * @param value
     */
    public void setHeight(double value)
    {
        height = value;
    }

    /**
     * Get SnippetBitmap guid
     *
     * @return
     */
    public String getGuid()
    {
        return guid;
    }

    /**
     * Set SnippetBitmap guid
     */
    public void setGuid(String value)
    {
        guid = value;
    }

    /**
     * Get bitmap file format
     *
     * @return
     */
    public BitmapFormat getBitmapFormat()
    {
        return format;
    }

    /**
     * Set bitmap file format
     *
     * @param format
     */
    public void setBitmapFormat(BitmapFormat format)
    {
        this.format = format;
    }

    /**
     * Get bitmap bytes
     *
     * @return
     */
    @Override
    public byte[] getBitmapBytes()
    {
        return bytes;
    }

    /**
     * Set bitmap bytes
     *
     * @param value
     */
    public void setBitmapBytes(byte[] value)
    {
        bytes = value;
    }
}
