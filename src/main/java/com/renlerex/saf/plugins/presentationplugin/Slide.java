/*
 * Models a presentation slide as a Problem that can stand alone or present a source problem linked
 * to it through the PresentedIn relation. The constructors either start empty, copy a source
 * problem's viewpoints and coordination, or clone another slide including its components and
 * hyperlinks. Each constructor that sets up a viewpoint registers that viewpoint's visualization
 * with the model. While a source is related, decision state and location come from it, and
 * components are merged from it. Custom serialization upgrades older streams, which stored
 * viewpoint and coordination data as slide fields, and writes a guid with every slide.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.PresentedIn;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.greenox.RelatedProblems;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jdom.Element;

/**
 * A slide in a presentation, optionally created from a source problem.
 * 
 */
public class Slide extends Problem
{
    private static final long   serialVersionUID = -939596501940520974L;

    private static final Icon   ICON             = Icons
            .getIcon("/icons/presentation/slide_16x16.png");

    @Override
    public Icon getIcon()
    {
        return ICON;
    }

    /**
     * Orders slides by sorter key. Two Integer keys compare numerically, and the same reference
     * (including two nulls) counts as equal. A null key sorts after any non-null one, and all
     * other keys compare by their string form. For example, Integers 2 and 10 put 2 first, but
     * Integer 10 against String "2" compares "10" with "2" and puts 10 first.
     */
    public static final Comparator<Slide> SLIDE_COMPATOR = new Comparator<Slide>()
    {
        @Override
        public int compare(Slide o1, Slide o2)
        {
            Comparable<?> key1 = o1.getSorterKey();
            Comparable<?> key2 = o2.getSorterKey();

            if (key1 instanceof Integer && key2 instanceof Integer)
            {
                Integer i1 = (Integer)key1;
                Integer i2 = (Integer)key2;

                return i1.compareTo(i2);
            }

            if (key1 == key2)
            {
                return 0;
            }

            if (key1 == null)
            {
                return 1;
            }
            if (key2 == null)
            {
                return -1;
            }

            return key1.toString().compareTo(key2.toString());
        }
    };

    private static final MutableAttributeSet attr = new SimpleAttributeSet();

    static
    {
        StyleConstants.setFontFamily(attr, "Dialog");
        StyleConstants.setFontSize(attr, 25);
    }

    /**
     * Set when the slide is built from a problem, or from a slide that has a viewpoint;
     * getHyperlinks merges source hyperlinks only while it is true.
     */
    private boolean createdFromResults = false;
    /**
     * Assigned on creation, but readObject overwrites it with the stream value, which is null for
     * streams without a guid; getGuid and writeObject then create one lazily.
     */
    private UUID            guid = UUID.randomUUID();
    // version at which slide was serialized
    private int    versionOnStream = 1;

    /**
     * Starts a standalone slide with a fresh empty viewpoint.
     */
    public Slide(Model model)
    {
        this(model, true);
    }

    /**
     * Shares the model of the given slide and takes its viewpoint as getIssueViewpoint returns it,
     * while the coordination goes through the IssueCoordination copy constructor; components,
     * hyperlinks and the viewpoint list are not carried over, and createdFromResults stays false.
     */
    public Slide(Slide slide)
    {
        super(slide.getModel(), null, null);
        // Called for its effect of making sure a tracking id is assigned, as in the other
        // constructors and readObject.
        getTrackingId();
        setIssueViewpoint(slide.getIssueViewpoint());
        setCoordination(new IssueCoordination(slide.getCoordination()));
    }

