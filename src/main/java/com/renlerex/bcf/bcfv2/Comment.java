/*
 * Binds one markup comment to XML: its status text, creation and edit stamps, author, body, and an
 * optional link to a viewpoint by guid. JAXB reads and writes the fields directly, so the getters
 * and setters serve only Java callers, and propOrder fixes the sequence of child elements. The
 * nested Viewpoint type holds nothing but a Guid attribute.
 */
package com.renlerex.bcf.bcfv2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Comment", propOrder = { "verbalStatus", "status", "date", "author", "comment", "viewpoint",
        "modifiedDate", "modifiedAuthor" })
public class Comment
{
    // Optional; a null value writes no VerbalStatus element.
    @XmlElement(name = "VerbalStatus")
    protected String verbalStatus;
    // Required only in schema terms, so a comment read from XML without validation can still hold
    // null here.
    @XmlElement(name = "Status", required = true)
    protected String status;
    // Written in xsd:dateTime form; the calendar's timezone appears in the output only if it has
    // one set.
    @XmlElement(name = "Date", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    @XmlElement(name = "Author", required = true)
    protected String author;
    @XmlElement(name = "Comment", required = true)
    protected String comment;
    @XmlElement(name = "Viewpoint")
    protected Viewpoint viewpoint;
    // Forms an optional pair with ModifiedAuthor; each is written only when non-null, and nothing
    // here keeps the two in step.
    @XmlElement(name = "ModifiedDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar modifiedDate;
    @XmlElement(name = "ModifiedAuthor")
    protected String modifiedAuthor;
    // Carried as an attribute of the Comment element rather than a child, and it is the only
    // attribute the class declares.
    @XmlAttribute(name = "Guid", required = true)
    protected String guid;

    public String getVerbalStatus()
    {
        return verbalStatus;
    }

    public void setVerbalStatus(String value)
    {
        verbalStatus = value;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String value)
    {
        status = value;
    }

    public XMLGregorianCalendar getDate()
    {
        return date;
    }

    public void setDate(XMLGregorianCalendar value)
    {
        date = value;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String value)
    {
        author = value;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String value)
    {
        comment = value;
    }

    public Viewpoint getViewpoint()
    {
        return viewpoint;
    }

    public void setViewpoint(Viewpoint value)
    {
        viewpoint = value;
    }

    public XMLGregorianCalendar getModifiedDate()
    {
        return modifiedDate;
    }

    public void setModifiedDate(XMLGregorianCalendar value)
    {
        modifiedDate = value;
    }

    public String getModifiedAuthor()
    {
        return modifiedAuthor;
    }

    public void setModifiedAuthor(String value)
    {
        modifiedAuthor = value;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String value)
    {
        guid = value;
    }

    /**
     * Reference to the viewpoint the comment is about.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Viewpoint
    {
        /**
         * Compared only as a plain string; nothing here checks that it matches the Guid of any
         * ViewPoint in the same markup.
         */
        @XmlAttribute(name = "Guid", required = true)
        protected String guid;

        public String getGuid()
        {
            return guid;
        }

        public void setGuid(String value)
        {
            guid = value;
        }
    }
}
