package com.renlerex.sae.geometry;

import com.renlerex.sae.geometry.bintree.Bintree;
import com.renlerex.sae.geometry.bintree.BintreeNode;
import com.renlerex.sae.geometry.octree.Octree;
import com.renlerex.sae.geometry.octree.OctreeNode;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.util.ArrayList;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Growable list of polygons with a lazily cached bounding box, volume, octree and bintree. Adding
 * or removing a polygon invalidates these caches.
 */
public final class PolygonBrep
{
    private static final Point3d MAX_POINT = new Point3d( Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE );
    private static final Point3d MIN_POINT = new Point3d( -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE );

    /**
     * Cursor for getPolygon(), getNormal() and getBox(min, max). advance() never checks it against
     * nPolygons.
     */
    private int iter = 0;
    private Polygon [] polygons;
    private int nPolygons = 0, nPoints = 0;
    private javax.media.j3d.BoundingBox box = null;
    /**
     * A negative value means not yet computed.
     */
    private double volume = -1.0;
    private boolean hasOnlyTriangles = true;
    private Octree< Polygon > polygonOctree = null;
    private Bintree< Polygon > polygonBintree = null;

    public PolygonBrep( )
    {
        polygons = new Polygon [12];
    }

    public PolygonBrep( int polygonCount )
    {
        polygons = new Polygon [Math.max( 12, polygonCount )];
    }

    /**
     * Shares the source's Polygon objects, so transforming either brep moves the other's points
     * too. The trees are not copied and get rebuilt on demand.
     */
    public PolygonBrep( PolygonBrep source )
    {
        hasOnlyTriangles = source.hasOnlyTriangles;
        nPolygons = source.nPolygons;

        polygons = new Polygon [source.nPolygons];
        System.arraycopy( source.polygons, 0, this.polygons, 0, source.nPolygons );

        if ( source.box != null )
            box = new javax.media.j3d.BoundingBox( source.box );

        nPoints = source.nPoints;
        volume = source.volume;
    }

    public PolygonBrep( GeometryArray ta, Transform3D tm )
    {
        this( new Java3dTriangleIterator( ta, tm ) );
    }

    public PolygonBrep( SEntity entity )
    {
        this( Java3dPlugin.getInstance( ).getSceneModel( ).getTriangleIterator( entity ) );
    }

    /**
     * Each triangle gets fresh Point3d objects because Polygon keeps its array by reference. The
     * array is presized to iterator.size() and still grows if more triangles arrive.
     */
    public PolygonBrep( TriangleIterator iterator )
    {
        polygons = new Polygon [iterator.size( )];
        while ( iterator.hasNext( ) )
        {
            Point3d p1 = new Point3d( ), p2 = new Point3d( ), p3 = new Point3d( );
            iterator.next( p1, p2, p3 );
            addPolygon( new Point3d [] {p1, p2, p3}, null, null, null );
        }
    }

    @Override
    public String toString( )
    {
        return "Number of Polygons: " + nPolygons;
    }

    /**
     * Divergence theorem: sums signed tetrahedron volumes from the first vertex of polygon 0 to
     * the fan triangles of every other polygon, then divides by 6. The result is meaningful
     * only for a closed mesh, and its sign follows the winding.
     */
    public double getVolume( )
    {
        if ( volume >= 0.0 )
            return volume;
        // Zero is cached before the checks, so a bad point count is reported once and later calls
        // return 0.
        volume = 0.0;
        if ( nPoints % 3 != 0 )
        {
            System.err.println( "Problem in volume calculation: Invalid count of points" );
            return volume;
        }
        // Fewer than four triangles cannot enclose a volume.
        if ( nPoints < 12 )
            return volume;

        Point3d ad = new Point3d( ), bd = new Point3d( ), cd = new Point3d( );
        // Calculate volume by divergence theorem
        Point3d a1 = polygons [0].points [0];
        Matrix3d m = new Matrix3d( );
        double [] mElements = new double [9];

        // Polygon 0 is skipped because a1 lies on it, which makes its tetrahedron flat.
        for ( int i = 1; i < nPolygons; i++ )
        {

            Polygon polygon = polygons [i];
            Point3d p1 = polygon.points [0];
            for ( int j = 2; j < polygon.points.length; j++ )
            {
            // Vertices j - 1 and j are swapped, which flips the sign of every determinant.
            Point3d p2 = polygon.points [j];
            Point3d p3 = polygon.points [j - 1];

            ad.sub( a1, p1 );
            bd.sub( p2, p1 );
            cd.sub( p3, p1 );

            mElements [0] = ad.x;
            mElements [1] = ad.y;
            mElements [2] = ad.z;
            mElements [3] = bd.x;
            mElements [4] = bd.y;
            mElements [5] = bd.z;
            mElements [6] = cd.x;
            mElements [7] = cd.y;
            mElements [8] = cd.z;
            m.set( mElements );

            volume += m.determinant( );
            }
        }
        volume = volume / 6.0;
        volume = VolumeUnitType.CUBIC_MILLIMETER.getInternalValue( volume );
        return volume;
    }

