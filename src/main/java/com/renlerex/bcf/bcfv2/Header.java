/*
 * Binds the markup header as a list of File entries, each naming a model file by a Filename
 * element, a Date element and an IfcProject attribute. Entries are added through the live list
 * returned by getFile.
 */
package com.renlerex.bcf.bcfv2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Markup header: the model files the topic refers to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "file" })
public class Header
{
    // Created eagerly and never replaced, so getFile returns the same list JAXB fills while
    // unmarshalling; an empty list writes no File elements even though the element is marked
    // required.
    @XmlElement(name = "File", required = true)
    protected List<File> file = new ArrayList<File>();

    // No setter exists; callers add or remove entries on this returned list.
    public List<File> getFile()
    {
        return file;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "filename", "date" })
    public static class File
    {
        @XmlElement(name = "Filename")
        protected String filename;
        // Written in xsd:dateTime form; null omits the Date element.
        @XmlElement(name = "Date")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar date;
        // Optional attribute; null leaves it off the File element.
        @XmlAttribute(name = "IfcProject")
        protected String ifcProject;

        public void setFilename(String value)
        {
            filename = value;
        }

        public void setDate(XMLGregorianCalendar value)
        {
            date = value;
        }

        public void setIfcProject(String value)
        {
            ifcProject = value;
        }
    }
}
