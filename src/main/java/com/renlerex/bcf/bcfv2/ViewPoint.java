/*
 * One entry in a markup file's viewpoint list: its own Guid attribute and two strings naming the
 * viewpoint and its snapshot. Comment.Viewpoint carries a guid of the same kind, and the two are
 * matched only as plain strings.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Markup reference to a viewpoint file and its snapshot.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewPoint", propOrder = { "viewpoint", "snapshot" })
public class ViewPoint
{
    // Plain strings; nothing here opens or checks what they name, and either may be null, which
    // omits its element.
    @XmlElement(name = "Viewpoint")
    protected String viewpoint;
    @XmlElement(name = "Snapshot")
    protected String snapshot;
    // Distinct from the Viewpoint element string; this is the entry's own identifier.
    @XmlAttribute(name = "Guid", required = true)
    protected String guid;

    public String getViewpoint()
    {
        return viewpoint;
    }

    public void setViewpoint(String value)
    {
        viewpoint = value;
    }

    public String getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot(String value)
    {
        snapshot = value;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String value)
    {
        guid = value;
    }
}