    public boolean hasOnlyTriangles( )
    {
        return this.hasOnlyTriangles;
    }

    public void advance( )
    {
        iter++;
    }

    public void resetIter( )
    {
        iter = 0;
    }

    /**
     * Ensures that the capacity of the list of polygons is enough.
     *
     * @param minCapacity the capacity needed
     */
    public void ensureCapasity( int minCapacity )
    {
        int oldCapacity = polygons.length;
        if ( minCapacity > oldCapacity )
        {
            Polygon oldData [] = polygons;
            // Grows by half plus one, or straight to minCapacity if that is larger. Example: 12 ->
            // 19 -> 29. All old slots are copied.
            int newCapacity = ( oldCapacity * 3 ) / 2 + 1;
            if ( newCapacity < minCapacity )
                newCapacity = minCapacity;
            polygons = new Polygon [newCapacity];
            System.arraycopy( oldData, 0, polygons, 0, oldCapacity );
        }
    }

    /**
     * Gets the Octree of the PolygonBrep. If this is called for the first time, the Octree is build.
     *
     * @return Octree
     */
    public Octree< Polygon > getPolygonOctree( )
    {
        // Built from the first nPolygons entries only. Any add or remove clears it.
        if ( polygonOctree == null )
        {
            ArrayList< Polygon > list = new ArrayList< Polygon >( nPolygons );
            for ( int i = 0; i < nPolygons; i++ )
                list.add( polygons [i] );
            polygonOctree = Octree.createOctree( list );
        }

        return polygonOctree;
    }

    /**
     * Gets the Bintree of the PolygonBrep. If this is called for the first time the Bintree is created.
     *
     * @return Bintree
     */
    public Bintree< Polygon > getPolygonBintree( )
    {
        if ( polygonBintree == null )
        {
            ArrayList< Polygon > list = new ArrayList< Polygon >( nPolygons );
            for ( int i = 0; i < nPolygons; i++ )
                list.add( polygons [i] );
            polygonBintree = Bintree.createBintree( list );
        }

        return polygonBintree;
    }

    public void addPolygons( PolygonBrep other )
    {
        // Grows once up front. The points arrays and normals are shared with other, while min and
        // max are copied.
        int count = other.nPolygons;
        ensureCapasity( nPolygons + count );
        for ( int i = 0; i < count; ++i )
        {
            Polygon poly = other.polygons [i];
            addPolygon( poly.points, poly.normalVector, poly.minPoint, poly.maxPoint );
        }
    }

    public void addPolygon( Point3d [] polygonPoints, Vector3d normal, Point3d min, Point3d max )
    {
        // Polygons with fewer than three points are dropped silently.
        if ( polygonPoints.length <= 2 )
            return;

        // Once a non-triangle is added the flag stays false, even after that polygon is removed.
        hasOnlyTriangles &= polygonPoints.length == 3;
        Polygon polygon = new Polygon( polygonPoints, normal, min, max );
        nPolygons++;
        ensureCapasity( nPolygons );
        polygons [nPolygons - 1] = polygon;
        nPoints += polygon.points.length;
        // The box is widened in place only if it is already built. Otherwise getBoundingBox
        // computes it later.
        if ( box != null )
            combineBB( polygonPoints );
        volume = -1.0;
        polygonOctree = null;
        polygonBintree = null;
    }

    /**
     * Reversing the vertex order flips the winding. The normal is stored unchanged, and the
     * Point3d objects are shared with the input.
     */
    public void addPolygonReversed( Point3d [] polygon, Vector3d normal )
    {

        Point3d [] polygonPoints = new Point3d [polygon.length];
        for ( int i = 0; i < polygon.length; i++ )
            polygonPoints [i] = polygon [polygon.length - 1 - i];
        addPolygon( polygonPoints, normal, null, null );
    }