    public Slide(Model model, ProblemStateInterface problem)
    {
        super(model, null, null);
        getTrackingId();

        // With a null problem the slide is left with no viewpoint, no source relation and
        // createdFromResults false.
        if (problem != null)
        {
            // Maintain reference to the source problem
            ((Item) problem).relate(PresentedIn.class, this);

            // Initialize a list for issue viewpoints
            issueViewpoints = new ArrayList<IssueViewpoint>(3);

            // Copy the mutable issue viewpoints
            List<IssueViewpoint> ivps = problem.getIssueViewpoints();
            IssueViewpoint viewpoint = problem.getIssueViewpoint();
            if (viewpoint != null)
            {
                // indexOf matches by equals, so among equal duplicates the first one wins.
                // Position also counts null entries, which keeps it aligned with that index even
                // though nulls are not copied. For example, with [a, null, b] and current b, index
                // is 2 and the copy of b becomes current.
                int index = ivps.indexOf(viewpoint);
                int position = 0;
                IssueViewpoint current = null;
                for (IssueViewpoint ivp : ivps)
                {
                    if (ivp != null)
                    {
                        IssueViewpoint copy = new IssueViewpoint(ivp);
                        issueViewpoints.add(copy);
                        if (position == index)
                        {
                            current = copy;
                        }
                    }
                    position++;
                }
                // If the current viewpoint is not in the list, index is -1 and no copy matches, so
                // a separate copy is made that is not in issueViewpoints.
                setIssueViewpoint(current != null ? current : new IssueViewpoint(viewpoint));
            }

            // Copy the mutable issue coordination of the problem
            setCoordination(new IssueCoordination(problem.getCoordination()));

            // Adds the current viewpoint's visualization to the model, as the slide-copying
            // constructor and update also do.
            if (this.issueViewpoint != null)
            {
                model.add(this.issueViewpoint.getVisualization());
            }

            createdFromResults = true;
        }
    }

    /**
     * Clones another slide into the given model. Viewpoints and coordination are copied, the
     * source's associated and problem components are merged into this slide's associated
     * components, and every hyperlink collected for the source slide is also related to this one.
     */
    public Slide(Model model, Slide slide)
    {
        super(model, null, null);
        getTrackingId();
        IssueViewpoint viewPoint = slide.issueViewpoint;
        if (viewPoint != null)
        {
            setIssueViewpoint(new IssueViewpoint(viewPoint));
            Visualization visualization = issueViewpoint.getVisualization();
            if (visualization != null)
            {
                model.add(visualization);
            }
            // Here createdFromResults follows from a viewpoint being present, not from the copied
            // slide's own flag.
            createdFromResults = true;
        }
        List<IssueViewpoint> vps = slide.getIssueViewpoints();
        if (!vps.isEmpty())
        {
            ArrayList<IssueViewpoint> vpsCopy = new ArrayList<IssueViewpoint>(vps.size());
            for (ListIterator<IssueViewpoint> iterator = vps.listIterator(); iterator.hasNext();)
            {
                IssueViewpoint orig = iterator.next();
                // The identity check makes the list entry for the current viewpoint the very same
                // object as the new current viewpoint, rather than a second copy.
                if (orig == slide.issueViewpoint)
                {
                    vpsCopy.add(getIssueViewpoint());
                }
                else
                {
                    vpsCopy.add(new IssueViewpoint(orig));
                }
            }
            setIssueViewpoints(vpsCopy);
        }
        setCoordination(new IssueCoordination(slide.getCoordination()));

        HashSet<Entity> components = new HashSet<Entity>();
        components.addAll(slide.getAssociatedComponents());
        components.addAll(slide.getProblemComponents());
        // The source's problem components end up as associated components here, since only
        // setAssociatedComponents is called.
        setAssociatedComponents(components);

        HashSet<Hyperlink> hyperlinks = new HashSet<Hyperlink>();
        HyperlinkPlugin.getInstance().collectHyperlinks(slide, hyperlinks);
        for (Hyperlink link : hyperlinks)
        {
            // Relates each collected link to this slide, with the flag set to true.
            link.relate(HyperlinksTo.class, this, true);
            // update main view to reflect hyperlink changes
            HyperlinkPluginStateChangedEvent event = new HyperlinkPluginStateChangedEvent(this,
                HyperlinkPluginStateChangedEvent.Type.HYPERLINK_MODIFIED, link);
            HyperlinkPlugin.getInstance().firePlugInStateChangedEvent(event);
        }
    }

