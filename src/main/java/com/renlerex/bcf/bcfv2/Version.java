/*
 * Root object for the version document: a VersionId attribute on the root element plus an optional
 * DetailedVersion element.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the bcf.version file (version.xsd).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "detailedVersion" })
@XmlRootElement(name = "Version")
public class Version
{
    // Null writes no DetailedVersion element.
    @XmlElement(name = "DetailedVersion")
    protected String detailedVersion;
    // Attribute on the root Version element; a null id omits it on marshal, since required=true is
    // not enforced at runtime.
    @XmlAttribute(name = "VersionId", required = true)
    protected String versionId;

    public void setDetailedVersion(String value)
    {
        detailedVersion = value;
    }

    public void setVersionId(String value)
    {
        versionId = value;
    }
}
