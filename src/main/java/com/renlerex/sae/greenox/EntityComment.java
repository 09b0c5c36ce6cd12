package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Session;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Comment class for entities on issues.
 */
public class EntityComment implements Serializable
{
    /**
     * Kept fixed so that previously serialized comments stay readable.
     */
    static final long serialVersionUID = 3314813457614459560L;

    /** Comment as String. */
    private String comment;
    /** Snapshot of the viewpoint from where the comment/decision change was done. */
    private BufferedImage snapshot;
    /** User name of the user who created the comment/decision change. */
    private String user;

    /**
     * The constructor.
     * @param comment The comment.
     */
    public EntityComment(String comment)
    {
        this.comment = comment;
        // The author is taken from the session at creation. setComment later changes only the
        // text, not the user.
        this.user = Session.getUserName();
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setSnapshot(BufferedImage image)
    {
        this.snapshot = image;
    }

    public BufferedImage getSnapshot()
    {
        return this.snapshot;
    }
}