    /**
     * Vertex count of each polygon in order, matching the layout of getPoints().
     */
    public int [] getStrips( )
    {
        int [] strips = new int [nPolygons];
        for ( int i = 0; i < nPolygons; i++ )
            strips [i] = polygons [i].points.length;
        return strips;
    }

    public int getNumberOfPolygons( )
    {
        return nPolygons;
    }

    public int getNumberOfPoints( )
    {
        return nPoints;
    }

    /**
     * Flat concatenation of all vertices. The entries are the stored Point3d objects, not copies.
     */
    public Point3d [] getPoints( )
    {
        Point3d [] points = new Point3d [nPoints];
        for ( int i = 0, j = 0; i < nPolygons; i++ )
        {
            Polygon polygon = polygons [i];
            System.arraycopy( polygon.points, 0, points, j, polygon.points.length );
            j += polygon.points.length;
        }
        return points;
    }

    /**
     * Later polygons shift down one index, so held indices and iter may afterwards refer to other
     * polygons. A box cannot shrink incrementally, so it is dropped.
     */
    public void removePolygon( int index )
    {
        Polygon polygon = polygons [index];
        nPoints -= polygon.points.length;

        int numMoved = nPolygons - index - 1;
        if ( numMoved > 0 )
            System.arraycopy( polygons, index + 1, polygons, index, numMoved );
        polygons [--nPolygons] = null; // Let gc do its work
        box = null;
        volume = -1.0;
        polygonOctree = null;
        polygonBintree = null;
    }

    public void getBox( Point3d min, Point3d max )
    {
        polygons [iter].getBox( min, max );
    }

    public Point3d getBoxMin( int index )
    {
        return polygons [index].getMin( );
    }

    public Point3d getBoxMax( int index )
    {
        return polygons [index].getMax( );
    }

    public void getBox( int index, Point3d min, Point3d max )
    {
        polygons [index].getBox( min, max );
    }

    public Vector3d getNormal( )
    {
        return polygons [iter].getNormal( );
    }

    public Vector3d getNormal( int index )
    {
        return polygons [index].getNormal( );
    }

    /**
     * Returns the array of vertices for the polygon specified by <code>iter</code>.
     *
     * @return the polygon's vertices
     */
    public Point3d [] getPolygon( )
    {
        return polygons [iter].points;
    }

    /**
     * Returns the array of vertices for the polygon number <code>index</code>.
     *
     * @param index the index of the polygon
     * @return the polygon's vertices
     * @throws ArrayIndexOutOfBoundsException if the <code>index</code> argument is too large or negative
     */
    public Point3d [] getPolygon( int index )
    {
        return polygons [index].points;
    }

    /**
     * Returns the Polygon object for the polygon with <code>index</code>.
     *
     * @param index the index of the polygon
     * @return the polygon object
     * @throws ArrayIndexOutOfBoundsException if the <code>index</code> argument is too large or negative
     */
    public Polygon getPolygonObject( int index )
    {
        return polygons [index];
    }

    /**
     * Copies a vertex array of the polygon specified by <code>iter</code>.
     *
     * @param polygon an array of appropriate length to receive the polygon's vertices
     */
    public void getPolygon( Point3d [] polygon )
    {
        getPolygon( iter, polygon );
    }

    /**
     * Copies a vertex array of the polygon specified with <code>index</code>.
     *
     * @param index the index of the polygon
     * @param polygon an array of appropriate length to receive the polygon's vertices
     */
    public void getPolygon( int index, Point3d [] polygon )
    {
        // Indices at or above nPolygons leave the target untouched. The target must hold at least
        // as many points as the polygon.
        if ( index < this.nPolygons )
        {
            Point3d [] polygonPoints = polygons [index].points;
            System.arraycopy( polygonPoints, 0, polygon, 0, polygonPoints.length );
        }
    }

    /**
     * Points are transformed in place, and the cached box is transformed rather than rebuilt.
     */
    public void transform( Transform3D transform )
    {
        if ( box != null )
            this.box.transform( transform );
        for ( int i = 0; i < nPolygons; i++ )
            polygons [i].transform( transform );
        polygonOctree = null;
        polygonBintree = null;
    }

