/*
 * Adapts a Comment data object to the IComment interface. Text, status, author and dates are read
 * from and written to the wrapped Comment, while the topic, viewpoint and reply-to GUIDs live only
 * in this wrapper. The first constructor marks the wrapper new through WBase; the GUID-only
 * constructor leaves that flag untouched. getSMCComment returns the wrapped object itself, so
 * changes made through the setters show in it.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComment;
import com.renlerex.saf.plugins.presentationplugin.Comment;

import java.util.Date;

/**
 * Comment is single comment in a topic.
 */
public class WComment extends WBase implements IComment
{

    private Comment comment;
    // viewpointGuid is the GUID of the viewpoint to which this comment refers
    private String viewpointGuid;
    private String topicGuid;
    private String replyToCommentGuid;

    /**
     * Marks the wrapper new, then stores commentData as given; a null value would make every
     * delegating accessor throw.
     */
    public WComment(Comment commentData, String vpGuid, String topicGuid)
    {
        setNew(true);
        comment = commentData;
        viewpointGuid = vpGuid;
        this.topicGuid = topicGuid;
    }

    /**
     * Creates a Comment with empty text that carries only the given GUID. The topic, viewpoint and
     * reply-to GUIDs stay null.
     */
    public WComment(String guid)
    {
        this.comment = new Comment("");
        this.comment.setGUID(guid);
    }

    public String getReplyToCommentGuid(){
        return replyToCommentGuid;
    }

    public void setReplyToCommentGuid(String replyToCommentGuid){
        this.replyToCommentGuid = replyToCommentGuid;
    }

    public String getVerbalStatus()
    {
        return comment.getVstat();
    }

    public void setVerbalStatus(String value)
    {
        comment.setVstat(value);
    }

    public String getStatus()
    {
        return comment.getStat();
    }

    public void setStatus(String value)
    {
        comment.setStat(value);
    }

    public Date getDate()
    {
        return comment.getDate();
    }

    public void setDate(Date value)
    {
        comment.setDate(value);
    }

    public String getAuthor()
    {
        return comment.getAuthor();
    }

    public void setAuthor(String value)
    {
        comment.setAuthor(value);
    }

    /**
     * Comment text
     */
    public String getComment()
    {
        return comment.getText();
    }

    /**
     * Comment text
     */
    public void setComment(String value)
    {
        comment.setText(value);
    }

    public Date getModifiedDate()
    {
        return comment.getModifiedDate();
    }

    public void setModifiedDate(Date value)
    {
        comment.setModifiedDate(value);
    }

    public String getModifiedAuthor()
    {
        return comment.getModifiedAuthor();
    }

    public void setModifiedAuthor(String value)
    {
        comment.setModifiedAuthor(value);
    }

    @Override
    public String getGuid()
    {
        // Calls toString on the stored GUID, so a comment whose GUID is null throws
        // NullPointerException here.
        return comment.getGUID().toString();
    }

    public void setGuid(String value)
    {
        comment.setGUID(value);
    }

    public String getTopicId()
    {
        return topicGuid;
    }

    @Override
    public void setTopicId(String value)
    {
        topicGuid = value;
    }

    public String getViewpointId()
    {
        return viewpointGuid;
    }

    /**
     * Viewpoint GUID
     */
    @Override
    public void setViewpointId(String vpGuid)
    {
        viewpointGuid = vpGuid;
    }

    public Comment getSMCComment()
    {
        return comment;
    }

}
