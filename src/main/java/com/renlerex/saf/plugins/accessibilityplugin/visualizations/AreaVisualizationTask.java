/*
 * Queues filled areas and outlined polygons with their colours, then draws them all at one shared
 * elevation when the task runs. visualize sends every queued shape to the visualization interface
 * and empties the queue in a finally block, so each shape is drawn at most once even if drawing
 * throws. addMeasuresToAreas builds dimension tasks from the queued areas and from a bounding
 * rectangle, drops parallel near-duplicates and passes the rest to a visualizer. Because it reads
 * the queue, it has to run before visualize clears it.
 */
package com.renlerex.saf.plugins.accessibilityplugin.visualizations;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.AreaIterator;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

public class AreaVisualizationTask
    extends VisualizationTask
{
    public static final Color3f DEFAULT_COLOR = new Color3f( 0.0f, 0.0f, 1.0f );
    /**
     * Height applied to every queued shape when it is drawn, not when it is queued.
     */
    private double elevation = 0.0;
    /**
     * Queue of VisualShape entries, filled by the add methods and emptied by visualize.
     */
    private ArrayList visualizations = new ArrayList();

    public void setElevation( double elevation )
    {
        this.elevation = elevation;
    }

    public void addPolygonAndColor( Point[] polygon,
                                    Color3f color,
                                    float thickness )
    {
        // Null polygons and those with fewer than three points are dropped without notice.
        if ( polygon == null || polygon.length <= 2 )
        {
            return;
        }
        visualizations.add( new PolygonAndColor( polygon, color, thickness ) );
    }

    public void addAreaAndColor( Area area,
                                 Color3f color )
    {
        // Empty areas are dropped, which also keeps them out of the measuring pass.
        if ( area.isEmpty() )
        {
            return;
        }
        visualizations.add( new AreaAndColor( area, color ) );
    }

    public void visualize( VisualizationInterface v )
    {
        try
        {
            for ( Iterator iter = visualizations.iterator(); iter.hasNext(); )
            {
                VisualShape shape = (VisualShape)iter.next();
                shape.visualize( v, elevation );
            }
        }
        finally
        {
            visualizations.clear();
        }
    }

    private static abstract class VisualShape
    {
        protected abstract void visualize( VisualizationInterface v,
                                           double elevation );
    }

    private static class AreaAndColor
        extends VisualShape
    {
        private final Area area;
        private final Color3f color;

        AreaAndColor( Area area,
                      Color3f color )
        {
            this.area = area;
            this.color = color;
        }

        protected void visualize( VisualizationInterface v,
                                  double elevation )
        {
            v.addArea( area, elevation, color, 0.5f );
        }
    }

    private static class PolygonAndColor
        extends VisualShape
    {
        private final Point[] polygon;
        private final Color3f color;
        private final float thickness;

        PolygonAndColor( Point[] polygon,
                         Color3f color,
                         float thickness )
        {
            // The array is kept as given, so setting z at draw time also changes the caller's
            // points.
            this.polygon = polygon;
            this.color = color;
            this.thickness = thickness;
        }

        protected void visualize( VisualizationInterface v,
                                  double elevation )
        {
            for ( int i = 0; i < polygon.length; ++i )
            {
                polygon[i].z = elevation;
            }
            v.addPolygon( polygon, color, 0.0f, thickness );
        }
    }

    /**
     * Shared up vector passed to every dimension task built here.
     */
    private static final Vector3d UP = new Vector3d( 0.0, 0.0, 1.0 );

    public void addMeasuresToAreas( Area area,
                                    Point[][] segments,
                                    VisualizerInterface visualizer,
                                    double elevation )
    {
        ArrayList dimensionTasks = new ArrayList();
        for ( int i = 0; i < segments.length; ++i )
        {
            addMeasuresToAreas( segments[i], elevation, dimensionTasks );
        }

        Point[] mabr = LayoutPlugin.getMinumumAreaBoundingRectangle( area );
        for ( int i = 0; i < mabr.length; ++i )
        {
            mabr[i].z = elevation;
        }

        // Each side's offset vector points from the opposite side towards it, e.g. corner 2 to
        // corner 1 for side 0-1, and the negated copies serve sides 2-3 and 3-0, so every
        // rectangle dimension is offset outward by a vector as long as the adjacent side.
        Vector3d up1 = new Vector3d();
        Vector3d up2 = new Vector3d();
        up1.sub( mabr[1], mabr[2] );
        up2.sub( mabr[1], mabr[0] );
        dimensionTasks.add( new DimensionVisualizationTask( mabr[0], mabr[1], UP, up1 ) );
        dimensionTasks.add( new DimensionVisualizationTask( mabr[1], mabr[2], UP, up2 ) );
        up1.negate();
        up2.negate();
        dimensionTasks.add( new DimensionVisualizationTask( mabr[2], mabr[3], UP, up1 ) );
        dimensionTasks.add( new DimensionVisualizationTask( mabr[3], mabr[0], UP, up2 ) );

        // Filtering marks removed tasks with null instead of deleting them, so null entries are
        // skipped here.
        filterObscuringTasks( dimensionTasks );
        for ( Iterator iter = dimensionTasks.iterator(); iter.hasNext(); )
        {
            DimensionVisualizationTask task = (DimensionVisualizationTask)iter.next();
            if ( task != null )
            {
                visualizer.visualize( task );
            }
        }
    }

    private void addMeasuresToAreas( Point[] segment,
                                     double elevation,
                                     ArrayList dimensionTasks )
    {
        // The normal is the segment direction turned 90 degrees counter-clockwise, e.g. segment
        // (0,0)-(1000,0) gives (0,1).
        Vector3d normal = new Vector3d();
        normal.sub( segment[1], segment[0] );
        normal.set( -normal.y, normal.x, 0.0 );
        normal.normalize();

        Vector3d cornerVector = new Vector3d();
        Point closestsPoint = new Point();
        Vector3d segmentDir = new Vector3d();
        for ( Iterator iter = visualizations.iterator(); iter.hasNext(); )
        {
            Object visualization = iter.next();
            if ( ! ( visualization instanceof AreaAndColor ) )
            {
                continue;
            }
            Area area = ( (AreaAndColor)visualization ).area;
            // Signed distance from the segment's line along the normal; the minimum picks the
            // area's vertex nearest the line, and it turns negative if the area reaches behind the
            // line.
            double shortestDistance = Double.MAX_VALUE;
            Point iterPoint = new Point();
            for ( AreaIterator iterator = new AreaIterator( area ); iterator.hasNext(); )
            {
                iterator.next( iterPoint );
                cornerVector.sub( iterPoint, segment[0] );
                double distance = normal.dot( cornerVector );
                if ( distance < shortestDistance )
                {
                    closestsPoint.set( iterPoint );
                    shortestDistance = distance;
                }
            }

            // Only areas lying wholly more than 100 beyond the line get a dimension, e.g. for the
            // segment above a nearest vertex (300,400) gives distance 400 and a dimension from
            // (300,400) down to (300,0).
            if ( shortestDistance > 100.0 )
            {
                segmentDir.set( normal );
                segmentDir.scale( -shortestDistance );
                Point dimEndPoint = new Point();
                dimEndPoint.add( closestsPoint, segmentDir );
                closestsPoint.z = elevation;
                dimEndPoint.z = elevation;
                // (normal.y, -normal.x) is the unit segment direction, so the dimension is offset
                // along the segment.
                segmentDir.set( normal.y, -normal.x, 0.0 );
                dimensionTasks.add( new DimensionVisualizationTask( closestsPoint, dimEndPoint, UP,
                    segmentDir ) );
            }
        }

    }

    /**
     * Compares each task with every earlier one. A pair counts as parallel when its squared cross
     * product is under 0.01, opposite directions included. If such a pair also differs in squared
     * length by under 2500, or task i starts within 50 per coordinate of task j's start or end,
     * the longer task is nulled. E.g. lengths 1000 and 1001 differ by 2001 in squares, so the 1001
     * one goes; on a tie the earlier task goes.
     */
    private void filterObscuringTasks( ArrayList dimensionTasks )
    {
        Vector3d cross = new Vector3d();
        Vector3d vi = new Vector3d();
        Vector3d vj = new Vector3d();
        for ( int i = 0; i < dimensionTasks.size(); ++i )
        {
            DimensionVisualizationTask task_i = (DimensionVisualizationTask)dimensionTasks.get( i );
            if ( task_i == null )
            {
                continue;
            }
            vi.sub( task_i.getEnd(), task_i.getStart() );
            for ( int j = 0; j < i; ++j )
            {
                DimensionVisualizationTask task_j = (DimensionVisualizationTask)dimensionTasks.get( j );
                if ( task_j == null )
                {
                    continue;
                }
                vj.sub( task_j.getEnd(), task_j.getStart() );
                cross.cross( vi, vj );
                // The vectors are not normalized, so the fixed 0.01 cut-off becomes relatively
                // stricter as the dimensions get longer.
                if ( cross.lengthSquared() < 0.01
                     && ( Math.abs( vi.lengthSquared() - vj.lengthSquared() ) < 2500.0
                          || task_i.getStart().epsilonEquals( task_j.getStart(), 50.0 ) || task_i.getStart()
                                                                                                 .epsilonEquals( task_j.getEnd(),
                                                                                                     50.0 ) ) )
                {
                    int longer = vi.lengthSquared() > vj.lengthSquared() ? i : j;
                    // Entries are nulled rather than removed so that indices stay valid while both
                    // loops run.
                    dimensionTasks.set( longer, null );
                }
            }
        }
    }
}
