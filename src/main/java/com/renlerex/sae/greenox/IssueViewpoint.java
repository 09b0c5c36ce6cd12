/*
 * Holds one saved view of an issue: a snapshot image, a camera key frame, a visualization, a
 * comment list, a location, a presentation flag, a guid and a transient ordering index. update
 * fills these from the live Java3D canvas, camera and visualization plugin, and show plays them
 * back by animating the camera and handing this viewpoint to one shared static visualization task.
 * set and merge copy another viewpoint; merge also merges the comments and adopts the other's
 * guid. Comments are kept only in the transient CommentSupport; writeObject turns them into the
 * comment and xmlComments fields just for the write, and readObject rebuilds them from those
 * fields.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.UUID;

/**
 *
 * A container for data which is loaded to a viewer/UI. Java3D plugin does
 * the visualization using the data in a slide.
 *
 *
 */
public class IssueViewpoint
        implements Serializable
{
    private static final long serialVersionUID = 3256438110094111797L;

    private AnimationKeyFrame animationKeyFrame = null; // Needs to be serializable
    private Visualization visualization = null; // Needs to be serializable

    /** @deprecated Use {@link #comments} instead. */
    private String comment = null;
    private String xmlComments = null; // Needs to be serializable (xml comment list in string format)
    private transient CommentSupport comments = null; // Non persistent batch-in-memory comment list.

    private Snapshot snapshot = null; // Needs to be serializable
    private boolean isUsedInPresentation = true; // Needs to be serializable
    private String location = null;

    /**
     * Every new instance gets its own random guid; set copies the other's guid only when merging,
     * so a plain copy gets a different guid.
     */
    private UUID guid = UUID.randomUUID();
    /** Position of this viewpoint in the presentation order. */
    private transient Integer index = 0;

    public IssueViewpoint()
    {
    }

    /**
     * Copies through set without merging, so the comments are rebuilt as a new CommentSupport and
     * the guid stays this instance's own.
     */
    public IssueViewpoint( IssueViewpoint clone)
    {
        set(clone);
    }

    public void set(IssueViewpoint other){
        set(other, false);
    }

    /**
     * When called with isMerge true, comments is still null here, so set takes its else branch and
     * builds a new CommentSupport with the merge flag; the other's guid is adopted.
     */
    public IssueViewpoint( IssueViewpoint other, boolean isMerge){
        set(other, isMerge);
    }

    void set(IssueViewpoint other, boolean isMerge){
        // Merging into an existing list adds the other's comments to it; otherwise the list is
        // replaced. other.getComments() creates an empty list on the other viewpoint if it had
        // none.
        if ( isMerge && comments != null )
            getComments().merge(other.getComments());
        else
            this.comments = new CommentSupport( other.getComments(), isMerge );
        // The same Snapshot and AnimationKeyFrame objects are assigned, unlike the visualization,
        // which is copied below.
        this.snapshot = other.getSnapshot();
        this.animationKeyFrame = other.getAnimationKeyFrame();
        this.isUsedInPresentation = other.isUsedInPresentation;
        // getVisualization returns null for a deleted visualization, so the copy then clears this
        // one's visualization; otherwise this stores a new Visualization built from the other's.
        this.setVisualization( other.getVisualization(), true );
        this.location = other.location;

        if ( isMerge )
            guid = other.guid;
    }

    public void
    setComments( CommentSupport commentSupport )
    {
        this.comments = commentSupport;
    }

    public CommentSupport
    getComments()
    {
        if( comments == null )
            comments = new CommentSupport();

        return comments;
    }


    private void
    readObject( ObjectInputStream ois )
            throws IOException, ClassNotFoundException
    {
        // Set before defaultReadObject so that a stream without this field leaves it true instead
        // of the default false.
        isUsedInPresentation = true;

        ois.defaultReadObject();

        // The XML form is preferred; the plain string is read only when no XML was stored.
        if( xmlComments != null )
            comments = new CommentSupport( xmlComments );
        else
        if( comment != null ) {
            // For backward compatibility
            comments = new CommentSupport( comment );
        }

        // Save file may contain null as guid, or not have the variable at all, so new need for check.
        xmlComments = null;
        // Both fields are emptied so they exist only during serialization; the comment list lives
        // in the transient comments field.
        comment = null;
        // A null guid here means the stream held null or had no guid field.
        if ( guid == null )
            guid = UUID.randomUUID();

    }


    private void
    writeObject( ObjectOutputStream stream )
            throws IOException
    {
        // comments is transient, so it is turned into both fields just before the default write;
        // an empty or absent list leaves both null.
        if( comments != null && !comments.isEmpty() ) {
            comment = comments.toString();
            xmlComments = comments.convertToXML();
        }

        stream.defaultWriteObject();

        // Cleared right after writing so the string forms never go stale against the live list.
        comment = null;
        xmlComments = null;
    }

    public AnimationKeyFrame getAnimationKeyFrame()
    {
        return animationKeyFrame;
    }

    public void setAnimationKeyFrame( AnimationKeyFrame animationKeyFrame )
    {
        this.animationKeyFrame = animationKeyFrame;
    }

    public Snapshot getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot( Snapshot snapshot )
    {
        this.snapshot = snapshot;
    }

    /** Indicates whether to include this IssueViewpoint in the issue presentation */
    boolean isUsedInPresentation()
    {
        return isUsedInPresentation;
    }

    /** Indicates whether to include this IssueViewpoint in the issue presentation */
    void setUsedInPresentation( boolean usedInPresentation )
    {
        isUsedInPresentation = usedInPresentation;
    }

    public Visualization getVisualization()
    {
        // A deleted visualization is reported as null, as if none were set.
        return hasVisualization() ? visualization : null;
    }

    public void setVisualization( Visualization visualization )
    {
        setVisualization( visualization, true );
    }

    private void setVisualization( Visualization visualization, boolean clone )
    {
        // The old visualization is deleted only when it is replaced by a different object.
        if( this.visualization != null && this.visualization != visualization)
            this.visualization.delete();

        // A null or already deleted visualization clears the field instead of being stored.
        if( ( visualization == null ) || visualization.isDeleted() )
        {
            this.visualization = null;
            return;
        }

        // With clone true a copy is stored, so later changes to the passed object don't reach this
        // viewpoint; update passes false because it stores a freshly created visualization.
        this.visualization = clone ? new Visualization( visualization ) : visualization;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation( String location )
    {
        this.location = location;
    }

    /**
     * Clear this IssueViewpoint
     */
    public void clear()
    {
        // Clearing also drops the viewpoint from the presentation and deletes the current
        // visualization; the guid, location and index are kept.
        comments = null;
        snapshot = null;
        animationKeyFrame = null;
        isUsedInPresentation = false;
        setVisualization( null, false );
    }

    public void update( Model model ){
        update( model, true );
    }

    /**
     * Captures the current snapshot, camera and visualization of the model.
     */
    public void update( Model model, boolean updateSnapshot )
    {
        Java3dPlugin java3dPlugin = Java3dPlugin.getInstance();

        Canvas canvas = java3dPlugin.getCanvas();
        // Without a canvas the snapshot and key frame are left as they are, but the visualization
        // below is still replaced.
        if( canvas != null )
        {
            BufferedImage blind = Snapshot.capture(  canvas.getComponent(), updateSnapshot );
            this.setSnapshot( new Snapshot( blind ) );
            this.setAnimationKeyFrame( java3dPlugin.getCamera().getAnimationKeyFrame( 1000L, false ) );
            // The captured image is flushed after wrapping it in a new Snapshot.
            if( blind != null )
                blind.flush();
        }

        this.setVisualization( VisualizationPlugin.getInstance().createVisualization( model ), false );
    }

    /**
     * Shows this viewpoint on the current client.
     */
    public void show()
    {
        Java3dPlugin java3dPlugin = Java3dPlugin.getInstance();
        Camera camera = java3dPlugin.getCamera();
        // Without a camera nothing is shown, not even the visualization.
        if( camera == null )
            return;
        AnimationKeyFrame key = getAnimationKeyFrame();
        if( key != null )
            camera.animate( key );
        // The static task is shared by every viewpoint, so setting its target and handing it to
        // the visualizer happen under its lock to keep concurrent show calls from swapping the
        // target in between.
        synchronized( slideVisualizationTask )
        {
            slideVisualizationTask.issueViewpoint = this;
            VisualizationPlugin.getInstance().getVisualizer().visualize( slideVisualizationTask );
        }
    }

    public boolean hasComments()
    {
        return( comments != null && !comments.isEmpty() );
    }

    public boolean hasSnapshot()
    {
        return snapshot != null;
    }

    public boolean hasVisualization()
    {
        return visualization != null && !visualization.isDeleted();
    }

    public boolean hasAnimationKeyFrame()
    {
        return animationKeyFrame != null;
    }

    private static final ViewpointVisualizationTask slideVisualizationTask = new ViewpointVisualizationTask();

    private static class ViewpointVisualizationTask extends VisualizationTask
    {
        private IssueViewpoint issueViewpoint = null;

        @Override
        public void visualize( VisualizationInterface visualizationInterface )
        {
            // Resetting the target after each run means the task holds no viewpoint afterwards and
            // a further run without a new show visualizes nothing.
            if( issueViewpoint != null )
            {
                final Visualization visualization = issueViewpoint.getVisualization();
                if( visualization != null )
                    visualizationInterface.visualize( visualization );
            }
            issueViewpoint = null;
        }
    }

    public void clearComments()
    {
        if( comments != null )
        {
            // The list is cleared and then dropped, so hasComments is false afterwards and
            // getComments starts a new empty list.
            comments.clear();
            comments = null;
        }
    }

    /** Adds a comment */
    public void setComment( final String comment )
    {
        // Appends a new comment rather than replacing the existing ones.
        if( comments == null )
            comments = new CommentSupport();

        comments.add( new Comment( comment ) );
    }

    public String getGuid()
    {
        // setGuid(null) leaves the guid null, so a new random one is made on the next read.
        if( guid == null )
            guid = UUID.randomUUID();

        return guid.toString();
    }

    public void setGuid( String sGuid )
    {
        if( sGuid != null )
        {
            try
            {
                // An unparseable string makes fromString throw; the exception is printed and the
                // previous guid is kept.
                guid = UUID.fromString( sGuid );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
            guid = null;
    }

    /**
     * Returns the viewpoint of the parent issue of the given problem state,
     * or the problem state's own viewpoint if it has no parent issue.
     * @param pStateIface The {@link ProblemStateInterface} object.
     * @return the related viewpoint.
     */
    public static com.renlerex.sae.greenox.IssueViewpoint
    getIssueViewpoint( ProblemStateInterface pStateIface )
    {
        final ProblemStateInterface issue =
                Issue.getParentIssue( pStateIface );

        return issue != null
               ? issue.getIssueViewpoint()
               : pStateIface.getIssueViewpoint();
    }

    public void merge( IssueViewpoint importedVP )
    {
        set( importedVP, true );
    }

    /**
     * Orders by index ascending when both indexes are set, e.g. 2 against 5 gives -3, so a comes
     * first; on equal or missing indexes it orders by oldest comment time, with 0 for none, e.g.
     * equal index 3, a's oldest comment at 100 and b without comments gives 1, so b comes first.
     */
    public static final Comparator<IssueViewpoint> VIEWPOINT_COMPATOR = new Comparator<IssueViewpoint>()
    {
        @Override
        public int
        compare( IssueViewpoint a, IssueViewpoint b )
        {
            final Integer numberA = a.getIndex();
            final Integer numberB = b.getIndex();
            int result = 0;
            if ( numberA != null && numberB != null )
                result = numberA - numberB;

            if ( result == 0 ) {
                long timeStampA = 0;
                // getComments creates an empty list on a viewpoint that had none, so comparing can
                // change the compared objects.
                Comment oldestComment = a.getComments().getOldestComment();
                if ( oldestComment != null )
                    timeStampA = oldestComment.getTime();
                long timeStampB = 0;
                oldestComment = b.getComments().getOldestComment();

                if ( oldestComment != null )
                    timeStampB = oldestComment.getTime();

                if ( timeStampA > timeStampB )
                    return 1;

                if ( timeStampA == timeStampB )
                    return 0;

                return -1;
            }
            return result;
        }

    };

    /**
     * index is transient, so after deserialization it is null until set again, and the comparator
     * then falls back to comment times.
     */
    public
    Integer getIndex()
    {
        return index;
    }

    public
    void setIndex( Integer index )
    {
        this.index = index;
    }
}
