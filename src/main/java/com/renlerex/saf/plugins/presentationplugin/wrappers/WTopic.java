/*
 * Presents a Slide and its IssueCoordination as an ITopic, so almost every getter and setter reads
 * or writes those objects instead of keeping its own copy. Only the header and related-topic lists
 * are held in this wrapper. The slide must be set before any coordination-backed or slide-backed
 * member is used. update() copies a whole topic through these setters, and finalizeData() orders
 * the slide's viewpoints before export.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IBimSnippet;
import com.renlerex.bcf.interfaces.IDocumentReferences;
import com.renlerex.bcf.interfaces.IFile;
import com.renlerex.bcf.interfaces.IRelatedTopic;
import com.renlerex.bcf.interfaces.ITopic;
import com.renlerex.bcf.interfaces.IViewPoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.DocReference;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WTopic extends WBase implements ITopic
{
    /**
     * Source of the GUID, the sort key used as the index, and the viewpoint list.
     */
    private Slide slide = null;
    /**
     * Always taken from the slide, in the constructor or in setIssue, so it stays paired with it.
     */
    private IssueCoordination coordination = null;

    private List<IFile> header;
    private List<IRelatedTopic> relatedTopic;
    private String stage;

    WTopic(Slide aIssue)
    {
        setNew(true);
        slide = aIssue;
        coordination = slide.getCoordination();
    }

    /**
     * Leaves slide and coordination null, so setIssue must be called first; otherwise most
     * accessors throw NullPointerException.
     */
    public WTopic()
    {
    }

    /**
     * Copies field by field through this class's own setters, so their rules apply: labels and
     * document references are appended to existing entries, and the BIM snippet is dropped. The
     * creation date and reference-link list must be non-null, and the GUID must parse as a UUID.
     * Topic type is not copied.
     */
    public void update(ITopic aTopic)
    {
        setAssignedTo(aTopic.getAssignedTo());
        setBimSnippet(aTopic.getBimSnippet());
        setCreationAuthor(aTopic.getCreationAuthor());
        setCreationDate(aTopic.getCreationDate());
        setDescription(aTopic.getDescription());
        setDocumentReferences(aTopic.getDocumentReferences());
        setGuid(aTopic.getGuid());
        setHeader(aTopic.getHeader());
        setIndex(aTopic.getIndex());
        setLabels(aTopic.getLabels());
        setModifiedAuthor(aTopic.getModifiedAuthor());
        setModifiedDate(aTopic.getModifiedDate());
        setNew(true);
        setPriority(aTopic.getPriority());
        setReferenceLink(aTopic.getReferenceLink());
        setRelatedTopics(aTopic.getRelatedTopics());
        setTitle(aTopic.getTitle());
        setTopicStatus(aTopic.getTopicStatus());
        setStage(aTopic.getStage());
        setDueDate(aTopic.getDueDate());
    }

    public Slide getIssue()
    {
        return slide;
    }

    /**
     * Re-reads the coordination so that it always belongs to the new slide.
     */
    void setIssue(Slide aIssue)
    {
        slide = aIssue;
        coordination = aIssue.getCoordination();
    }

    @Override
    public List<String> getReferenceLink()
    {
        // Always one element, the coordination's single link, even when that link is null.
        List<String> list = new ArrayList<String>();

        // TODO: Should this really be single link that is used only to write multilinks?
        list.add(coordination.getReferenceLink());

        return list;
    }

    public void setReferenceLink(List<String> value)
    {
        // TODO: Should this really be single link that is used only to write multilinks?
        if (value.size() > 0)
        {
            coordination.setReferenceLink(value.get(0));
        }
    }

    @Override
    public String getTitle()
    {
        return coordination.getTitle();
    }

    public void setTitle(String value)
    {
        coordination.setTitle(value);
    }

    @Override
    public String getPriority()
    {
        return coordination.getPriority();
    }

    public void setPriority(String value)
    {
        coordination.setPriority(value);
    }

    @Override
    public BigInteger getIndex()
    {
        // The sort key is either a String, which is parsed as a long (for example "12" gives 12),
        // or an Integer. Any other type throws ClassCastException, and a non-numeric string throws
        // NumberFormatException.
        Comparable sorterKey = slide.getSorterKey();

        if (sorterKey instanceof String)
        {
            // Should be working for presentations with sorter key set from bcfzip
            return BigInteger.valueOf(Long.parseLong((String) sorterKey));
        }

        return BigInteger.valueOf(((Integer) sorterKey).intValue());
    }

    public void setIndex(BigInteger value)
    {
        if (value != null)
        {
            // intValue keeps only the low 32 bits, so indexes beyond the int range wrap around.
            // Null leaves the key unchanged.
            slide.setSorterKey(new Integer(value.intValue()));
        }
    }

    @Override
    public List<String> getLabels()
    {
        // Returns a copy, so changes to the result do not reach the coordination.
        return new ArrayList<String>(coordination.getLabels());
    }

    public void setLabels(List<String> aLabels)
    {
        // Adds to the existing labels without clearing them or removing duplicates, so calling it
        // twice with ["x"] stores "x" twice.
        coordination.getLabels().addAll(aLabels);
    }

    @Override
    public Date getCreationDate()
    {
        return coordination.getDate();
    }

    public void setCreationDate(Date value)
    {
        // Stored as epoch milliseconds; a null date throws NullPointerException.
        coordination.setTimeStamp(value.getTime());
    }

    @Override
    public String getCreationAuthor()
    {
        return coordination.getAuthor();
    }

    public void setCreationAuthor(String value)
    {
        coordination.setAuthor(value);
    }

    @Override
    public Date getModifiedDate()
    {
        return coordination.getModifiedDate();
    }

    public void setModifiedDate(Date value)
    {
        // A null date keeps the stored value instead of clearing it; setModifiedAuthor behaves the
        // same way.
        if (value != null)
            coordination.setModifiedDate(value);
    }

    @Override
    public String getModifiedAuthor()
    {
        return coordination.getModifiedAuthor();
    }

    public void setModifiedAuthor(String value)
    {
        if (value != null)
            coordination.setModifiedAuthor(value);
    }

    @Override
    public String getAssignedTo()
    {
        return coordination.getAssignee();
    }

    public void setAssignedTo(String value)
    {
        coordination.setAssignee(value);
    }

    @Override
    public String getDescription()
    {
        return coordination.getDescription();
    }

    public void setDescription(String value)
    {
        coordination.setDescription(value);
    }

    @Override
    public IBimSnippet getBimSnippet()
    {
        // BIM snippets are not stored here: the getter returns null and the setter discards its
        // argument.
        return null;
    }

    public void setBimSnippet(IBimSnippet value)
    {
    }

    @Override
    public List<IDocumentReferences> getDocumentReferences()
    {
        ArrayList<IDocumentReferences> list = new ArrayList<IDocumentReferences>();

        // Builds fresh WDocumentReferences wrappers on every call.
        for (DocReference docRef : coordination.getDocReference())
        {
            list.add(new WDocumentReferences(docRef));
        }

        return list;
    }

    public void setDocumentReferences(List<IDocumentReferences> aDocRefList)
    {
        ArrayList<DocReference> docRef = coordination.getDocReference();

        // Appends a new DocReference for each entry and keeps the ones already present.
        for (IDocumentReferences ref : aDocRefList)
        {
            docRef.add(new DocReference(ref.getReferencedDocument(), ref.getDescription(), ref.getGuid(),
                    ref.isExternal()));
        }
    }

    @Override
    public String getGuid()
    {
        return slide.getGuid().toString();
    }

    @Override
    public void setGuid(String value)
    {
        // UUID.fromString throws IllegalArgumentException for a malformed string.
        slide.setGuid(UUID.fromString(value));
    }

    public String getTopicType()
    {
        return coordination.getTopicType();
    }

    public void setTopicType(String value)
    {
        coordination.setTopicType(value);
    }

    @Override
    public String getTopicStatus()
    {
        // Topic status is stored as the coordination's resolution.
        return coordination.getResolution();
    }

    public void setTopicStatus(String value)
    {
        coordination.setResolution(value);
    }

    public void setViewPoint(IViewPoint viewPoint)
    {
        // Accepts only WViewPoint instances; any other IViewPoint throws ClassCastException.
        slide.setIssueViewpoint(((WViewPoint) viewPoint).getIssueViewPoint());
    }

    public List<IssueViewpoint> getViewpoints()
    {
        return slide.getIssueViewpoints();
    }

    @Override
    public List<IFile> getHeader()
    {
        // Header and related topics live only in this wrapper and are null until set.
        return header;
    }

    @Override
    public void setHeader(List<IFile> value)
    {
        this.header = value;
    }

    @Override
    public List<IRelatedTopic> getRelatedTopics()
    {
        return relatedTopic;
    }

    public void setRelatedTopics(List<IRelatedTopic> value)
    {
        this.relatedTopic = value;
    }

    @Override
    public Date getDueDate()
    {
        return coordination.getDueDate();
    }

    public void setDueDate(Date value)
    {
        coordination.setDueDate(value);
    }

    @Override
    public String getStage()
    {
        return coordination.getStage();
    }

    public void setStage(String value)
    {
        coordination.setStage(value);
    }

    public void finalizeData()
    {
        // Sort the viewpoints for exporting to the right ordering.

        Collections.sort(slide.getIssueViewpoints(), IssueViewpoint.VIEWPOINT_COMPATOR);
    }
}
