/*
 * Accessors for a file entry of the markup header: the IFC project and spatial structure element
 * ids, an external flag, the file name, a date and a reference.
 */
package com.renlerex.bcf.interfaces;

import java.util.Date;

/**
 * A model file named in the markup header.
 */
public interface IFile
{
    String getIfcProject();

    void setIfcProject(String value);

    String getIfcSpatialStructureElement();

    void setIfcSpatialStructureElement(String value);

    boolean isExternal();

    void setExternal(boolean value);

    String getFileName();

    void setFileName(String value);

    Date getDate();

    void setDate(Date value);

    String getReference();

    void setReference(String value);
}
