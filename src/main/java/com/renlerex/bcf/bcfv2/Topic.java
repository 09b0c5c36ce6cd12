/*
 * Binds a markup topic: Guid, TopicType and TopicStatus attributes, and child elements for title,
 * priority, index, labels, creation and modification stamps, assignee, description and document
 * references. JAXB accesses the fields directly in propOrder sequence, so the accessors serve only
 * Java callers. Labels and DocumentReferences are repeatable elements held in eagerly created
 * lists that their getters return live with no setter, and the nested DocumentReferences type
 * describes one referenced document.
 */
package com.renlerex.bcf.bcfv2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Topic", propOrder = { "referenceLink", "title", "priority", "index", "labels", "creationDate",
        "creationAuthor", "modifiedDate", "modifiedAuthor", "assignedTo", "description", "documentReferences" })
public class Topic
{
    // Optional; a null value omits the element on marshal, as with every non-primitive optional
    // field in this class.
    @XmlElement(name = "ReferenceLink")
    protected String referenceLink;
    // Required in the generated schema only; a topic read from XML without a Title has null here.
    @XmlElement(name = "Title", required = true)
    protected String title;
    // Free text rather than an enum; any string is stored and written unchanged.
    @XmlElement(name = "Priority")
    protected String priority;
    // BigInteger gives the index no fixed size limit, and null means the element is absent; it is
    // written as a plain decimal integer such as 42.
    @XmlElement(name = "Index")
    protected BigInteger index;
    // Each string becomes its own Labels element; an empty list writes none, and duplicates are
    // kept in their order.
    @XmlElement(name = "Labels")
    protected List<String> labels = new ArrayList<String>();
    // xsd:dateTime, with the calendar's timezone written only if it has one.
    @XmlElement(name = "CreationDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creationDate;
    @XmlElement(name = "CreationAuthor")
    protected String creationAuthor;
    // Nothing ties the modified stamp to creationDate; keeping them in order is up to the caller.
    @XmlElement(name = "ModifiedDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar modifiedDate;
    @XmlElement(name = "ModifiedAuthor")
    protected String modifiedAuthor;
    @XmlElement(name = "AssignedTo")
    protected String assignedTo;
    @XmlElement(name = "Description")
    protected String description;
    // Live list whose entries are the nested DocumentReferences type, each written as one
    // DocumentReferences element.
    @XmlElement(name = "DocumentReferences")
    protected List<DocumentReferences> documentReferences = new ArrayList<DocumentReferences>();
    // Attribute on the Topic element; required only in schema terms, so it may be null after
    // reading.
    @XmlAttribute(name = "Guid", required = true)
    protected String guid;
    // TopicType and TopicStatus are free strings with no check against any set of allowed values.
    @XmlAttribute(name = "TopicType")
    protected String topicType;
    @XmlAttribute(name = "TopicStatus")
    protected String topicStatus;

    public String getReferenceLink()
    {
        return referenceLink;
    }

    public void setReferenceLink(String value)
    {
        referenceLink = value;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String value)
    {
        priority = value;
    }

    public BigInteger getIndex()
    {
        return index;
    }

    public void setIndex(BigInteger value)
    {
        index = value;
    }

    // Returns the backing list itself; add labels to it rather than replacing it, since there is
    // no setter.
    public List<String> getLabels()
    {
        return labels;
    }

    public XMLGregorianCalendar getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(XMLGregorianCalendar value)
    {
        creationDate = value;
    }

    public String getCreationAuthor()
    {
        return creationAuthor;
    }

    public void setCreationAuthor(String value)
    {
        creationAuthor = value;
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

    public String getAssignedTo()
    {
        return assignedTo;
    }

    public void setAssignedTo(String value)
    {
        assignedTo = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        description = value;
    }

    // Same live-list rule as getLabels: edits to the returned list are what gets marshalled.
    public List<DocumentReferences> getDocumentReferences()
    {
        return documentReferences;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String value)
    {
        guid = value;
    }

    public String getTopicType()
    {
        return topicType;
    }

    public void setTopicType(String value)
    {
        topicType = value;
    }

    public String getTopicStatus()
    {
        return topicStatus;
    }

    public void setTopicStatus(String value)
    {
        topicStatus = value;
    }

    // One document reference: a referenced document string, a description, an optional guid, and
    // an isExternal flag stored as a nullable attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "referencedDocument", "description" })
    public static class DocumentReferences
    {
        @XmlElement(name = "ReferencedDocument")
        protected String referencedDocument;
        @XmlElement(name = "Description")
        protected String description;
        @XmlAttribute(name = "Guid")
        protected String guid;
        // Nullable Boolean so an unset flag writes no attribute; the XML name keeps its lower-case
        // is prefix.
        @XmlAttribute(name = "isExternal")
        protected Boolean isExternal;

        public String getReferencedDocument()
        {
            return referencedDocument;
        }

        public void setReferencedDocument(String value)
        {
            referencedDocument = value;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String value)
        {
            description = value;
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
         * Defaults to false when the attribute is absent.
         */
        public boolean isIsExternal()
        {
            // The null test comes first so a missing attribute never reaches unboxing.
            return isExternal != null && isExternal;
        }

        // Unlike the primitive setters in Component, this takes a Boolean, so passing null removes
        // the attribute again.
        public void setIsExternal(Boolean value)
        {
            isExternal = value;
        }
    }
}
