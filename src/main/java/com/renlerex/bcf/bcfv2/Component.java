/*
 * Describes one model element in a viewpoint: an IfcGuid attribute, originating system and
 * authoring tool id elements, and selection, visibility and colour attributes. The two flags are
 * stored as nullable Boolean so an unset flag writes no attribute, while the is-getters fold null
 * into a default.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Component", propOrder = { "originatingSystem", "authoringToolId" })
public class Component
{
    @XmlElement(name = "OriginatingSystem")
    protected String originatingSystem;
    @XmlElement(name = "AuthoringToolId")
    protected String authoringToolId;
    @XmlAttribute(name = "IfcGuid")
    protected String ifcGuid;
    // Null until set; setSelected boxes its argument, so after any call the attribute is always
    // written, even as false.
    @XmlAttribute(name = "Selected")
    protected Boolean selected;
    @XmlAttribute(name = "Visible")
    protected Boolean visible;
    /**
     * ARGB bytes, written as hexBinary.
     */
    @XmlAttribute(name = "Color")
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] color;

    public void setOriginatingSystem(String value)
    {
        originatingSystem = value;
    }

    public String getAuthoringToolId()
    {
        return authoringToolId;
    }

    public void setAuthoringToolId(String value)
    {
        authoringToolId = value;
    }

    public String getIfcGuid()
    {
        return ifcGuid;
    }

    public void setIfcGuid(String value)
    {
        ifcGuid = value;
    }

    /**
     * Defaults to false when the attribute is absent.
     */
    public boolean isSelected()
    {
        // The null test must come first, since unboxing a null Boolean would throw
        // NullPointerException.
        return selected != null && selected;
    }

    public void setSelected(boolean value)
    {
        selected = value;
    }

    /**
     * Defaults to true when the attribute is absent.
     */
    public boolean isVisible()
    {
        // Here too the null test comes first; only an explicit Visible="false" returns false.
        return visible == null || visible;
    }

    // Like setSelected, this takes a primitive, so once called there is no way back to an absent
    // attribute.
    public void setVisible(boolean value)
    {
        visible = value;
    }

    // Returns the stored array itself, so changes through it alter what is marshalled;
    // HexBinaryAdapter writes each byte as two hex digits, e.g. {0xFF, 0x00, 0x80, 0x00} becomes
    // FF008000.
    public byte[] getColor()
    {
        return color;
    }

    public void setColor(byte[] value)
    {
        color = value;
    }
}
