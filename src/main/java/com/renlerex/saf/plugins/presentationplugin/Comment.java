package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * One comment of an issue viewpoint: text, author and date, BCF status and verbal status, and the
 * last modification. A new comment is written now by the current user.
 */
public class Comment implements Serializable, Comparable<Comment>
{
    private static final long serialVersionUID = 1L;

    private UUID guid = UUID.randomUUID();
    private String text;
    private String author;
    private Date date;
    private String stat;
    private String vstat;
    private String modifiedAuthor;
    private Date modifiedDate;
    /**
     * Position of the comment's viewpoint in its issue while comments of all viewpoints are listed
     * together; -1 when not set.
     */
    private int vpIndex = -1;

    public Comment(String text)
    {
        this(text, null);
    }

    public Comment(String text, String verbalStatus)
    {
        this.text = text;
        this.vstat = verbalStatus;
        updateDateAndAuthor();
    }

    /**
     * Copy of a comment, with a new guid when newGuid is true.
     */
    public Comment(Comment comment, boolean newGuid)
    {
        guid = newGuid ? UUID.randomUUID() : comment.guid;
        text = comment.text;
        author = comment.author;
        date = comment.date;
        stat = comment.stat;
        vstat = comment.vstat;
        modifiedAuthor = comment.modifiedAuthor;
        modifiedDate = comment.modifiedDate;
        vpIndex = comment.vpIndex;
    }

    /**
     * Marks the comment as written now by the current user.
     */
    public void updateDateAndAuthor()
    {
        date = new Date();
        author = Utils.getCurrentUser();
    }

    public UUID getGUID()
    {
        return guid;
    }

    public void setGUID(String guid)
    {
        this.guid = UUID.fromString(guid);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * Milliseconds of the date, 0 without a date.
     */
    public long getTime()
    {
        return date == null ? 0L : date.getTime();
    }

    public String getStat()
    {
        return stat;
    }

    public void setStat(String stat)
    {
        this.stat = stat;
    }

    public String getVstat()
    {
        return vstat;
    }

    public void setVstat(String vstat)
    {
        this.vstat = vstat;
    }

    public String getModifiedAuthor()
    {
        return modifiedAuthor;
    }

    public void setModifiedAuthor(String modifiedAuthor)
    {
        this.modifiedAuthor = modifiedAuthor;
    }

    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public int getVpIndex()
    {
        return vpIndex;
    }

    public void setVpIndex(int vpIndex)
    {
        this.vpIndex = vpIndex;
    }

    /**
     * "author, date" with the parts asked for and present; empty when there is none.
     */
    public String getAuthorAndDate(boolean includeAuthor, boolean includeDate)
    {
        StringBuilder sb = new StringBuilder();
        if (includeAuthor && author != null && !author.trim().isEmpty())
        {
            sb.append(author);
        }
        if (includeDate && date != null)
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(UnitSettingPlugin.getInstance().getDateFormat().format(date));
        }
        return sb.toString();
    }

    /**
     * Newest first, as comments are kept in their CommentSupport.
     */
    @Override
    public int compareTo(Comment other)
    {
        return Long.compare(other.getTime(), getTime());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Comment))
        {
            return false;
        }
        Comment other = (Comment) obj;
        return guid.equals(other.guid) && Objects.equals(text, other.text) && Objects.equals(author, other.author)
            && Objects.equals(date, other.date) && Objects.equals(stat, other.stat) && Objects.equals(vstat, other.vstat)
            && Objects.equals(modifiedAuthor, other.modifiedAuthor) && Objects.equals(modifiedDate, other.modifiedDate);
    }

    @Override
    public int hashCode()
    {
        return guid.hashCode();
    }

    /**
     * The comment text, empty when there is none.
     */
    @Override
    public String toString()
    {
        return text == null ? "" : text;
    }
}