    /**
     * Passing false leaves issueViewpoint unset, so update must not be called until a viewpoint
     * has been set.
     */
    public Slide(Model model, boolean createViewpoint)
    {
        super(model, null, null);
        getTrackingId();
        if (createViewpoint)
        {
            setIssueViewpoint(new IssueViewpoint());
        }
    }

    /**
     * Copies the given viewpoint's state into the existing current viewpoint through set, so the
     * slide keeps its own instance; a current viewpoint must already exist.
     */
    public void update(IssueViewpoint viewpoint)
    {
        issueViewpoint.set(viewpoint);
        Visualization visualization = issueViewpoint.getVisualization();
        if (visualization != null)
        {
            getModel().add(visualization);
        }
    }

    public boolean isCreatedFromResults()
    {
        return createdFromResults;
    }

    /**
     * Slides report NORMAL severity regardless of any source problem.
     */
    @Override
    public IssueSeverity getSeverity()
    {
        return IssueSeverity.NORMAL;
    }

    /**
     * Creates a guid on demand, which matters after reading a stream that carried none.
     */
    public UUID getGuid()
    {
        if (guid == null)
        {
            guid = UUID.randomUUID();
        }
        return guid;
    }

    /**
     * Check whether guid was created or read
     *
     * @return true - Slide has guid
     *         false - there is no guid for Slide
     */
    public boolean hasGuid()
    {
        return guid != null;
    }

    public void setGuid(UUID guid)
    {
        this.guid = guid;
    }

