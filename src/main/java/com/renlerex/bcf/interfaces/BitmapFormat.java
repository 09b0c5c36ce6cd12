/*
 * Image formats that a viewpoint bitmap can be stored in.
 */
package com.renlerex.bcf.interfaces;

public enum BitmapFormat
{
    PNG, JPG
}
