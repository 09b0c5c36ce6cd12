package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sae.geometry.Point;

import javax.vecmath.Vector3d;

/**
 * Helper class for {@link LayoutRequirement}'s using rectangles
 *
 */
public abstract class AbstractRectangleRequirement
                                                  extends AbstractLayoutRequirement
{

    private static final long serialVersionUID = -687066444744073726L;

    private double            width            = 0.0;

    private double            depth            = 0.0;

    protected AbstractRectangleRequirement()
    {
    }

    /**
     * Copy constructor.
     */
    protected AbstractRectangleRequirement( final AbstractRectangleRequirement req )
    {
        super( req );
        setWidth( req.getWidth() );
        setDepth( req.getDepth() );
    }

    private static Vector3d SEGMENT_DIR = new Vector3d();

    /**
     * Orders the points of the segment so that the cross product of the
     * segment direction (first to second point) and <code>dir</code> has a
     * non-negative z component.
     *
     * @param segment The segment to order.
     * @param dir The reference direction.
     * @return A new array with the segment points in the resulting order.
     */
    protected static Point[] getBaselineWithDirection( Point[] segment, Vector3d dir )
    {
        Point[] returnSegment = new Point[2];
        // SEGMENT_DIR is shared by all callers, so it is used only under its own lock.
        synchronized ( SEGMENT_DIR )
        {
            // The result is order-dependent. Segment (0,0)→(1,0) with dir (0,1,0) gives z = 1 and
            // keeps the order; dir (0,-1,0) gives z = -1 and swaps the points.
            SEGMENT_DIR.sub( segment[1], segment[0] );
            SEGMENT_DIR.cross( SEGMENT_DIR, dir );
            if ( SEGMENT_DIR.z < 0 )
            {
                returnSegment[1] = segment[0];
                returnSegment[0] = segment[1];
            }
            else
            {
                returnSegment[0] = segment[0];
                returnSegment[1] = segment[1];
            }
        }

        return returnSegment;
    }

    /**
     * @return the depth.
     */
    public double getDepth()
    {
        return depth;
    }

    /**
     * @param depth The depth to set.
     */
    public void setDepth( double depth )
    {
        this.depth = depth;
    }

    /**
     * @return the width.
     */
    public double getWidth()
    {
        return width;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth( double width )
    {
        this.width = width;
    }

    /**
     * Computes a footprint based on the given data.
     *
     * @param p1 The bottom line point, see {@link #getBaselineWithDirection(Point[], Vector3d)}.
     * @param p2 The other bottom line point.
     * @param width The parametrized width.
     * @param depth The parametrized depth.
     * @param widthOffset Offset to move the footprint baseline towards the other
     *            end of the baseline (width direction).
     * @param depthDir The direction where the depth is taken.
     */
    protected Point[] getRectangleFootprint( Point p1,
                                             Point p2,
                                             double width,
                                             double depth,
                                             double widthOffset,
                                             Vector3d depthDir )
    {
        // Copies are used, so the caller's points are not moved by the offsets below.
        Point a = new Point( p1 );
        Point b = new Point( p2 );

        Vector3d offset1 = new Vector3d();
        offset1.sub( b, a );

        double pointDistance = offset1.length();

        // p1 and p2 must differ. offset1 becomes the unit vector from a to b, and later steps
        // scale it from there.
        offset1.scale( 1 / pointDistance );

        // Apply hint offset
        if ( widthOffset != 0 )
        {
            Vector3d offset2 = new Vector3d( offset1 );
            // Both ends slide along the baseline by widthOffset, so the baseline length does not
            // change.
            offset2.scale( widthOffset );

            a.add( offset2 );
            b.add( offset2 );
        }

        // Center to points based on hint width, if necessary
        if ( width != pointDistance )
        {
            // Centers the given width on the baseline. A width of 800 on a 1000 baseline moves
            // each end 100 inward; a larger width moves them outward.
            offset1.scale( 0.5 * ( pointDistance - width ) );

            a.add( offset1 );
            b.sub( offset1 );
        }

        // The far side is depth times depthDir away, so the rectangle is depth deep only when
        // depthDir has unit length.
        Point aa = new Point( depthDir );
        aa.scaleAdd( depth, a );

        Point bb = new Point( depthDir );
        bb.scaleAdd( depth, b );

        // The ring is closed by repeating the first point.
        return new Point[] { a, b, bb, aa, a };
    }

    /**
     * XY plane rectangle footprint.
     */
    protected Point[] getUntransformedFootprint( double width, double depth )
    {
        // This is a closed ring starting and ending at the origin.
        final Point[] polygon = new Point[] {
                                             new Point( 0, 0, 0 ),
                                             new Point( 0, depth, 0 ),
                                             new Point( width, depth, 0 ),
                                             new Point( width, 0, 0 ),
                                             new Point( 0, 0, 0 ) };
        return polygon;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        // The parent's hash is included, so height and tolerance also affect the result.
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits( depth );
        result = PRIME * result + (int) ( temp ^ ( temp >>> 32 ) );
        temp = Double.doubleToLongBits( width );
        result = PRIME * result + (int) ( temp ^ ( temp >>> 32 ) );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( !super.equals( obj ) )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        final AbstractRectangleRequirement other = (AbstractRectangleRequirement) obj;
        if ( Double.doubleToLongBits( depth ) != Double.doubleToLongBits( other.depth ) )
            return false;
        if ( Double.doubleToLongBits( width ) != Double.doubleToLongBits( other.width ) )
            return false;
        return true;
    }
}