    /**
     * Reads fields by name so that older stream layouts still load; optional fields are checked
     * through the stream class before use. Java serialization calls it only because it is private
     * with exactly this signature.
     */
    @SuppressWarnings("unused")
    private void readObject(final ObjectInputStream input)
        throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField fields = input.readFields();
        ObjectStreamClass streamClass = fields.getObjectStreamClass();
        byte[] iconBytes = null;
        if (streamClass.getField("iconBytes") != null)
        {
            iconBytes = (byte[]) fields.get("iconBytes", null);
        }
        // A stream without versionOnStream yields 0. That marks the old layout, in which comment,
        // visualization and key frame lived directly on the slide.
        versionOnStream = fields.get("versionOnStream", 0);
        if (versionOnStream == 0)
        {
            // old format: viewpoint data is stored directly in the slide
            AnimationKeyFrame keyFrame = (AnimationKeyFrame) fields.get("animationKeyFrame", null);
            Visualization vizualization = (Visualization) fields.get("visualization", null);
            // In that layout the comment follows the field data as a separate object, so it has to
            // be read right after readFields.
            String comment = (String) input.readObject();
            // create viewpoint and set its properties from the old fields
            issueViewpoint = new IssueViewpoint();
            issueViewpoint.setComment(comment);
            issueViewpoint.setVisualization(vizualization);
            issueViewpoint.setAnimationKeyFrame(keyFrame);
            versionOnStream = 1;
        }
        // The old iconBytes field becomes the viewpoint's snapshot; with no viewpoint the bytes
        // are dropped.
        if (iconBytes != null && issueViewpoint != null)
        {
            issueViewpoint.setSnapshot(new Snapshot(iconBytes));
        }
        if (streamClass.getField("createdFromResults") != null)
        {
            createdFromResults = fields.get("createdFromResults", false);
        }
        if (streamClass.getField("timeStamp") != null)
        {
            long timeStamp = fields.get("timeStamp", 0L);
            // A zero timestamp falls back to the date of the viewpoint's oldest comment, if there
            // is one.
            if (timeStamp != 0.0)
            {
                getCoordination().setTimeStamp(timeStamp);
            }
            else if (issueViewpoint != null)
            {
                Comment oldest = issueViewpoint.getComments().getOldestComment();
                if (oldest != null)
                {
                    getCoordination().setTimeStamp(oldest.getDate().getTime());
                }
            }
        }
        if (streamClass.getField("resolution") != null)
        {
            // Each resolution or stage read here is also registered with PresentationUtils, so the
            // values on offer include it.
            String resolution = (String) fields.get("resolution", null);
            getCoordination().setResolution(resolution);
            // update available resolution values
            PresentationUtils.addResolution(resolution);
        }
        if (streamClass.getField("stage") != null)
        {
            String stage = (String) fields.get("stage", null);
            getCoordination().setStage(stage);
            // update available stage values
            PresentationUtils.addStages(stage);
        }
        if (streamClass.getField("responsibilities") != null)
        {
            getCoordination().setResponsibilities((Vector<String>) fields.get("responsibilities",
                null));
        }
        if (streamClass.getField("author") != null)
        {
            String author = (String) fields.get("author", null);
            // if read author is defined try to use it else use first comments author
            if (author != null)
            {
                getCoordination().setAuthor(author);
            }
            else
            {
                // With no author on the stream, the oldest comment's author is used, or the empty
                // string when there are no comments.
                Comment comment = issueViewpoint.getComments().getOldestComment();
                // if oldest comment exists use its author else empty string is the author name
                getCoordination().setAuthor(comment == null ? "" : comment.getAuthor());
            }
        }
        // Overwrites the guid with the stream value, leaving null when none was written.
        guid = (UUID) fields.get("guid", null);
        // make sure a tracking id is assigned
        getTrackingId();
    }

    /**
     * Makes sure a guid exists before the default field write, so every written slide carries one.
     */
    private void writeObject(final ObjectOutputStream stream)
        throws IOException
    {
        if (guid == null)
        {
            guid = UUID.randomUUID();
        }
        stream.defaultWriteObject();
    }

    /**
     * While a source problem is related, decision state is read from and written to it, so the
     * slide and its source share one state.
     */
    @Override
    public DecisionState getDecisionState()
    {
        ProblemStateInterface source = getSource();
        if (source != null)
        {
            return source.getDecisionState();
        }
        return super.getDecisionState();
    }

    @Override
    public boolean setDecisionState(DecisionState state)
    {
        ProblemStateInterface source = getSource();
        if (source != null)
        {
            return source.setDecisionState(state);
        }
        return super.setDecisionState(state);
    }

    /**
     * Gets the associated source {@link ProblemStateInterface}.
     * 
     * @return a single source {@link ProblemStateInterface} or <tt>null</tt> if it doesn't exist.
     */
    public ProblemStateInterface getSource()
    {
        SortedSet<Item> related = getRelated(PresentedIn.class, false);
        ProblemStateInterface source = null;
        if (!related.isEmpty())
        {
            source = (ProblemStateInterface) related.first();
        }
        return source;
    }

    @Override
    public String toString()
    {
        return "Slide: " + String.valueOf(getSorterKey());
    }

    @Override
    public String getLocation()
    {
        ProblemStateInterface source = getSource();
        // A related source's location wins; initializeEmptyLocation is called first so that the
        // source has a location to return.
        if (source instanceof ProblemStateInterface)
        {
            source.initializeEmptyLocation();
            return source.getLocation();
        }

        // Without a source, the location is computed once from the visualization's visible
        // components, stored with setLocation and reused on later calls. With no visualization, an
        // empty collection is passed to LocationUtils.
        String currentLocation = super.getLocation();
        if (currentLocation == null)
        {
            IssueViewpoint issueViewpoint = getIssueViewpoint();
            Visualization visualization = issueViewpoint == null ? null : issueViewpoint
                .getVisualization();

            Collection<SEntity> comps = new ArrayList<SEntity>();
            if (visualization != null)
            {
                visualization.getVisibleComponents(comps);
            }
            String location = LocationUtils.getLocation(comps);
            setLocation(location);
            return location;
        }
        else

        {
            return currentLocation;
        }
    }

    public Presentation getPresentation()
    {
        // Uses the first related Presentation under Refers, or null when the slide belongs to
        // none.
        SortedSet<?> presentations = getRelated(Refers.class, false, Presentation.class);
        if (!presentations.isEmpty())
        {
            return (Presentation) presentations.first();
        }
        return null;
    }

    @Override
    public Set<Hyperlink> getHyperlinks()
    {
        // Source hyperlinks are merged in only for slides flagged createdFromResults; a slide
        // built another way reports just its own, even if it is related to a source.
        if (createdFromResults)
        {
            Set<Hyperlink> hyperlinks = new HashSet<Hyperlink>();

            // hyperlinks of source items
            SortedSet<Item> sources = getRelated(PresentedIn.class, false);
            for (Item source : sources)
            {
                hyperlinks.addAll(source.getHyperlinks());
            }

            // hyperlinks of Slide
            hyperlinks.addAll(super.getHyperlinks());

            return hyperlinks;
        }
        else
        {
            return super.getHyperlinks();
        }
    }

    /**
     * Prepends the presentation's tracking id prefix when there is a presentation; for example,
     * prefix "P-" and id "7" give "P-7".
     */
    private String getTrackingWithPrefix(Presentation presentation)
    {
        String result = super.getTrackingId();
        if (presentation != null)
        {
            result = presentation.getTrackingIdPrefix() + result;
        }
        return result;
    }

    public String getTrackingWithPrefix()
    {
        return getTrackingWithPrefix(getPresentation());
    }

    /**
     * Appends the presentation name in brackets, e.g. "P-7 [Review]"; without a presentation only
     * the bare tracking id is shown.
     */
    @Override
    public String getDisplayName()
    {
        Presentation presentation = getPresentation();
        String result = getTrackingWithPrefix(presentation);
        if (presentation != null)
        {
            result += " [" + presentation.getName() + "]";
        }
        return result;
    }


    @Override
    public Element getDOMElement(ReportFiller reportFiller)
        throws IOException
    {
        Element element = super.getDOMElement(reportFiller);
        // Adds the prefixed tracking id as a SlideId child to the element built by Problem.
        element.addContent(new SafElement("SlideId").addContent(getTrackingWithPrefix()));

        return element;
    }

    /**
     * Fetches the associated components of the source problems, their related problems and
     * this slide.
     */
    @Override
    public Set<Entity> getAssociatedComponents()
    {
        // Collects into a TreeSet, so the result is sorted and entities that are equal under their
        // ordering appear once.
        SortedSet<Item> related = getRelated(PresentedIn.class, false, Item.class);
        SortedSet<Entity> associatedComponents = new TreeSet<Entity>();
        for (Item relatedItem : related)
        {
            if (relatedItem instanceof ProblemStateInterface)
            {
                associatedComponents.addAll(((ProblemStateInterface) relatedItem)
                    .getAssociatedComponents());
            }

            // Associated components of related problems
            for (Item item : relatedItem.getRelated(RelatedProblems.class))
            {
                if (item instanceof ProblemStateInterface)
                {
                    associatedComponents.addAll(((ProblemStateInterface) item)
                        .getAssociatedComponents());
                }
            }
        }
        // The slide's own associated components are added last.
        associatedComponents.addAll(super.getAssociatedComponents());

        return associatedComponents;
    }

    /**
     * Fetches the problem components of the source problems and their related problems.
     */
    @Override
    public Set<Entity> getProblemComponents()
    {
        // Unlike getAssociatedComponents, the slide's own problem components from Problem are not
        // included; with no source the set is empty.
        SortedSet<Item> related = getRelated(PresentedIn.class, false, Item.class);
        SortedSet<Entity> problemComponents = new TreeSet<Entity>();
        for (Item relatedItem : related)
        {
            
            if (relatedItem instanceof ProblemStateInterface)
            {
                problemComponents.addAll(((ProblemStateInterface) relatedItem)
                    .getProblemComponents()); 
            }
            
            // Problem components of related problems
            for (Item item : relatedItem.getRelated(RelatedProblems.class))
            {
                if (item instanceof ProblemStateInterface)
                {
                    problemComponents.addAll(((ProblemStateInterface) item).getProblemComponents());
                }
            }
        }
        return problemComponents;
    }
}
