/*
 * Mutable, serializable record of one coordination issue: its creator and creation time, last
 * editor and modification time, title, description, resolution, assignees, priority, labels,
 * document references, stage and due date. An instance starts from the current time and user, from
 * a given creation date, as a copy of another instance through set, or from the oldest and newest
 * comments of an IssueViewpoint. Several getters fill in a default and store it, and
 * getModifiedDate raises modDate to the creation time, so reading can change fields that equals
 * and hashCode use. The assignee string is a comma-separated view of the sorted responsibilities
 * list.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.plugins.presentationplugin.Comment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the main issue coordination items as a datatype
 * 
 */
public final class IssueCoordination implements Serializable {

    private static final long serialVersionUID = -1180270868696574132L;

    @Override
    public int hashCode() {
        // Mixes every field that equals compares with the usual multiply-by-31 scheme; a null
        // field adds 0, and each long timestamp is folded to an int by XOR of its high and low 32
        // bits.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((author == null) ? 0 : author.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((docReference == null) ? 0 : docReference.hashCode());
        result = prime * result + ((labels == null) ? 0 : labels.hashCode());
        result = prime * result + (int) (modDate ^ (modDate >>> 32));
        result = prime * result + ((modifiedBy == null) ? 0 : modifiedBy.hashCode());
        result = prime * result + ((priority == null) ? 0 : priority.hashCode());
        result = prime * result + ((refLink == null) ? 0 : refLink.hashCode());
        result = prime * result + ((resolution == null) ? 0 : resolution.hashCode());
        result = prime * result + ((responsibilities == null) ? 0 : responsibilities.hashCode());
        result = prime * result + (int) (timeStamp ^ (timeStamp >>> 32));
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((topicType == null) ? 0 : topicType.hashCode());
        result = prime * result + ((stage == null) ? 0 : stage.hashCode());
        result = prime * result + ((dueDate == null) ? 0 : dueDate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so this exact-class check accepts the same objects an instanceof
        // check would.
        if (getClass() != obj.getClass())
            return false;
        IssueCoordination other = (IssueCoordination) obj;
        if (author == null) {
            if (other.author != null)
                return false;
        } else if (!author.equals(other.author))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (docReference == null) {
            if (other.docReference != null)
                return false;
        } else if (!docReference.equals(other.docReference))
            return false;
        if (labels == null) {
            if (other.labels != null)
                return false;
        } else if (!labels.equals(other.labels))
            return false;
        // Timestamps must match to the millisecond; two issues created in different milliseconds
        // are never equal.
        if (modDate != other.modDate)
            return false;
        if (modifiedBy == null) {
            if (other.modifiedBy != null)
                return false;
        } else if (!modifiedBy.equals(other.modifiedBy))
            return false;
        if (priority == null) {
            if (other.priority != null)
                return false;
        } else if (!priority.equals(other.priority))
            return false;
        if (refLink == null) {
            if (other.refLink != null)
                return false;
        } else if (!refLink.equals(other.refLink))
            return false;
        if (resolution == null) {
            if (other.resolution != null)
                return false;
        } else if (!resolution.equals(other.resolution))
            return false;
        // A null list and an empty Vector are unequal here, although getResponsibilities returns
        // an empty list for both.
        if (responsibilities == null) {
            if (other.responsibilities != null)
                return false;
        } else if (!responsibilities.equals(other.responsibilities))
            return false;
        if (timeStamp != other.timeStamp)
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (stage == null) {
            if (other.stage != null)
                return false;
        } else if (!stage.equals(other.stage))
            return false;
        if (dueDate == null) {
            if (other.dueDate != null)
                return false;
        } else if (!dueDate.equals(other.dueDate))
            return false;
        if (topicType == null) {
            if (other.topicType != null)
                return false;
        } else if (!topicType.equals(other.topicType))
            return false;
        return true;
    }

    /**
     * An enum of resolution values
     */
    public enum Resolution {
        /**
         * Declaration order is the enum's natural order; DEFAULT_RESOLUTIONS does not keep it.
         */
        OPEN, ASSIGNED, RESOLVED, CLOSED;

        private final String localizedName;

        /**
         * The display text is looked up once from the key "Slide.Resolution." plus the constant
         * name, for example "Slide.Resolution.OPEN", and the resolution field stores this text,
         * not the constant name.
         */
        private Resolution() {
            this.localizedName = SaeRes.getString(
                "Slide.Resolution." + name());
        }

        @Override
        public String toString() {
            return localizedName;
        }
    }

    /**
     * Holds the localized names sorted alphabetically, so their order follows the translated text
     * rather than the enum order.
     */
    private static final String[] DEFAULT_RESOLUTIONS = new String[Resolution.values().length];
    static {
        int i=0;
        for (Resolution resolution : Resolution.values()) {
            DEFAULT_RESOLUTIONS[i++] = resolution.toString();
        }
        Arrays.sort(DEFAULT_RESOLUTIONS);
    }

    /**
     * Stays null until setResponsibilities or set runs; set always leaves a Vector here.
     */
    private Vector<String> responsibilities = null;
    private String resolution = null;
    /**
     * Zero means no creation time is known; getDate then returns null.
     */
    private long timeStamp = 0; // creation date
    /**
     * Evaluated when the object is built, so every constructor starts with the current user as
     * author.
     */
    private String author = Utils.getCurrentUser();
    private String title = "";
    private String modifiedBy = null;
    private long modDate = 0; // modification date
    private String description = "";
    private String priority = null;
    private String refLink = null;
    private String topicType = null;
    private HashSet<String> labels = null;
    private ArrayList<DocReference> docReference = null;
    private Date dueDate;
    private String stage;

    /**
     * Creation and modification share one instant, and the creator counts as the last editor.
     */
    public IssueCoordination() {
        timeStamp = System.currentTimeMillis();
        modDate = timeStamp;
        modifiedBy = author;
    }

    /**
     * creationDate must be non-null; a zero or negative time is replaced by the current time,
     * while modDate is always the current time.
     */
    public IssueCoordination(Date creationDate) {
        this.timeStamp = creationDate.getTime();
        if (this.timeStamp == 0 || this.timeStamp < 0) {
            this.timeStamp = System.currentTimeMillis();
        }
        modDate = System.currentTimeMillis();
        modifiedBy = author;

    }

    /**
     * Field initializers run first, then set overwrites every field with values taken from other.
     */
    public IssueCoordination(IssueCoordination other) {
        set(other);
    }

    /**
     * Copies all fields from other; a blank author falls back to the current user, a zero creation
     * time becomes now, and a zero modDate becomes the creation time. The collections are copied
     * into new containers, but their elements and the due date object are shared with other.
     */
    public void set(IssueCoordination other) {
        if (other.author != null && !other.author.equals("")) {
            author = other.author;
        } else {
            author = Utils.getCurrentUser();
        }
        modifiedBy = other.modifiedBy;
        timeStamp = other.timeStamp;
        if (timeStamp == 0) {
            timeStamp = System.currentTimeMillis();
        }
        modDate = other.modDate;
        if (modDate == 0) {
            modDate = timeStamp;
        }
        resolution = other.resolution;
        if (other.responsibilities != null) {
            this.responsibilities = new Vector<>(other.responsibilities);
        } else {
            this.responsibilities = new Vector<>();
        }
        title = other.title;
        description = other.description;
        priority = other.priority;
        refLink = other.refLink;
        topicType = other.topicType;
        labels = other.labels != null ? new HashSet<>(other.labels) : null;
        docReference = other.docReference != null ? new ArrayList<>(other.docReference) : null;
        stage = other.stage;
        dueDate = other.dueDate;
    }

    /**
     * Dates and authors come from the comment thread: the oldest comment gives creation time and
     * author, the newest gives modification time and editor. With no comments both times stay 0,
     * the author stays the current user and modifiedBy stays null; a comment without a date gives
     * 0.
     */
    public IssueCoordination(IssueViewpoint issueViewpoint) {
        Comment oldest = issueViewpoint.getComments().getOldestComment();
        if (oldest != null) {
            timeStamp = oldest.getDate() == null ? 0 : oldest.getDate().getTime();
            author = oldest.getAuthor();
        }
        Comment newest = issueViewpoint.getComments().getLatestComment();
        if (newest != null) {
            modDate = newest.getDate() == null ? 0 : newest.getDate().getTime();
            modifiedBy = newest.getAuthor();
        }
    }

    public String getModifiedAuthor() {
        return modifiedBy;
    }

    public void setModifiedAuthor(String modAuthor) {
        modifiedBy = modAuthor;
    }

    /**
     * Writes the clamped value back; for example modDate 1000 with timeStamp 5000 stores and
     * returns 5000.
     */
    public Date getModifiedDate() {
        // The modification date should never be before the creation date
        this.modDate = Math.max(modDate, timeStamp);
        return new Date(modDate);
    }

    public void setModifiedDate(Date date) {
        // A null date is ignored, keeping the previous modification time.
        if (date != null) {
            this.modDate = date.getTime();
        }
    }

    /**
     * Returns the shared array itself, so a caller that changes an entry changes it for all
     * callers.
     */
    public static String[] getDefaultResolutions() {
        return DEFAULT_RESOLUTIONS;
    }

    public String getResolution() {
        // A null resolution becomes the localized OPEN text and is stored, so a later equals or
        // hashCode sees it.
        if (resolution == null) {
            resolution = Resolution.OPEN.toString();
        }
        return resolution;
    }

    public void setResolution(String resolution) {
        // Null is kept as null, which getResolution later reads as OPEN.
        if (resolution != null) {
            resolution = resolution.trim();
        }
        this.resolution = resolution;
    }

    /**
     * Returns a read-only view of the live Vector, so later setter calls show through it.
     */
    public List<String> getResponsibilities() {
        List<String> result;
        if (this.responsibilities == null) {
            result = Collections.emptyList();
        } else {
            result = Collections.unmodifiableList(this.responsibilities);
        }
        return result;
    }

    /**
     * Replaces the contents with a sorted copy of the input; duplicates are kept and a null
     * argument leaves the list empty.
     */
    public void setResponsibilities(List<String> responsibilities) {
        if (this.responsibilities == null) {
            this.responsibilities =
                new Vector<>(responsibilities != null ? responsibilities.size() : 3);
        }
        this.responsibilities.clear();

        if (responsibilities != null) {
            this.responsibilities.addAll(responsibilities);
            Collections.sort(this.responsibilities);
        }
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns a new Date each call, so changing it does not touch this issue.
     */
    public Date getDate() {
        return timeStamp == 0 ? null : new Date(timeStamp);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    // Replaces a missing title after deserialization.
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();

        // Keeps title non-null after reading a stream, as setTitle does for callers.
        if (this.title == null) {
            this.title = "";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        this.title = title;
    }

    public String getDescription() {
        // setDescription accepts null, so the empty default is applied here and stored.
        if (description == null) {
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getReferenceLink() {
        return refLink;
    }

    public void setReferenceLink(String refLink) {
        this.refLink = refLink;
    }

    public String getTopicType() {
        // A missing topic type is read as "Error" and stored.
        if (this.topicType == null) {
            this.topicType = "Error";
        }
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getAssignee() {
        // List.toString gives "[alice, bob]", and dropping the first and last character yields
        // "alice, bob"; an empty list gives "[]" and thus "".
        String responsibilities = getResponsibilities().toString();
        return responsibilities.substring(1, responsibilities.length() - 1);
    }

    /**
     * Splits on commas, trims each part and drops empty ones; for example " bob, ,alice " becomes
     * [alice, bob] after sorting. A null argument leaves the assignees unchanged.
     */
    public void setAssignee(String assignee) {
        if (assignee == null) {
            return;
        }
        ArrayList<String> resp = new ArrayList<String>(3);
        StringTokenizer tok = new StringTokenizer(assignee, ",");
        while (tok.hasMoreElements()) {
            String responsibility = ((String) (tok.nextElement())).trim();
            if (responsibility != null && !responsibility.isEmpty()) {
                resp.add(responsibility);
            }
        }
        setResponsibilities(resp);
    }

    /**
     * Returns the live set, creating it on first use, so a caller's additions change this issue's
     * labels and hash code.
     */
    public HashSet<String> getLabels() {
        if (labels == null) {
            labels = new HashSet<String>();
        }
        return labels;
    }

    public void setLabels(HashSet<String> labels) {
        this.labels = labels;
    }

    /**
     * Same lazy creation as getLabels; there is no setter, so callers edit the returned list
     * directly.
     */
    public ArrayList<DocReference> getDocReference() {
        if (docReference == null) {
            docReference = new ArrayList<DocReference>();
        }
        return docReference;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date value) {
        this.dueDate = value;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        // Surrounding whitespace is dropped before storing; null is kept.
        if (stage != null) {
            stage = stage.trim();
        }
        this.stage = stage;
    }
}
