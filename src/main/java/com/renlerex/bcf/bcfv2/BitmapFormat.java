/*
 * Image formats a viewpoint bitmap may use, written to XML as the constant names PNG and JPG.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BitmapFormat")
@XmlEnum
public enum BitmapFormat
{
    PNG, JPG
}
