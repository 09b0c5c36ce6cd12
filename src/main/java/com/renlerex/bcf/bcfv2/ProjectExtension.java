/*
 * Root object for the project extension document, pairing an optional Project with an
 * ExtensionSchema string.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the project.bcfp file (project.xsd).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "project", "extensionSchema" })
@XmlRootElement(name = "ProjectExtension")
public class ProjectExtension
{
    // When null, no Project element is written and the output holds only ExtensionSchema.
    @XmlElement(name = "Project")
    protected Project project;
    // Stored as a plain string; nothing here resolves or validates the schema it names.
    @XmlElement(name = "ExtensionSchema", required = true)
    protected String extensionSchema;

    public Project getProject()
    {
        return project;
    }

    public void setProject(Project value)
    {
        project = value;
    }

    public String getExtensionSchema()
    {
        return extensionSchema;
    }

    public void setExtensionSchema(String value)
    {
        extensionSchema = value;
    }
}
