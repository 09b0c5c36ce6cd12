/*
 * Holds six user clip planes for a 3D scene, plus six axis-aligned planes that bound the scene's
 * bounding sphere, and runs every edit on them: adding, moving, rotating, flipping, disabling and
 * selecting. Edits go through setPlane or planeModified. These convert the plane to scene
 * coordinates with globalToScene, hand it to the abstract updateClip, recompute all plane outlines
 * and notify listeners, and each notification also triggers a render. Subclasses supply the
 * rendering node through the abstract hooks. The Swing actions (clip to storey, space or
 * selection, disable, reset) snapshot copies of the enabled planes before and after a change to
 * build an undo edit. The static scratch points lowerTmp and upperTmp are shared by every instance
 * and are overwritten on each bounds query.
 */
package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MinimumBox;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.util.filters.ClassFilter;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.ClipUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.actions.UndoableSectionEdit;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public abstract class ModelClipNode
{
    /**
     * Unit directions in the order +x, -x, +y, -y, +z, -z, the same order as the names in
     * modelBoundClips; updatePlaneShapesAndTransforms pairs the two arrays by index, so both must
     * keep this order.
     */
    private final static Vector3d[] AXIS = new Vector3d[] { new Vector3d( 1, 0, 0 ),
            new Vector3d( -1, 0, 0 ), new Vector3d( 0, 1, 0 ), new Vector3d( 0, -1, 0 ),
            new Vector3d( 0, 0, 1 ), new Vector3d( 0, 0, -1 ) };

    /**
     * Styling shared with subclasses for drawing plane outlines and fills; the selected plane has
     * its own colour and a lower transparency value than the others.
     */
    protected static final float LINE_THICKNESS = 1;
    protected static final float LINE_TRANSPARENCY = 0.3f;
    protected static final float POLYGON_TRANSPARENCY = 0.95f;
    protected static final float SELECTED_POLYGON_TRANSPARENCY = 0.8f;
    
    protected static final Color3f LINE_COLOR = new Color3f( 0, 0, 0 );
    protected static final Color3f POLYGON_COLOR = new Color3f( 0, 0.8f, 0 );
    protected static final Color3f SELECTED_POLYGON_COLOR = new Color3f( 0, 0, 0.8f );

    /**
     * Each action is created once per node and reused; its getter updates its enabled state (and,
     * for picking actions, the mouse position) before handing it out.
     */
    private final ClipStoreyAction clipStoreyAction = new ClipStoreyAction();
    private final ClipSpaceAction clipSpaceAction = new ClipSpaceAction();
    private final ClipSelectionBasketAction clipSelectionBasketAction = new ClipSelectionBasketAction();
    
    private final DisableAllClipsAction disableAllAction = new DisableAllClipsAction();
    private final DisableSelectedClipAction disableSelectedClipAction = new DisableSelectedClipAction();
    private final ResetPreviousClipAction resetPreviousClipAction = new ResetPreviousClipAction();
    
    protected static final int PLANE_COUNT = 6;
    /**
     * Slots are filled in the constructor and never replaced, so no entry is null; a plane counts
     * as active only through isEnabled, and addClip reuses the first disabled slot.
     */
    protected final ClipPlane[] planes = new ClipPlane[PLANE_COUNT];
    protected boolean isPlanesVisible = true;
    
    /**
     * -1 means no plane is selected; otherwise it indexes planes.
     */
    protected int selectedPlaneIndex = -1;
    /**
     * Counters that only grow; a caller can store a value and compare it later to tell whether
     * plane geometry or line styling has changed since.
     */
    private long planeMovedCount = 0;
    private long planeStyleCount = 0;
    
    public long getPlaneMovedCount()
    {
        return this.planeMovedCount;
    }

    public long getPlaneStyleCount()
    {
        return this.planeStyleCount;
    }  
    
    /**
     * Fills every slot with a ClipPlane named "Plane 0" to "Plane 5" built from a default Point.
     */
    protected ModelClipNode()
    {
        for( int i = 0; i < planes.length; i++ )
        {
            planes[i] = new ClipPlane( "Plane " + i, new Point() );
        }
    }

    /**
     * Does nothing while the plugin has no canvas panel.
     */
    protected final void renderOnce()
    {
        CanvasPanel canvasPanel = Java3dPlugin.getInstance().getCanvasPanel();
        if( canvasPanel != null )
            canvasPanel.renderOnce();
    }
    
    public abstract Object getNode();

    /**
     * Treats the plane as n·p + w = 0 with a unit normal, as the output's w = -n·p implies, so
     * -n*w is a point on it. Only that point is moved into scene coordinates and the normal is
     * reused as is. Example: plane (0,0,1,-5), i.e. z = 5, gives the point (0,0,5); if the
     * transform lowers it by 2 to (0,0,3), dot is 3 and out becomes (0,0,1,-3).
     */
    public void globalToScene( Vector4d plane, Vector4d out )
    {
        Point point = new Point( -plane.x * plane.w, -plane.y * plane.w,
                -plane.z * plane.w );
        Java3dPlugin.getInstance().getSceneModel().getGlobalToScene()
                .transform( point );
        double dot = point.x * plane.x + point.y * plane.y + point.z * plane.z;
        out.set( plane.x, plane.y, plane.z, -dot );
    }
    
    /**
     * Returns a pure translation to the centre minus (signed distance + GEOMETRY_OFFSET) times the
     * normal. That is the foot of the bounding-sphere centre on the plane, pushed GEOMETRY_OFFSET
     * further against the normal. Example: centre (0,0,0), plane z = 5 with normal +z, distance
     * -5: the offset is n*(-10+5), giving (0,0,-5).
     */
    protected static Transform3D createGlobalTransform( ClipPlane plane )
    {
        final SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        BoundingSphere sphere = sm.getBounds();
        Point3d center = new Point3d();
        sphere.getCenter( center );
        final Vector3d tmp = new Vector3d();
        plane.get( null, tmp );
        final double distToPlane = plane.getSignedDistance( center );
        tmp.scale( -GEOMETRY_OFFSET - distToPlane );
        tmp.add( center );
        
        Transform3D trm = new Transform3D();
        trm.set( tmp );
        return trm;
    }
    
    /**
     * Builds a square around the local origin, perpendicular to the plane normal, with
     * half-diagonal axes of length twice the scene radius, so it covers any cut through the
     * bounding sphere; trm then maps the four corners into global coordinates.
     */
    private static ArrayList<Point3d> createRectanglePlaneShapePoints(
            ClipPlane plane, Transform3D trm )
    {
        final Vector3d normal = new Vector3d();
        plane.get( null, normal );

        final Vector3d axis1 = new Vector3d();
        final Vector3d axis2 = new Vector3d();
        // A helper axis near-parallel to the normal would make the cross product tiny, so +z is
        // used unless the normal is within about 25 degrees of it, in which case +x is used.
        if( Math.abs( normal.z ) < 0.9 )
        {
            axis2.set( 0, 0, 1 );
        }
        else
        {
            axis2.set( 1, 0, 0 );
        }
        // axis1 = n × helper and axis2 = n × axis1 are both perpendicular to the normal and to
        // each other, so they span the plane.
        axis1.cross( normal, axis2 );
        axis2.cross( normal, axis1 );
        axis1.normalize();
        axis2.normalize();
        BoundingSphere sphere = Java3dPlugin.getInstance().getSceneModel()
                .getBounds();
        axis1.scale( 2 * sphere.getRadius() );
        axis2.scale( 2 * sphere.getRadius() );
        
        ArrayList<Point3d> coordinates = new ArrayList<Point3d>();
        coordinates.add( new Point3d() );
        coordinates.add( new Point3d() );
        coordinates.add( new Point3d() );
        coordinates.add( new Point3d() );
        // Corners come out as a1-a2, a1+a2, -a1+a2, -a1-a2, which walk around the square in order,
        // as cutWithPlane needs a closed polygon whose consecutive points share an edge.
        coordinates.get( 0 ).add( axis1 );
        coordinates.get( 1 ).add( axis1 );
        coordinates.get( 2 ).sub( axis1 );
        coordinates.get( 3 ).sub( axis1 );
        coordinates.get( 0 ).sub( axis2 );
        coordinates.get( 1 ).add( axis2 );
        coordinates.get( 2 ).add( axis2 );
        coordinates.get( 3 ).sub( axis2 );

        trm.transform( coordinates.get( 0 ) );
        trm.transform( coordinates.get( 1 ) );
        trm.transform( coordinates.get( 2 ) );
        trm.transform( coordinates.get( 3 ) );
        
        return coordinates;
    }
    
    /**
     * Distance by which plane shapes, inserted cut points and plane positions set by the clip
     * actions are pushed off their reference plane.
     */
    private static final double GEOMETRY_OFFSET = 10.0;
    
    /**
     * Clips the closed polygon in list, in place, against the plane, keeping points whose signed
     * distance is zero or less. Each edge whose end distances have opposite signs gets a new
     * point, then every point on the positive side is removed. When no edge crosses, the list is
     * left as it was, even if every point lies on the positive side.
     */
    private static void cutWithPlane( ArrayList<Point3d> list, ClipPlane plane )
    {
        boolean modified = false;
        for( int i = 0; i < list.size(); i++ )
        {
            // The modulo closes the polygon, so the last point pairs with the first; size is
            // reread each time because points are inserted during the loop.
            int j = ( i + 1 ) % list.size();
            final Point3d start = list.get( i );
            final Point3d end = list.get( j );

            // Get distances of the points from the clip plane.
            double dist1 = plane.getSignedDistance( start );
            double dist2 = plane.getSignedDistance( end );

            // A product below zero means the ends lie strictly on opposite sides; a point exactly
            // on the plane gives zero and adds nothing.
            if( dist1 * dist2 < 0.0 )
            {
                Point3d newPoint = new Point3d();
                // The offset makes the new point land exactly GEOMETRY_OFFSET inside the kept
                // side. Example: d1 = 30, d2 = -20 gives t = (30+10)/50 = 0.8, and the distance
                // there is 30 + 0.8*(-50) = -10. With d1 = -20, d2 = 30 the offset is -10, t =
                // 10/50 = 0.2, and the distance is again -10.
                final double offset = dist1 > 0 ? GEOMETRY_OFFSET : -GEOMETRY_OFFSET;
                dist1 = Math.abs( dist1 );
                dist2 = Math.abs( dist2 );
                newPoint.interpolate( start, end, ( dist1 + offset )
                        / ( dist1 + dist2 ) );
                // Insert the new point into the point list.
                list.add( ++i, newPoint );
                modified = true;
            }
        }
        
        if( modified )
        {
            // i only advances when a point is kept, because removing shifts the next point into
            // index i.
            for( int i = 0; i < list.size(); )
            {
                final Point3d p = list.get( i );
                // Get distance to the clip plane.
                final double dist = plane.getSignedDistance( p );
                if( dist > 0 )
                {
                    // The point is on the clipped side of the plane.
                    list.remove( i );
                }
                else
                {
                    // The point is on the non-clipped side. Test the next point
                    // in the list.
                    i++;
                }
            }
        }
    }
    
    /**
     * Rendering hooks for subclasses. updateClip receives the plane in scene coordinates, or null
     * with both flags false when a plane is switched off.
     */
    protected abstract void updateClipShapes( int i );
    protected abstract void updateClip( int i, Vector4d tmpPlane, boolean isEnabled, boolean isVisible );
    protected abstract void updatePlaneShapeAndTransform( int i );
    public abstract void setPlanes( Object source, Collection<ClipPlane> planes );
    public abstract void setPlanesVisible( boolean isVisible );
    
    /**
     * Places each bounding plane on the sphere's surface with an outward normal. Example: centre
     * (0,0,0) and radius 50 put the +x plane at (50,0,0) with normal (1,0,0), so cutWithPlane
     * trims shapes to the cube around the sphere. Then rebuilds the shape of every enabled user
     * plane and bumps planeMovedCount.
     */
    protected void updatePlaneShapesAndTransforms()
    {
        Point3d center = new Point3d();
        Point3d point = new Point3d();
        BoundingSphere sphere = Java3dPlugin.getInstance().getSceneModel()
                .getBounds();
        double radius = sphere.getRadius();
        sphere.getCenter( center );
        for( int i = 0; i < AXIS.length; i++ )
        {
            point.scaleAdd( radius, AXIS[i], center );
            modelBoundClips[i].set( point, AXIS[i] );
        }
        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
                updatePlaneShapeAndTransform( i );
        }
        planeMovedCount++;
    }    
    
    /**
     * Reused output buffer with room for 1024 three-float vectors; it is replaced by whatever
     * ClipUtils.calculateClipLines returns.
     */
    private FloatBuffer clipLineBuffer = BufferUtils.createVector3Buffer( 1024 );

    /**
     * Computes section lines only for a component whose bounding box straddles the planes;
     * otherwise returns the buffer emptied. The same buffer object comes back on every call, so
     * its contents are valid only until the next call.
     */
    public FloatBuffer calculateClipLines(IComponent component)
    {
        if ( Java3dPlugin.getInstance().getSceneModel().getBounds(component, lowerTmp, upperTmp) &&
             getBoundingBoxClippedState( lowerTmp, upperTmp ) == ClipPlane.Side.PartiallyInside )
        {
            clipLineBuffer = ClipUtils.calculateClipLines( component, planes, clipLineBuffer );
        }
        else
        {
            // Limit 0 with position 0 leaves nothing to read, so a renderer draws no lines for
            // this component.
            clipLineBuffer.clear();
            clipLineBuffer.limit( 0 );
            clipLineBuffer.rewind();
        }
        return clipLineBuffer;
    }

    /**
     * Initial style is read from the plugin settings when the node is built; updateRendering
     * refreshes it.
     */
    private Color clipLineColor = Java3dPlugin.getInstance().sectioningLineColor.getValue();
    private float clipLineThickness = Java3dPlugin.getInstance().sectioningLineThickness.getValue().intValue();
    private boolean clipLinesVisible = Java3dPlugin.getInstance().showSectioningLines.getValue();
    
    public Color getClipLineColor()
    {
        return clipLineColor;
    }
    
    public float getClipLineThickness()
    {
        return clipLineThickness;
    }
    
    public boolean isClipLinesVisible()
    {
        return clipLinesVisible;
    }

    /**
     * Reacts only to the line colour or thickness settings, and only while both a model and a
     * scene exist; a change to showSectioningLines alone does not pass this check. After rereading
     * all three values it bumps planeStyleCount and renders once.
     */
    public final void updateRendering( Setting setting, boolean edited )
    {
        if( setting == Java3dPlugin.getInstance().sectioningLineColor
                || setting == Java3dPlugin.getInstance().sectioningLineThickness )
        {
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            if( sm != null && model != null )
            {
                clipLineColor = Java3dPlugin.getInstance().sectioningLineColor.getValue( edited );
                clipLineThickness = Java3dPlugin.getInstance().sectioningLineThickness.getValue( edited ).intValue();
                clipLinesVisible = Java3dPlugin.getInstance().showSectioningLines.getValue();
                planeStyleCount++;
                Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
            }
        }        
    }

    /**
     * Six planes trimming plane shapes to the scene bounds, in the same order as AXIS; their
     * position is set in updatePlaneShapesAndTransforms and they take no part in clipping the
     * model.
     */
    private final ClipPlane[] modelBoundClips = { new ClipPlane( "+x", new Point() ),
            new ClipPlane( "-x", new Point() ), new ClipPlane( "+y", new Point() ),
            new ClipPlane( "-y", new Point() ), new ClipPlane( "+z", new Point() ),
            new ClipPlane( "-z", new Point() ) };

    /**
     * Trims the polyline in place by each enabled user plane in index order, using the same
     * keep-the-non-positive-side rule as cutWithPlane.
     */
    public void cutWithPlanes(ArrayList<Point3d> segments)
    {
        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
                cutWithPlane( segments, planes[i] );
        }
    }

    /**
     * Returns the outline of plane i in coordinates local to global. It starts from the full
     * square, trims it to the scene bounds and then by every other enabled plane, and finally maps
     * the points back through the inverse of global.
     */
    protected Point3d[] getPlaneShapeCoordinates( int i, Transform3D global )
    {
        Transform3D globalInvert = new Transform3D( global );
        globalInvert.invert();
        
        ArrayList<Point3d> list = createRectanglePlaneShapePoints( planes[i], global );
        for( int j = 0; j < modelBoundClips.length; j++ )
        {
            cutWithPlane( list, modelBoundClips[j] );
        }

        for( int j = 0; j < planes.length; j++ )
        {
            if( j != i && planes[j].isEnabled() )
                cutWithPlane( list, planes[j] );
        }
        
        // If trimming leaves fewer than three points there is no polygon left, so the full
        // untrimmed square is drawn instead.
        if( list.size() < 3 )
            list = createRectanglePlaneShapePoints( planes[i], global );

        // Transform the points to local coordinates.
        Point3d[] coordinates = list.toArray( new Point3d[list.size()] );
        for( int j = 0; j < coordinates.length; j++ )
        {
            globalInvert.transform( coordinates[j] );
        }
        return coordinates;
    }
    
    /**
     * Steps to the nearest enabled plane, trying each index in turn; the selection is left as is
     * when none of them is enabled.
     */
    public void select(boolean next)
    {
        // Starts from the current index; with no selection, stepping forward first tries slot 0.
        int newSelected = selectedPlaneIndex;
        for( int i = 0; i < planes.length; i++ )
        {
            if( next )
                newSelected++;
            else
                newSelected--;
            // Adding the length before the modulo keeps the index non-negative, e.g. 0 - 1 = -1
            // becomes (−1 + 6) % 6 = 5, and 5 + 1 wraps to 0.
            newSelected = ( newSelected + planes.length ) % planes.length;
            if( planes[newSelected].isEnabled() )
                break;
        }
        // After a full loop with no enabled plane, newSelected is the start index again, so this
        // check stops a disabled plane from being selected.
        if( planes[newSelected].isEnabled() )
            select( planes[newSelected] );
    }
    
    public int getSelectedPlane()
    {
        return selectedPlaneIndex;
    }

    /**
     * Negative indexes are ignored; any other index must be below PLANE_COUNT.
     */
    public void setSelectedPlane(int index)
    {
        if (index >= 0) select(planes[index]);
    }

    /**
     * Matches by identity, so a copy such as those returned by getPlanes(result) selects nothing
     * and clears the selection. Every slot's shape is refreshed, so both the old and the new
     * selected plane redraw.
     */
    public void select( ClipPlane plane )
    {
        selectedPlaneIndex = -1;
        for( int i = 0; i < planes.length; i++ )
        {
            if( plane == planes[i] )
            {
                selectedPlaneIndex = i;
            }
            updateClipShapes( i );
        }
    }
    
    /**
     * Orders planes by absolute distance to the point, nearest first.
     */
    private static final class PlaneToPointComparator implements
            Comparator<ClipPlane>
    {
        private final Tuple3d point;
        PlaneToPointComparator( Tuple3d point )
        {
            this.point = point;
        }
        @Override
        public int compare( ClipPlane o1, ClipPlane o2 )
        {
            return Double.compare( Math.abs( o1.getSignedDistance( point ) ), Math.abs( o2
                    .getSignedDistance( point ) ) );
        }
    }
    
    /**
     * Appends, without clearing, the live enabled planes lying strictly closer than tolerance to
     * the point, then sorts the whole result list nearest first, including any entries it already
     * held.
     */
    public void getPlanes( Tuple3d point, double tolerance, ArrayList<ClipPlane> result )
    {
        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
            {
                double dist = Math.abs( planes[i].getSignedDistance( point ) );
                if( dist < tolerance )
                {
                    result.add( planes[i] );
                }
            }
        }
        Collections.sort( result, new PlaneToPointComparator( point ) );
    }
    
    public boolean isPlanesVisible()
    {
        return isPlanesVisible;
    }

    public boolean isClippedComponent(IComponent component)
    {
        return isClippedComponent( component, planes );
    }

    /**
     * Reports a component as clipped only when some plane is enabled, its bounds can be found, and
     * it is wholly outside. The cheap box test runs first, and the per-point test only refines a
     * partial result. Example: a box straddling a plane whose points all fall on the clipped side
     * ends as Outside and returns true.
     */
    public static boolean isClippedComponent(IComponent component, ClipPlane[] planes)
    {
        boolean planeEnabled = false;
        for( int i = 0; i < planes.length && !planeEnabled; i++ )
        {
            if( planes[i].isEnabled() )
                planeEnabled = true;
        }

        if( planeEnabled && Java3dPlugin.getInstance().getSceneModel().getBounds(component, lowerTmp, upperTmp) )
        {
            ClipPlane.Side state = ClipUtils.getBoundingBoxClippedState( lowerTmp, upperTmp, planes );
            if( state == ClipPlane.Side.PartiallyInside )
            {
                state = ClipUtils.getPointClippedState( component, planes );
            }
            if( state == ClipPlane.Side.Outside )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Scratch bounds shared by all instances and the static method; each getBounds call overwrites
     * them.
     */
    private static final Point3d lowerTmp = new Point3d();
    private static final Point3d upperTmp = new Point3d();
    
    public ClipPlane.Side getBoundingBoxClippedState( Point3d lower, Point3d upper )
    {
        return ClipUtils.getBoundingBoxClippedState( lower, upper, planes );
    }
    
    /**
     * The loop does not test isEnabled itself; a null point counts as not clipped.
     */
    public boolean isClipped( Tuple3d point )
    {
        if( point != null )
        {
            for( int i = 0; i < planes.length; i++ )
            {
                if( planes[i].isClipped( point ) )
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Reused scratch list for disableAllClips.
     */
    private Collection<ClipPlane> tmpClips = new ArrayList<ClipPlane>();
    
    /**
     * Saves copies of the enabled planes for the reset action, but only when there are some, so
     * calling this with nothing enabled keeps the earlier snapshot. Each plane that was enabled
     * fires a modification-2 event, which also renders. Every slot, enabled or not, then gets its
     * shape and clip refreshed with a null plane.
     */
    public void disableAllClips()
    {
        selectedPlaneIndex = -1;
        getPlanes( tmpClips );
        if( !tmpClips.isEmpty() )
        {
            resetPreviousClipAction.previouslyEnabledPlanes.clear();
            resetPreviousClipAction.previouslyEnabledPlanes.addAll( tmpClips );            
        }

        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
            {
                planes[i].setEnabled( false );
                // Send updates for plane deletion.
                fireModelClipNodeModifiedEvent( this, planes[i], i, 2 );
            }

            updateClipShapes( i );
            updateClip( i, null, false, false );
        }
    }
    
    /**
     * Replaces the reset snapshot with the current enabled planes even when the indexed plane is
     * already off. Once a plane is switched off, all shapes are rebuilt, because every other
     * plane's outline was trimmed by this one in getPlaneShapeCoordinates.
     */
    public void disableClip( int index )
    {
        getPlanes( resetPreviousClipAction.previouslyEnabledPlanes );
        if( planes[index].isEnabled() )
        {
            planes[index].setEnabled( false );
            fireModelClipNodeModifiedEvent( this, planes[index], index, 2 );
            updateClip( index, null, false, false );
            if( selectedPlaneIndex == index )
            {
                selectedPlaneIndex = -1;
                updateClipShapes( index );
            }
            updatePlaneShapesAndTransforms();
        }
    }

    /**
     * Listeners are notified in the order they were added.
     */
    private final Vector<ModelClipNodeListener> listeners = new Vector<ModelClipNodeListener>();
    
    /**
     * A null source is replaced by this node. Code 2 is sent here on disabling, 0 by addClip and 3
     * by planeModified.
     */
    private void fireModelClipNodeModifiedEvent( Object source, ClipPlane clipPlane,
            int planeIndex, int modification )
    {
        ModelClipModifiedEvent event = new ModelClipModifiedEvent(
                source != null ? source : this, modification, clipPlane, planeIndex );
        fireModelClipNodeModifiedEvent( event );
    }
    
    /**
     * Renders once after all listeners have run, so their changes show in the same frame.
     */
    protected void fireModelClipNodeModifiedEvent( ModelClipModifiedEvent event )
    {
        for( ModelClipNodeListener listener : listeners )
        {
            listener.modelClipModified( event );
        }
        renderOnce();
    }

    /**
     * A listener equal to one already registered is not added twice.
     */
    public void addModelClipNodeListener( ModelClipNodeListener listener )
    {
        if( !listeners.contains( listener ) )
        {
            listeners.add( listener );
        }
    }

    public void removeModelClipNodeListener( ModelClipNodeListener listener )
    {
        listeners.remove( listener );
    }
    
    /**
     * Shifts each plane by offset and keeps the move only if the plane still cuts the scene
     * sphere; otherwise it moves the plane back. Example: radius 50 and a plane 45 from the centre
     * moved by 10 ends at 55 and is reverted. Planes that are not among this node's own objects
     * move but trigger no update, because planeModified matches by identity.
     */
    public void movePlanes( Object source, ArrayList<ClipPlane> clipPlanes, double offset )
    {
        BoundingSphere sphere = Java3dPlugin.getInstance().getSceneModel().getBounds();
        Point3d center = new Point3d();
        sphere.getCenter( center );
        for( ClipPlane clipPlane : clipPlanes )
        {
            clipPlane.move( offset );
            if( Math.abs( clipPlane.getSignedDistance( center ) ) < sphere.getRadius() )
            {
                planeModified( source, clipPlane );
            }
            else
            {
                clipPlane.move( -offset );
            }
        }
    }

    /**
     * Same containment rule as movePlanes, applied to the selected plane; without a selection
     * nothing happens.
     */
    public void moveSelected( Object source, double offset )
    {
        if( selectedPlaneIndex >= 0 )
        {
            BoundingSphere sphere = Java3dPlugin.getInstance().getSceneModel().getBounds();
            Point3d center = new Point3d();
            sphere.getCenter( center );
            ClipPlane clipPlane = planes[selectedPlaneIndex];
            clipPlane.move( offset );
            if( Math.abs( clipPlane.getSignedDistance( center ) ) < sphere.getRadius() )
            {
                selectedPlaneModified( source );
            }
            else
            {
                clipPlane.move( -offset );
            }            
        }
    }

    /**
     * Unlike the move methods, there is no containment check after rotating.
     */
    public void rotateSelected( Object source, double angleX, double angleY )
    {
        if( selectedPlaneIndex >= 0 )
        {
            ClipPlane clipPlane = planes[selectedPlaneIndex];
            clipPlane.rotate( 0, angleY, angleX );
            selectedPlaneModified( source );
        }
    }

    public void flipSelected( Object source )
    {
        if( selectedPlaneIndex >= 0 )
        {
            ClipPlane clipPlane = planes[selectedPlaneIndex];
            clipPlane.flip();
            selectedPlaneModified( source );
        }
    }
    
    public void disableSelected( Object source )
    {
        if( selectedPlaneIndex >= 0 )
        {
            disableClip( selectedPlaneIndex );
        }
    }

    /**
     * Guards against no selection before forwarding the selected plane.
     */
    private void selectedPlaneModified( Object source )
    {
        if( selectedPlaneIndex >= 0 )
        {
            planeModified( source, planes[selectedPlaneIndex] );
        }
    }
        
    /**
     * Finds the slot by identity and silently ignores planes that are not stored here. The plane
     * is pushed to the renderer visible only when both the global flag and the plane are enabled.
     * All outlines are then rebuilt, the scene is marked modified, and a modification-3 event is
     * fired.
     */
    private void planeModified( Object source, ClipPlane clipPlane )
    {
        int index = -1;
        for( int i = 0; i < planes.length; i++ )
        {
            if( clipPlane == planes[i] )
            {
                index = i;
                break;
            }
        }
        if( index >= 0 )
        {
            Vector4d tmpPlane = new Vector4d();
            globalToScene( clipPlane.getPlane(), tmpPlane );
            updateClip( index, tmpPlane, clipPlane.isEnabled(), isPlanesVisible && clipPlane.isEnabled() );
            updatePlaneShapesAndTransforms();
            Java3dPlugin.getInstance().getSceneModel().setModified();
            fireModelClipNodeModifiedEvent( new ModelClipModifiedEvent(
                source != null ? source : this, 3, clipPlane, index ) );
        }
    }

    /**
     * Enables the plane in slot index, placed at point moved offset times normal along the normal,
     * and selects it. No event is fired here, so after a batch of calls the last slot set stays
     * selected; clipWithBoundary, for instance, ends with slot 5 selected.
     */
    private void setPlane( Object source, int index, Tuple3d point, Tuple3d normal, double offset )
    {
        ClipPlane clipPlane = planes[index];
        Point3d movedPoint = new Point3d();
        movedPoint.scaleAdd( offset, normal, point );        
        clipPlane.set( movedPoint, normal );
        clipPlane.setEnabled( true );
        Vector4d tmpPlane = new Vector4d();
        globalToScene( clipPlane.getPlane(), tmpPlane );
        updateClip( index, tmpPlane, clipPlane.isEnabled(), isPlanesVisible && clipPlane.isEnabled() );
        updatePlaneShapesAndTransforms();
        select( clipPlane );
    }
    
    /**
     * Uses the first disabled slot; if all six are enabled, index stays 0 and slot 0 is
     * overwritten. The offset is applied here, so setPlane gets 0, and then a modification-0 event
     * is fired.
     */
    public void addClip( Object source, Point3d point, Vector3d normal, double offset )
    {
        int index = 0;
        for( int i = 0; i < planes.length; i++ )
        {
            if( !planes[i].isEnabled() )
            {
                index = i;
                break;
            }
        }

        Point3d movedPoint = new Point3d();
        movedPoint.scaleAdd( offset, normal, point );
        setPlane( source, index, movedPoint, normal, 0 );
        fireModelClipNodeModifiedEvent( new ModelClipModifiedEvent(
            source != null ? source : this, 0, planes[index], index ) );
    }
    
    public boolean isAnyPlaneEnabled()
    {
        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
                return true;
        }
        return false;
    }
    
    public void getPlanes( Collection<ClipPlane> result )
    {
        getPlanes( result, true );
    }
    
    /**
     * Clears result first. By default it adds copies, so later edits to this node do not change
     * them and select(copy) will not match; with createCopy false the live planes are added.
     */
    public void getPlanes( Collection<ClipPlane> result, boolean createCopy )
    {
        result.clear();
        for( int i = 0; i < planes.length; i++ )
        {
            if( planes[i].isEnabled() )
            {
                result.add( createCopy ? new ClipPlane( planes[i] ) : planes[i] );
            }
        }
    }
    
    /**
     * The action is enabled only while at least one plane is enabled, rechecked on each call.
     */
    public DisableAllClipsAction getDisableAllClipsAction()
    {
        boolean enabled = false;
        for( int i = 0; i < planes.length; i++ )
        {
            enabled |= planes[i].isEnabled();
        }
        disableAllAction.setEnabled( enabled );
        return disableAllAction;
    }
    
    private final class DisableAllClipsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected DisableAllClipsAction()
        {
            super( "DisableAllClipsAction.NAME",
                   "DisableAllClipsAction.SHORT_DESCRIPTION",
                   null,
                   Java3dPlugin.getInstance().getResources(), 
                   0 );
            setEnabled( true );
        }
        
        /**
         * Both undo indices read selectedPlaneIndex after disableAllClips has set it to -1.
         */
        @Override
        public void performAction( ActionEvent e )
        {
            ArrayList<ClipPlane> oldPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( oldPlanes );

            disableAllClips();

            ArrayList<ClipPlane> newPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( newPlanes );

            Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(
                new UndoableSectionEdit( 
                    this,
                    UndoableSectionEdit.EditType.Special,
                    oldPlanes,
                    selectedPlaneIndex,
                    newPlanes,
                    selectedPlaneIndex ));
        }
    }

    public DisableSelectedClipAction getDisableSelectedClipAction()
    {
        // Enabled only while a plane is selected.
        disableSelectedClipAction.setEnabled( selectedPlaneIndex >= 0 );
        return disableSelectedClipAction;
    }

    private final class DisableSelectedClipAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected DisableSelectedClipAction()
        {
            super(
                "DisableSelectedClipAction",
                Java3dPlugin.getInstance().getResources(), 
                0 );
            // Delete triggers the action on key release.
            putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, true ) );
            setEnabled( true );
        }
        
        @Override
        public void performAction( ActionEvent e )
        {
            if( selectedPlaneIndex >= 0 )
            {
                ArrayList<ClipPlane> oldPlanes = new ArrayList<ClipPlane>();
                ModelClipNode.this.getPlanes( oldPlanes );

                // Saved first because disableClip resets the selection to -1 when it removes the
                // selected plane.
                int oldSelected = selectedPlaneIndex;
                ModelClipNode.this.disableClip( selectedPlaneIndex );

                ArrayList<ClipPlane> newPlanes = new ArrayList<ClipPlane>();
                ModelClipNode.this.getPlanes( newPlanes );

                Java3dPlugin.getInstance().getThreeDView()
                        .undoableEditHappened(
                            new UndoableSectionEdit( 
                                this, UndoableSectionEdit.EditType.Special,
                                oldPlanes,
                                oldSelected,
                                newPlanes, 
                                selectedPlaneIndex ) );
            }
        }
    }

    /**
     * Stores the mouse position and enables the action only if the picked component belongs to a
     * building storey.
     */
    public ClipStoreyAction getClipStoreyAction( MouseEvent event )
    {
        clipStoreyAction.setPickedPoint( event.getX(), event.getY() );
        return clipStoreyAction;
    }

    private final class ClipStoreyAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private int x;
        private int y;
        
        private ClipStoreyAction()
        {
            super( "ClipStoreyAction", Java3dPlugin.getInstance().getResources(), 0 );
            putValue( SMALL_ICON, new ItemTreeCellRenderer().getLeafIcon( SBuildingStorey.class ) );
        }
        
        private void setPickedPoint(int x, int y)
        {
            this.x = x;
            this.y = y;
            IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
            if (component instanceof SEntity) {
                SEntity object = ConstructionUtils.getStoreyObject((SEntity) component);
                setEnabled(object instanceof SBuildingStorey);
            } else {
                setEnabled(false);
            }
        }

        /**
         * Picks again at the stored position. Clears all planes, then sets plane 0 below the
         * storey with normal -z and plane 1 above with +z, each pushed GEOMETRY_OFFSET outward.
         * Example: elevations 0 and 3000 give planes at z = -10 and z = 3010.
         */
        @Override
        public void performAction(ActionEvent e)
        {
            IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
            if (component instanceof SEntity) {
                SEntity object = ConstructionUtils.getStoreyObject((SEntity) component);
                double bottom = QtoUtils.getBottomElevation(object, false);
                double top = QtoUtils.getTopElevation(object, false);
                ArrayList<ClipPlane> oldPlanes = new ArrayList<>();
                ModelClipNode.this.getPlanes(oldPlanes);

                ModelClipNode.this.disableAllClips();
                ModelClipNode.this.setPlane(null, 0, new Point(0, 0, bottom), new Vector3d(0, 0, -1),
                        GEOMETRY_OFFSET);
                ModelClipNode.this.setPlane(null, 1, new Point(0, 0, top), new Vector3d(0, 0, 1), GEOMETRY_OFFSET);

                ArrayList<ClipPlane> newPlanes = new ArrayList<>();
                ModelClipNode.this.getPlanes(newPlanes);

                // Both undo indices read the selection after setPlane, which is slot 1.
                Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(
                        new UndoableSectionEdit(this, UndoableSectionEdit.EditType.Special, oldPlanes,
                                selectedPlaneIndex, newPlanes, selectedPlaneIndex));
            }
        }
    }

    /**
     * Builds six outward-facing planes around the selection box; an empty box leaves the planes
     * untouched. Slots 0 and 1 are top and bottom, including their offsets, at the footprint
     * centroid. Slots 2 to 5 sit at the edge midpoints of the footprint rectangle, widened by the
     * horizontal offset. Each plane is then pushed GEOMETRY_OFFSET further out.
     */
    public void clipWithBoundary( MinimumBox minimumBox )
    {
        if( minimumBox.isEmpty() )
        {
            return;
        }

        // Get the boundary box footprint.
        Point[] mbb = LayoutPlugin.getMinumumAreaBoundingRectangle(minimumBox.getArea());

        // Get directions to create points and normals to the clip planes.
        Vector3d dir01 = new Vector3d();
        Vector3d dir12 = new Vector3d();
        // Directions come from the corners before the extension call. For corners
        // (0,0),(10,0),(10,5),(0,5): dir01 = (1,0) and dir12 = (0,-1).
        dir01.sub( mbb[1], mbb[0] );
        dir01.normalize();
        dir12.sub( mbb[1], mbb[2] );
        dir12.normalize();
        
        // Create clip planes.
        double horOffset = minimumBox.getHorizontalOffset();
        RotatingCalipers.extendBoundingBox( mbb, horOffset, horOffset );
        double bottom = minimumBox.getBottom() - minimumBox.getBottomOffset();
        double top = minimumBox.getTop() + minimumBox.getTopOffset();
        Point center = new Point();
        GeomUtils2D.polygonCentroid( mbb, center );
        center.z = 0.5 * ( bottom + top );

        // Setup the point and normal cache.
        Point[] points = new Point[PLANE_COUNT];
        Vector3d[] normals = new Vector3d[PLANE_COUNT];
        for( int i = 0; i < PLANE_COUNT; i++ )
        {
            points[i] = new Point();
            normals[i] = new Vector3d();
        }

        normals[0].set( 0, 0, 1 );
        points[0].set( center.x, center.y, top );

        normals[1].set( 0, 0, -1 );
        points[1].set( center.x, center.y, bottom );

        // In the example, edge 0-1 has midpoint (5,0) and normal (0,-1), which points away from
        // the rectangle; edge 2-3 uses the negated direction, and edges 1-2 and 3-0 use ±dir01 in
        // the same way.
        normals[2].set( dir12 );
        points[2].interpolate( mbb[0], mbb[1], 0.5 );
        points[2].z = center.z;

        dir12.negate();
        normals[3].set( dir12 );
        points[3].interpolate( mbb[2], mbb[3], 0.5 );
        points[3].z = center.z;

        normals[4].set( dir01 );
        points[4].interpolate( mbb[1], mbb[2], 0.5 );
        points[4].z = center.z;

        dir01.negate();
        normals[5].set( dir01 );
        points[5].interpolate( mbb[3], mbb[0], 0.5 );
        points[5].z = center.z;

        for( int i = 0; i < PLANE_COUNT; i++ )
        {
            setPlane( null, i, points[i], normals[i], GEOMETRY_OFFSET );
        }
    }
        
    
    /**
     * Surrounds the components' axis-aligned bounds with six outward planes at the face centres;
     * nothing happens when no bounds are found, and no undo edit is recorded here. Example: lower
     * (0,0,0) and upper (10,20,30) put the +x plane at (10,10,15), later pushed to x = 20.
     */
    public void clipWithComponents( Collection<IComponent> components )
    {
        Point upper = new Point();
        Point lower = new Point();
        if( !Java3dPlugin.getInstance().getSceneModel().getBounds( components, lower, upper ) )
        {
            return;
        }
        
        // Setup the point and normal cache.
        Point[] points = new Point[PLANE_COUNT];
        Vector3d[] normals = new Vector3d[PLANE_COUNT];
        for( int i = 0; i < PLANE_COUNT; i++ )
        {
            points[i] = new Point();
            normals[i] = new Vector3d();
        }

        Point center = new Point();
        center.interpolate( lower, upper, 0.5 );
        
        normals[0].set( 0, 0, 1 );
        points[0].set( center.x, center.y, upper.z );

        normals[1].set( 0, 0, -1 );
        points[1].set( center.x, center.y, lower.z );

        normals[2].set( 1, 0, 0 );
        points[2].set( upper.x, center.y, center.z );

        normals[3].set( -1, 0, 0 );
        points[3].set( lower.x, center.y, center.z );

        normals[4].set( 0, 1, 0 );
        points[4].set( center.x, upper.y, center.z );

        normals[5].set( 0, -1, 0 );
        points[5].set( center.x, lower.y, center.z );

        for( int i = 0; i < PLANE_COUNT; i++ )
        {
            setPlane( null, i, points[i], normals[i], GEOMETRY_OFFSET );
        }
    }
   
    
    /**
     * Enabled only while the selection is non-empty.
     */
    public Action getClipSelectionBasket()
    {
        boolean hasSelection = SelectionPlugin.getInstance().getSelection().size() > 0;
        clipSelectionBasketAction.setEnabled( hasSelection );
        return clipSelectionBasketAction;
    }

    private final class ClipSelectionBasketAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private ClipSelectionBasketAction()
        {
            super( 
                "ClipSelectionBasketAction",
                Java3dPlugin.getInstance().getResources(),
                0 );
        }
        
        @Override
        public void performAction( ActionEvent e )
        {
            // Records the enabled planes before and after clipWithBoundary so the whole change can
            // be undone as one edit.
            MinimumBox minimumBox = new MinimumBox();
            minimumBox.add( SelectionPlugin.getInstance().getSelection() );
            
            ArrayList<ClipPlane> oldPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( oldPlanes );
            
            ModelClipNode.this.clipWithBoundary( minimumBox );
            
            ArrayList<ClipPlane> newPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( newPlanes );

            Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(
                new UndoableSectionEdit( 
                    this,
                    UndoableSectionEdit.EditType.Special,
                    oldPlanes,
                    selectedPlaneIndex,
                    newPlanes,
                    selectedPlaneIndex ));
        }
    }

    /**
     * Stores the mouse position and updates the action's label and enabled state from the spaces
     * under it.
     */
    public Action getClipSpaceAction( MouseEvent event )
    {
        clipSpaceAction.setPickedPoint( event.getX(), event.getY() );
        return clipSpaceAction;
    }
    
    /**
     * Case-insensitive order by display name with nulls last. Example: "hall" sorts before
     * "Kitchen", and null sorts after both.
     */
    private static final class DisplayNameComparator implements Comparator<IComponent>
    {
        @Override
        public int compare( IComponent o1, IComponent o2 )
        {
            if( o1 == o2 )
            {
                return 0;
            }
            if( o1 == null )
            {
                return 1;
            }
            if( o2 == null )
            {
                return -1;
            }            
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        }
    }
    
    private final class ClipSpaceAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private int x;
        private int y;
        
        
        /**
         * Restricts picking to spaces.
         */
        private final ClassFilter spaceFilter = new ClassFilter( SSpace.class );
        
        private ClipSpaceAction()
        {
            super(
                "ClipComponentAction",
                Java3dPlugin.getInstance().getResources(),
                0 );
            putValue( SMALL_ICON, new ItemTreeCellRenderer().getLeafIcon( SSpace.class ) );
        }
        
        /**
         * Enabled when at least one space is under the cursor; the label switches to its plural
         * form when more than one is.
         */
        private void setPickedPoint( int x, int y )
        {
            this.x = x;
            this.y = y;
            IComponent[] pickedComponents = Java3dPlugin.getInstance().getSceneModel().getPickedComponents(
                x, y, spaceFilter );
            
            ResourceBundle res = Java3dPlugin.getInstance().getResources();
            putValue( Action.NAME, res.getString( "ClipComponentAction.NAME" ) );
            setEnabled( pickedComponents != null && pickedComponents.length > 0 );

            String name = pickedComponents != null && pickedComponents.length > 1
                            ? "ClipComponentAction.NAME_MULTI"
                            : "ClipComponentAction.NAME";
            putValue( Action.NAME, res.getString( name ) );
        }
        
        /**
         * Picks again at the stored position. With several spaces the user chooses one from a
         * name-sorted list, and cancelling or closing the dialog aborts. The planes are then laid
         * out like clipWithBoundary, but around the space's minimum-area rectangle with no
         * horizontal widening, and z comes from the space's bounds.
         */
        @Override
        public void performAction( ActionEvent e )
        {
            // Get the picked spaces.
            IComponent[] pickedComponents = Java3dPlugin.getInstance().getSceneModel().getPickedComponents(
                x, y, spaceFilter );
            if( pickedComponents == null || pickedComponents.length == 0 )
            {
                return;
            }

            IComponent component;            
            if( pickedComponents.length == 1 )
            {
                component = pickedComponents[0];
            }
            else
            {
                Arrays.sort( pickedComponents, new DisplayNameComparator() );
                
                JComboBox selectionBox = new JComboBox( pickedComponents );
                selectionBox.setRenderer( new EntityListCellRenderer() );
                
                String title = Java3dPlugin.getInstance().getString( "ClipComponentAction.SELECT_SPACE" );
                CanvasPanel canvasPanel = Java3dPlugin.getInstance().getCanvasPanel();
                
                int option = JOptionPane.showConfirmDialog( canvasPanel, selectionBox, title,
                        JOptionPane.DEFAULT_OPTION );
                if( option != JOptionPane.OK_OPTION )
                {
                    return;
                }
                
                // The combo box holds the picked components, so the selected item is always one of
                // them.
                component = (IComponent)selectionBox.getSelectedItem();
            }
                
            Point[] fp = LayoutPlugin.getFootprint(component);
            Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(fp);
            Point upper = new Point();
            Point lower = new Point();
            ModelSearchTreePlugin.getInstance().getBounds(component, lower, upper);
            
            Point center = new Point();
            GeomUtils2D.polygonCentroid( fp, center );
            center.z = 0.5 * ( lower.z + upper.z );

            Vector3d dir1 = new Vector3d();
            Vector3d dir2 = new Vector3d();
            dir1.sub( mbb[1], mbb[0] );
            dir1.normalize();
            dir2.sub( mbb[1], mbb[2] );
            dir2.normalize();

            // Setup the point and normal cache.
            Point[] points = new Point[PLANE_COUNT];
            Vector3d[] normals = new Vector3d[PLANE_COUNT];
            for( int i = 0; i < PLANE_COUNT; i++ )
            {
                points[i] = new Point();
                normals[i] = new Vector3d();
            }

            normals[0].set( 0, 0, 1 );
            points[0].set( center.x, center.y, upper.z );

            normals[1].set( 0, 0, -1 );
            points[1].set( center.x, center.y, lower.z );

            normals[2].set( dir2 );
            points[2].interpolate( mbb[0], mbb[1], 0.5 );
            points[2].z = center.z;

            dir2.negate();
            normals[3].set( dir2 );
            points[3].interpolate( mbb[2], mbb[3], 0.5 );
            points[3].z = center.z;

            normals[4].set( dir1 );
            points[4].interpolate( mbb[1], mbb[2], 0.5 );
            points[4].z = center.z;

            dir1.negate();
            normals[5].set( dir1 );
            points[5].interpolate( mbb[3], mbb[0], 0.5 );
            points[5].z = center.z;

            // Snapshot taken just before the planes change, for the undo edit.
            ArrayList<ClipPlane> oldPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( oldPlanes );

            for( int i = 0; i < PLANE_COUNT; i++ )
            {
                ModelClipNode.this.setPlane( null, i, points[i], normals[i], GEOMETRY_OFFSET );
            }

            ArrayList<ClipPlane> newPlanes = new ArrayList<ClipPlane>();
            ModelClipNode.this.getPlanes( newPlanes );

            Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(
                new UndoableSectionEdit( 
                    this,
                    UndoableSectionEdit.EditType.Special,
                    oldPlanes,
                    selectedPlaneIndex,
                    newPlanes,
                    selectedPlaneIndex ));
        }
    }

    /**
     * Enabled only while a snapshot from a disable call is waiting.
     */
    public ResetPreviousClipAction getResetPreviousClipAction()
    {
        resetPreviousClipAction.setEnabled( !resetPreviousClipAction.previouslyEnabledPlanes.isEmpty() ); 
        return resetPreviousClipAction;
    }
    
    private final class ResetPreviousClipAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Filled with copies by disableAllClips and disableClip; cleared after each reset.
         */
        private final Collection<ClipPlane> previouslyEnabledPlanes = new java.util.ArrayList<ClipPlane>();
        
        private ResetPreviousClipAction()
        {
            super( "ResetPreviousClipAction", Java3dPlugin.getInstance().getResources(), 0 );
        }

        /**
         * Hands the snapshot to the subclass's setPlanes with this node as source, then clears it,
         * so the next getter call disables the action.
         */
        @Override
        public void performAction( ActionEvent e )
        {
            ModelClipNode.this.setPlanes( ModelClipNode.this, previouslyEnabledPlanes );
            previouslyEnabledPlanes.clear();
        }
    }
}
