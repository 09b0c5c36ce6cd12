/*
 * Identifies a project by a ProjectId attribute and an optional Name element.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Project", propOrder = { "name" })
public class Project
{
    @XmlElement(name = "Name")
    protected String name;
    // Written as an attribute of the Project element; a null id simply omits it, since
    // required=true is not enforced when marshalling.
    @XmlAttribute(name = "ProjectId", required = true)
    protected String projectId;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String value)
    {
        projectId = value;
    }
}
