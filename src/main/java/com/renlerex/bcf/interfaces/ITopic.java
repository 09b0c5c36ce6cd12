/*
 * Accessors for a topic together with the header files of its markup: type, status, title,
 * priority, index, labels, reference links, creation, modification and due data, assignee, stage,
 * description, BIM snippet, document references and related topics.
 */
package com.renlerex.bcf.interfaces;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * A BCF topic (issue) with the header of its markup.
 */
public interface ITopic extends IBCFXMLReportable
{
    String getGuid();

    void setGuid(String value);

    /**
     * The header is the list of model files that the markup names.
     */
    List<IFile> getHeader();

    void setHeader(List<IFile> value);

    String getTopicType();

    void setTopicType(String value);

    String getTopicStatus();

    void setTopicStatus(String value);

    List<String> getReferenceLink();

    void setReferenceLink(List<String> value);

    String getTitle();

    void setTitle(String value);

    String getPriority();

    void setPriority(String value);

    /**
     * The index is a BigInteger, unlike the Integer index of a viewpoint.
     */
    BigInteger getIndex();

    void setIndex(BigInteger value);

    List<String> getLabels();

    void setLabels(List<String> value);

    Date getCreationDate();

    void setCreationDate(Date value);

    String getCreationAuthor();

    void setCreationAuthor(String value);

    Date getModifiedDate();

    void setModifiedDate(Date value);

    String getModifiedAuthor();

    void setModifiedAuthor(String value);

    Date getDueDate();

    void setDueDate(Date value);

    String getAssignedTo();

    void setAssignedTo(String value);

    String getStage();

    void setStage(String value);

    String getDescription();

    void setDescription(String value);

    IBimSnippet getBimSnippet();

    void setBimSnippet(IBimSnippet value);

    List<IDocumentReferences> getDocumentReferences();

    void setDocumentReferences(List<IDocumentReferences> value);

    /**
     * Each related topic carries only the guid of the other topic.
     */
    List<IRelatedTopic> getRelatedTopics();

    void setRelatedTopics(List<IRelatedTopic> value);
}
