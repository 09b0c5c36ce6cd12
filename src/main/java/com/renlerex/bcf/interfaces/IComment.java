/*
 * Accessors for a comment on a topic, tied to it by the topic's guid and, through guids, to a
 * viewpoint and to the comment it replies to, with text, author, date, status, verbal status and
 * the modification author and date.
 */
package com.renlerex.bcf.interfaces;

import java.util.Date;

public interface IComment extends IBCFXMLReportable
{
    String getGuid();

    void setGuid(String value);

    String getTopicId();

    void setTopicId(String value);

    /**
     * Guid of the viewpoint the comment refers to, or null.
     */
    String getViewpointId();

    void setViewpointId(String vpGuid);

    String getReplyToCommentGuid();

    void setReplyToCommentGuid(String replyToCommentGuid);

    String getComment();

    void setComment(String value);

    String getAuthor();

    void setAuthor(String value);

    Date getDate();

    void setDate(Date value);

    String getStatus();

    void setStatus(String value);

    String getVerbalStatus();

    void setVerbalStatus(String value);

    Date getModifiedDate();

    void setModifiedDate(Date value);

    String getModifiedAuthor();

    void setModifiedAuthor(String value);
}
