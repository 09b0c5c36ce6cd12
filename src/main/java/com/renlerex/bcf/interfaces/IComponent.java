/*
 * Accessors for one model component in a viewpoint: its IFC guid, originating system and authoring
 * tool id, its selection and visibility flags, and its colour bytes.
 */
package com.renlerex.bcf.interfaces;

public interface IComponent
{
    String getIfcGuid();

    void setIfcGuid(String value);

    String getOriginatingSystem();

    void setOriginatingSystem(String value);

    String getAuthoringToolId();

    void setAuthoringToolId(String value);

    boolean isSelected();

    void setSelected(boolean value);

    boolean isVisible();

    void setVisible(boolean value);

    /**
     * BCF 2.0 colour as ARGB bytes.
     */
    byte[] getColor();

    void setColor(byte[] value);
}
