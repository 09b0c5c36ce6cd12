package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.PlaneArea;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Roof element whose area and thickness are derived through fallback chains over its geometry,
 * material and decomposition.
 */
public class SRoof
    extends SElement
{
    /** Approximate tolerance for a face to be rooftop. */
    private static final double VERTICAL_ROOFTOP_TOLERANCE = Math.sin( Math.PI / 180 );

    /**
     * Allowed deviation of a parallel plane's distance from the thickness, as a fraction of it;
     * e.g. thickness 200 accepts distances strictly between 150 and 250.
     */
    private static final double OPPOSING_FACE_REL_DIST_TOLERANCE = 0.25;
    /**
     * About 0.00015: a normal dot product this close to 1 or -1 means the directions lie within
     * one degree of each other.
     */
    private static final double OPPOSING_NORMAL_TOLERANCE = 1.0 - Math.cos( Math.PI / 180 );
    private static final double LARGE_NUM = 4.2535293329816107E37;

    static final long serialVersionUID = -7375873081634042200L;

    /** Area calculator. */
    private static final IDoubleCalculator AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            return ( ( SRoof )component ).areaGetValue();
        }
    };

    /** Perimeter calculator. */
    private static final IDoubleCalculator PERIMETER_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            return QtoUtils.getPerimeter( ( SRoof )component );
        }
    };

    /** Thickness calculator. */
    private static final IDoubleCalculator THICKNESS_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            return ( ( SRoof )component ).thicknessGetValue();
        }
    };

    /** Gross area calculator. */
    private static final IDoubleCalculator GROSS_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            return QtoUtils.getArea( ( SRoof )component );
        }
    };

    public DoubleProperty area = new DoubleProperty( this );
    public DoubleProperty grossArea = new DoubleProperty( this );
    public DoubleProperty angle = new DoubleProperty( this );
    public DoubleProperty perimeter = new DoubleProperty( this );
    public DoubleProperty thickness = new DoubleProperty( this );

    /** Default constructor. */
    public SRoof()
    {
        initQuantityTypes();
    }

    /**
     * Calculates the area of the Roof.
     * <p>
     * If the Roof is subdivided to components, returns the sum of the slab and roof component
     * areas.
     * <br>
     * If the top and bottom elevation difference differs noticeably from the Roof thickness,
     * returns the area found from parallel planes or from top facing triangles when that is
     * larger than the bottom area, otherwise volume / thickness.
     * <br>
     * Otherwise returns the bottom area without holes.
     * 
     * @return The area of the Roof.
     */
    private double areaGetValue()
    {
        // If decomposes contains components, The value is the sum of the components.
        SortedSet decomposes = getRelated( SDecomposes.class );
        // Decomposed roof: only SSlab and SRoof part areas are summed and other part types are
        // ignored; nested roofs resolve through their own area calculator.
        if ( !decomposes.isEmpty() )
        {
            double area = 0.0;

            for ( Iterator iter = decomposes.iterator(); iter.hasNext(); )
            {
                SEntity component = ( SEntity )iter.next();

                if ( component instanceof SSlab )
                {
                    area += ( ( SSlab )component ).area.getDoubleValue();
                }
                else if ( component instanceof SRoof )
                {
                    area += ( ( SRoof )component ).area.getDoubleValue();
                }
            }

            return area;
        }

        double thick = thickness.getDoubleValue();
        double eleThick = topElevation.getDoubleValue() - bottomElevation.getDoubleValue();

        // Check if other methods give a larger result (or if thickness is too far off)
        if ( Math.abs( eleThick - thick ) > 1.0 )
        {
            double vol = volume.getDoubleValue();
            double bottomArea = QtoUtils.getBottomArea( this );
            // Geometry areas are taken as square millimetres and converted to the internal area
            // unit.
            double area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(
                calcAreaFromParallelPlanes() );
            // Candidates are tried in order: parallel planes, top-facing triangles, then volume
            // over thickness; the first two are used only when they exceed the bottom area.
            if ( area > bottomArea )
            {
                return area;
            }

            area = AreaUnitType.SQUARE_MILLIMETER.getInternalValue( calculateTopFacingArea() );
            if ( area > bottomArea )
            {
                return area;
            }

            // With zero volume or zero thickness this step is skipped and the bottom area without
            // holes is returned.
            if ( vol > 0.0 && thick > 0.0 )
            {
                // Thickness is scaled by 0.001 before dividing; e.g. volume 2.0 with thickness 200
                // gives 2.0 / 0.2 = 10.
                return vol / ( 0.001 * thick );
            }
        }

        // The roof is some kind of a shell like structure: calculate the bottom surface area minus
        // holes as that is the only known value.
        return QtoUtils.getBottomAreaWithoutHoles( this );
    }

    /**
     * Calculates the area for sloped roofs without gaps if top and bottom sides can be detected as
     * separate planes. The method detect top and bottom as supposed to be roof top and roof bottom
     * planes by finding parallel planes.
     * 
     * @return Area for sloped roofs without gaps.
     */
    private double calcAreaFromParallelPlanes()
    {
        double area = 0.0;
        // Entries are zeroed in place as they are counted, so a matched pair contributes at most
        // once.
        PlaneArea[] planeAreas = PlaneArea.getPlaneAreas( this, false );
        for ( int i = 0; i < planeAreas.length; i++ )
        {
            Point p = planeAreas[ i ].getPoint();
            Vector3d n = planeAreas[ i ].getNormal();

            // Find parallel planes to each normal direction. Find only one parallel plane which
            // distance is equal to thickness.
            PlaneArea parallelArea = findParallelArea( planeAreas, i, p, n );
            if ( parallelArea != null )
            {
                // Tilted roof case: Add top surface area and discard bottom plane.
                // Surface area should be larger except for sloping roof bottoms, which are
                // excluded by pointIsAbovePlane clause immediately below.
                boolean aboveParallelPlane = GeomUtils.pointIsAbovePlane(
                    p, parallelArea.getPoint(), parallelArea.getNormal() );
                // Only the upper plane of a pair is counted; visiting the lower plane adds
                // nothing, and the pair is settled when the upper plane is reached.
                if ( Math.abs( n.z ) > VERTICAL_ROOFTOP_TOLERANCE && aboveParallelPlane )
                {
                    area += planeAreas[ i ].getArea();
                    planeAreas[ i ].setArea( 0 );
                    parallelArea.setArea( 0 );
                }
                
                // Vertical roof case: Add larger of the two matching vertical surface areas and 
                // discard the other.
                else if ( Math.abs( n.z ) <= VERTICAL_ROOFTOP_TOLERANCE )
                {
                    area += Math.max( planeAreas[ i ].getArea(), parallelArea.getArea() );
                    planeAreas[ i ].setArea( 0 );
                    parallelArea.setArea( 0 );
                }
            }
            else
            {
                // For a unit normal this falls below the tolerance only when the normal is within
                // one degree of straight up.
                double dot = 1.0 - n.z;

                // A plane facing almost straight up with no parallel counterpart: count its
                // area if no part of the roof lies above it.
                if ( dot < OPPOSING_NORMAL_TOLERANCE )
                {
                    ArrayList result = new ArrayList<>();
                    PolygonBrep pBrep = new PolygonBrep( this );

                    // search higher than reference point (p), with 1.0 added as a rough tolerance
                    // overcome potential numerical inaccuracies.
                    pBrep.getPolygonBintree().searchBox(
                        new Point3d( p.x - LARGE_NUM, p.y - LARGE_NUM, p.z + 1.0 ),
                        new Point3d( p.x + LARGE_NUM, p.y + LARGE_NUM, p.z + LARGE_NUM ), result );

                    // If nothing found, add area.
                    if ( result.isEmpty() == true )
                    {
                        area += planeAreas[ i ].getArea();
                        planeAreas[ i ].setArea( 0 );
                    }
                }
            }
        }

        return area;
    }

    /**
     * Calculates the total area of top facing triangles.
     * 
     * @return Calculated result.
     */
    private double calculateTopFacingArea()
    {
        double area = 0.0;

        // Scratch objects are reused for every triangle instead of being allocated inside the
        // loop.
        Point3d p1 = new Point3d();
        Point3d p2 = new Point3d();
        Point3d p3 = new Point3d();
        Vector3d edge1 = new Vector3d();
        Vector3d edge2 = new Vector3d();
        Vector3d normal = new Vector3d();

        TriangleIterator triangles =
            Java3dPlugin.getInstance().getSceneModel().getTriangleIterator( this );

        while ( triangles.hasNext() )
        {
            triangles.next( p1, p2, p3 );

            edge1.set( p2 );
            edge1.sub( p1 );
            edge2.set( p3 );
            edge2.sub( p1 );
            // The cross product's length is twice the triangle area; e.g. edges (2,0,0) and
            // (0,3,0) give normal (0,0,6) and area 3. The sign of z follows the iterator's vertex
            // winding.
            normal.cross( edge1, edge2 );

            double length = normal.length();
            if ( normal.z > VERTICAL_ROOFTOP_TOLERANCE * length )
            {
                area += length / 2.0;
            }
        }

        return area;
    }

    /**
     * Finds the first parallel plane with correct distance.
     * 
     * @param planeAreas Array of plane areas.
     * @param excludedIndex Index of excluded plane area.
     * @param refPlanePoint Point for reference plane.
     * @param refPlaneNormal Normal of reference plane.
     * @return Plane area that is parallel to reference plane, or null if not found.
     */
    private PlaneArea findParallelArea( final PlaneArea[] planeAreas, final int excludedIndex,
        final Point refPlanePoint, final Vector3d refPlaneNormal )
    {
        for ( int i = 0; i < planeAreas.length; i++ )
        {
            // Skips the reference plane itself, which would otherwise match at distance zero only
            // when thickness is zero.
            if ( i != excludedIndex )
            {
                PlaneArea planeArea = planeAreas[ i ];

                // Both antiparallel and parallel normals are accepted.
                boolean opposingNormals =
                    Math.abs( planeArea.getNormal().dot( refPlaneNormal ) + 1.0 ) <
                        OPPOSING_NORMAL_TOLERANCE
                        || Math.abs( planeArea.getNormal().dot( refPlaneNormal ) - 1.0 ) <
                            OPPOSING_NORMAL_TOLERANCE;
                double planeDistance = GeomUtils.pointPlaneDistance( planeArea.getPoint(),
                    refPlanePoint, refPlaneNormal );
                // With thickness 0 the strict comparison can never hold, so no parallel plane is
                // found.
                boolean planeDistWithinTolerance =
                    Math.abs( planeDistance - thickness.getDoubleValue() ) <
                        ( OPPOSING_FACE_REL_DIST_TOLERANCE * thickness.getDoubleValue() );

                if ( opposingNormals && planeDistWithinTolerance )
                {
                    return planeArea;
                }
            }
        }

        return null;
    }

    @Override
    public void setCalculators()
    {
        super.setCalculators();
        area.setDoubleCalculator( AREA_CALCULATOR );
        perimeter.setDoubleCalculator( PERIMETER_CALCULATOR );
        grossArea.setDoubleCalculator( GROSS_AREA_CALCULATOR );
        thickness.setDoubleCalculator( THICKNESS_CALCULATOR );
    }

    /**
     * Calculates the thickness.
     * 
     * @return the calculated value.
     */
    private double thicknessGetValue()
    {
        double thickness = 0.0;

        // First choice: straight distance between the first and last points of the extrusion
        // route; fewer than two points leaves it at 0.
        Extrusion ex = getGeometry( Extrusion.class );
        if ( ex != null )
        {
            Point[] route = ex.route.getOuterCurve();
            if ( route.length > 1 )
            {
                thickness = route[ 0 ].distance( route[ route.length - 1 ] );
            }
        }

        // If Extrusion is not valid, try if material has a thickness.
        if ( thickness == 0.0 )
        {
            // Zero means not found at each step, so every fallback runs only when the previous one
            // yields exactly 0.0.
            thickness = QtoUtils.getThicknessFromMaterial( this.material );
        }

        // If material has no thickness, calculate vertical thickness.
        if ( thickness == 0.0 )
        {
            thickness = QtoUtils.getVerticalThickness( this );
        }

        return thickness;
    }

    /** Initializes quantity types. */
    private void initQuantityTypes()
    {
        area.setQuantityType( 2 );
        perimeter.setQuantityType( 1 );
        thickness.setQuantityType( 1 );
    }

    /**
     * Method for deserializing the object.
     * 
     * @param ois the ObjectInputStream.
     * @throws ClassNotFoundException thrown if class is not found.
     * @throws IOException thrown in case of IO problems.
     */
    private void readObject( final ObjectInputStream ois )
        throws ClassNotFoundException, IOException
    {
        // readFields lets fields be read selectively; a field declared here but missing from the
        // stream reads as the given default, null.
        ObjectInputStream.GetField gf = ois.readFields();
        angle = ( DoubleProperty )gf.get( "angle", null );
        area = ( DoubleProperty )gf.get( "area", null );
        perimeter = ( DoubleProperty )gf.get( "perimeter", null );
        thickness = ( DoubleProperty )gf.get( "thickness", null );

        // The stream's class descriptor tells whether the stored data had volume or grossArea; the
        // inherited volume is only overwritten when present.
        ObjectStreamClass osc = gf.getObjectStreamClass();
        if ( osc.getField( "volume" ) != null )
        {
            volume = ( DoubleProperty )gf.get( "volume", null );
        }

        if ( osc.getField( "grossArea" ) != null )
        {
            grossArea = ( DoubleProperty )gf.get( "grossArea", null );
        }
        else
        {
            grossArea = new DoubleProperty( this );
        }

        // Reapplied because deserialization skips the constructor.
        initQuantityTypes();
    }
}
