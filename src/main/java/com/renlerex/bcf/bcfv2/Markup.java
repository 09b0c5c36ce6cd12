/*
 * Root object for a markup document: an optional header, one topic, then any number of comments
 * and viewpoint references, written in that order. Being annotated as the root element, it can be
 * handed straight to a Marshaller or returned by an Unmarshaller, unlike the types it contains.
 */
package com.renlerex.bcf.bcfv2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a BCF 2.0 markup file (markup.xsd).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "header", "topic", "comment", "viewpoints" })
@XmlRootElement(name = "Markup")
public class Markup
{
    // Null writes no Header element.
    @XmlElement(name = "Header")
    protected Header header;
    @XmlElement(name = "Topic", required = true)
    protected Topic topic;
    // Both lists start empty and are exposed live through their getters with no setter; JAXB
    // appends to them on read, and each entry becomes a repeated sibling element.
    @XmlElement(name = "Comment")
    protected List<Comment> comment = new ArrayList<Comment>();
    @XmlElement(name = "Viewpoints")
    protected List<ViewPoint> viewpoints = new ArrayList<ViewPoint>();

    public void setHeader(Header value)
    {
        header = value;
    }

    public Topic getTopic()
    {
        return topic;
    }

    public void setTopic(Topic value)
    {
        topic = value;
    }

    public List<Comment> getComment()
    {
        return comment;
    }

    public List<ViewPoint> getViewpoints()
    {
        return viewpoints;
    }
}