    /**
     * This method calculates the bounding box for the PolygonBrep.
     */
    private void calculateBB( )
    {
        // Starts from an inverted box (lower +MAX, upper -MAX) so that the first point sets both
        // corners. With no polygons it stays inverted.
        if ( box == null )
            box = new javax.media.j3d.BoundingBox( MAX_POINT, MIN_POINT );
        for ( int i = 0; i < nPolygons; i++ )
            combineBB( polygons [i].points );
    }

    /**
     * Sets the bounding box of this object to the union with given coordinates. Box must have allocated space for the
     * coordinates.
     *
     * @param polygonPoints Point3d[]
     */
    private void combineBB( Point3d [] polygonPoints )
    {
        for ( int i = 0; i < polygonPoints.length; i++ )
            box.combine( polygonPoints [i] );
    }

    /**
     * Gets the bounding box of this object.
     *
     * @return Boundingbox
     */
    public javax.media.j3d.BoundingBox getBoundingBox( )
    {
        if ( box == null )
            calculateBB( );
        return box;
    }

    /**
     * Gets the bounding box of this object.
     *
     * @param lower
     * @param upper
     */
    public void getBoundingBox( Point3d lower, Point3d upper )
    {
        getBoundingBox( ).getLower( lower );
        getBoundingBox( ).getUpper( upper );
    }

    /**
     * A class that encapsulates a Polygon of this PolygonBrep. NOTE: this is not a valid polygon. point to point it
     * builds a valid polygon, but points in a series do not have a defined sense of direction, which a polygon class
     * must have. Is only a convenience class.
     */
    public static final class Polygon implements OctreeNode, BintreeNode // Nested
                                                                         // final
                                                                         // helper
                                                                         // class
    {
        private final Point3d [] points;
        private Vector3d normalVector = null;
        private Point3d minPoint = null;
        private Point3d maxPoint = null;

        private Polygon( Point3d [] polygonPoints, Vector3d normal, Point3d min, Point3d max
        )
        {
            points = polygonPoints;
            normalVector = normal;
            // The bounds are copied. Null means they are computed on first request.
            minPoint = (min != null) ? new Point3d( min ) : null;
            maxPoint = (max != null) ? new Point3d( max ) : null;

        }

        public Point3d [] getPoints( )
        {
            return points;
        }

        public void getBox( Point3d min, Point3d max )
        {
            if ( this.minPoint == null )
                initBox( );
            min.set( minPoint );
            max.set( maxPoint );
        }

        @Override
        public Point3d getMin( )
        {
            if ( this.minPoint == null )
                initBox( );
            return minPoint;
        }

        @Override
        public Point3d getMax( )
        {
            if ( this.maxPoint == null )
                initBox( );
            return maxPoint;
        }

        /**
         * Both corners start at points[0], so no point can be below min and above max at once, and
         * else-if suffices.
         */
        private void initBox( )
        {
            minPoint = new Point3d( points [0] );
            maxPoint = new Point3d( points [0] );
            for ( int i = 1; i < points.length; i++ )
            {
                Point3d p = points [i];
                if ( p.x < minPoint.x )
                    minPoint.x = p.x;
                else if ( p.x > maxPoint.x )
                    maxPoint.x = p.x;
                if ( p.y < minPoint.y )
                    minPoint.y = p.y;
                else if ( p.y > maxPoint.y )
                    maxPoint.y = p.y;
                if ( p.z < minPoint.z )
                    minPoint.z = p.z;
                else if ( p.z > maxPoint.z )
                    maxPoint.z = p.z;
            }
        }

        private void transform( Transform3D transform )
        {
            for ( int i = 0; i < points.length; i++ )
                transform.transform( points [i] );
            // The normal goes through the Vector3d overload, which ignores translation.
            if ( normalVector != null )
                transform.transform( normalVector );
            if ( minPoint != null || maxPoint != null )
                initBox( );
        }

        /**
         * Computed once from the first three vertices and then cached. The method is synchronized
         * so that concurrent first calls compute it only once.
         */
        public synchronized Vector3d getNormal( )
        {
            if ( normalVector == null )
            {
                normalVector = new Vector3d( 0, 0, 1 );
                GeomUtils.triangleCrossProduct( points [0], points [1], points [2], normalVector );
                GeomUtils.safeNormalize( normalVector );
            }
            return normalVector;
        }
    }

}
