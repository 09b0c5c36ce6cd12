/*
 * Holds the six lists of allowed values in an extensions set: topic types, statuses, labels,
 * snippet types, priorities and user id types. The no-argument constructor leaves every list null.
 * Setters replace a list wholesale.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IExtensions;

import java.util.List;

/**
 * Mutable Extensions is list of extensions from the XML document.
 */
public class WExtensions implements IExtensions
{

    private List<String> topicLabel;
    private List<String> topicStatus;
    private List<String> topicType;
    private List<String> userIdType;
    private List<String> priority;
    private List<String> snippetType;

    public WExtensions()
    {
    }

    /**
     * Takes the list references from the source rather than copying their elements, so both
     * objects share the same lists. A source getter that returns null leaves that list null, and a
     * null argument throws NullPointerException.
     */
    public WExtensions(IExtensions extensions)
    {
        this.topicLabel = extensions.getTopicLabels();
        this.topicStatus = extensions.getTopicStatuses();
        this.topicType = extensions.getTopicTypes();
        this.userIdType = extensions.getUserIdTypes();
        this.priority = extensions.getPriorities();
        this.snippetType = extensions.getSnippetTypes();
    }

    @Override
    public List<String> getTopicTypes()
    {
        return topicType;
    }

    @Override
    public List<String> getTopicStatuses()
    {
        return topicStatus;
    }

    @Override
    public List<String> getTopicLabels()
    {
        return topicLabel;
    }

    @Override
    public List<String> getSnippetTypes()
    {
        return snippetType;
    }

    @Override
    public List<String> getPriorities()
    {
        return priority;
    }

    @Override
    public List<String> getUserIdTypes()
    {
        return userIdType;
    }

    public void setTopicTypes(List<String> value)
    {
        topicType = value;
    }

    public void setTopicStatuses(List<String> value)
    {
        topicStatus = value;
    }

    public void setTopicLabels(List<String> value)
    {
        topicLabel = value;
    }

    public void setSnippetTypes(List<String> value)
    {
        snippetType = value;
    }

    public void setPriorities(List<String> value)
    {
        priority = value;
    }

    public void setUserIdTypes(List<String> value)
    {
        userIdType = value;
    }

}
