package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;

/**
 * A basic layout-related requirement
 *
 */
public abstract class AbstractLayoutRequirement
                                               implements LayoutRequirement
{
    private static final long serialVersionUID = -1160497452537302821L;

    /**
     * The stored tolerance is used only by hashCode and equals; getHorizontalTolerance always
     * returns 0.
     */
    private double            horizontalTolerance = 20.0;

    /**
     * A height of 0 means the component's own height, from bottom to top elevation, is used; see
     * getRequirementHeight.
     */
    private double            height           = 1500.0;

    protected AbstractLayoutRequirement()
    {
        setHorizontalTolerance( 20.0 );
    }

    /**
     * Copy constructor.
     */
    protected AbstractLayoutRequirement( final AbstractLayoutRequirement req )
    {
        setHorizontalTolerance(req.horizontalTolerance);
        // The raw field is copied, so a 0 height stays in component-height mode instead of
        // becoming a fixed height.
        setRequirementHeight( req.height );
    }

    @Override
    public RequirementViolation check( IComponent component )
    {
        return check( component, getRequirementFootPrint( component ) );
    }

    /*
     * Temp variables to optimize point instantiation.
     */
    private static final ArrayList<Point[]> POLYGONS = new ArrayList<Point[]>();
    /**
     * Shared scratch points for all instances and threads. They are read and written only while
     * holding the lock on LOWER.
     */
    private static final Point UPPER = new Point();
    private static final Point LOWER = new Point();



    /**
     * Controls intersection check with requirement area, which is described as polygons.
     */
    public RequirementViolation check(IComponent component, Area requiredArea)
    {
        RequirementViolation result = null;

        if ( !requiredArea.isEmpty() )
        {
            IComponent[] components;
            double lower_z;
            double upper_z;

            synchronized( LOWER )
            {
                // get bounds of the search
                LayoutPlugin.getBounds( requiredArea, LOWER, UPPER );

                // Search band: bottom plus tolerance up to bottom plus height minus tolerance.
                // Example: bottom 0, height 1500, tolerance 50 gives 50 to 1450.
                LOWER.z = getGlobalBottomElevation( component );
                UPPER.z = LOWER.z + getRequirementHeight( component ) - getBottomTolerance();
                LOWER.z += getBottomTolerance();

                // don't do anything if the required height is 0 (no intersections allowed)
                if( !( UPPER.z > LOWER.z ) )
                {
                    // A height of twice the bottom tolerance or less leaves no band, and null is
                    // returned.
                    return result;
                }

                // search the components inside the requirement volume
                components = ModelSearchTreePlugin.getInstance().search( LOWER, UPPER, 0 );

                // The z values are copied out before the lock is released, because another thread
                // may overwrite the shared points afterwards.
                lower_z = LOWER.z;
                upper_z = UPPER.z;
            }

            ArrayList<ViolatingIntersectionComponent> violations = new ArrayList<ViolatingIntersectionComponent>();

            for ( IComponent candidate : components )
            {
                if ( candidate != component )
                {
                    if( !isViolatingComponent( component, candidate ) )
                    {
                        continue;
                    }

                    double top = QtoUtils.getTopElevation( (SEntity) candidate, false );
                    double bottom = QtoUtils.getBottomElevation( (SEntity) candidate, false );

                    // This is the vertical overlap. Components that only touch the band give 0 and
                    // still go on to the area test.
                    double intersection = Math.min( upper_z, top )
                                          - Math.max( lower_z, bottom );

                    if( intersection < 0 )
                    {
                        continue;
                    }

                    Area candidateArea = getIntersectionArea(component, candidate, requiredArea);

                    if ( !candidateArea.isEmpty() )
                    {
                        // The POLYGONS lock also covers DECOMPOSED and the POLYGONS reuse inside
                        // isReal3dIntersection.
                        synchronized ( POLYGONS )
                        {
                            LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();

                            boolean intersecting = false;
                            LayoutPlugin.areaToPolygons( candidateArea, POLYGONS, null );

                            LayoutPlugin.removePolygons( POLYGONS, 10 );

                            ViolatingIntersectionComponent violation = new ViolatingIntersectionComponent(
                                                                                                          candidate );

                            for ( Point[] points : POLYGONS )
                            {
                                Point[] bb2d = GeomUtils.minimumAreaBoundingBox2d( points );
                                Point[] segment = RotatingCalipers.getShorterBoundingBoxSegment( bb2d );

                                double length = GeomUtils2D.length( segment[0], segment[1] );

                                double overlap = length - getHorizontalTolerance();

                                // The overlap is rounded with the current length format, so an
                                // overlap that rounds to zero does not count.
                                overlap = format.getRoundedInternalValue( overlap );

                                // Once one polygon exceeds the tolerance, the bounding boxes of
                                // all later polygons of this candidate are added as well.
                                intersecting |= overlap > 0;

                                if ( intersecting )
                                {
                                    violation.addBoundingBox( bb2d );
                                }
                            }

                            // Make sure that the intersection is really 3D and not an artifact of
                            // the search. This is done now instead of before the intersecting area
                            // lookup because 3D intersections are expensive.
                            if ( intersecting
                                 && isReal3dIntersection( requiredArea, candidate, lower_z, upper_z ) )
                            {
                                violations.add( violation );
                            }
                            // isReal3dIntersection refills POLYGONS with the required area, so it
                            // is emptied for the next candidate.
                            POLYGONS.clear();
                        }
                    }
                }
            }

            String description = createViolationDescription( component );

            if ( !violations.isEmpty() )
            {
                result = createRequirementViolation( component, violations, description );
            }
        }

        return result;
    }


    /** Temporary variable, synchronized on POLYGONS */
    private static final HashSet<SEntity> DECOMPOSED = new HashSet<SEntity>();

    /**
     * Projects the required area to polygons in POLYGONS, extrudes them between
     * <code>zMin</code> and <code>zMax</code> and checks for a 3D intersection
     * with the candidate component or its decomposed parts.
     */
    protected boolean isReal3dIntersection( Area requiredArea, IComponent candidate, double zMin, double zMax )
    {
        // This overwrites POLYGONS. The caller must hold the POLYGONS lock and must not need its
        // earlier content.
        POLYGONS.clear();
        LayoutPlugin.areaToPolygons( requiredArea, POLYGONS, null );
        // The extrusion path is vertical, from zMin to zMax, so each footprint polygon becomes a
        // prism spanning the checked band.
        Point3d[] route = new Point3d[] { new Point( 0, 0, zMin ), new Point( 0, 0, zMax ) };

        SEntity cEntity = (SEntity) candidate;
        DECOMPOSED.clear();
        // An entity with its own geometry is tested directly. Otherwise all parts related through
        // SDecomposes, to any depth, are tested.
        if ( cEntity.getGeometry() != null ) {
            DECOMPOSED.add( cEntity );
        } else {
            cEntity.getRelated( SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE, DECOMPOSED );
        }

        for ( SEntity ent : DECOMPOSED )
        {
            PolygonBrep pbCandidate = new PolygonBrep( ent );
            for ( Point[] polygon : POLYGONS )
            {
                GeometryArray ga = GeometryFactory.getInstance().createExtrusion( polygon, null, route );
                PolygonBrep pb1 = new PolygonBrep( ga, null );
                PolygonBrep intersection = SolidOperation.intersection( pb1, pbCandidate );
                // The first non-empty solid intersection is enough to confirm the violation.
                if ( intersection.getNumberOfPolygons() > 0 )
                {
                    return true;
                }
            }
        }
        DECOMPOSED.clear();
        return false;
    }

    /**
     * Creates and returns a RequirementViolation corresponding to the given parameters.
     *
     * @param component The component which the violation is related to.
     * @param violations The components which the violation is caused by.
     * @param description A complete description of the reason why the component violates the requirement described by this class.
     * @return An instance of {@link RequirementViolation} or a subclass of it, that corresponds to the given parameters.
     */
    protected RequirementViolation createRequirementViolation(IComponent component, Collection violations, String description)
    {
        return new RequirementViolation( component, violations, description );
    }

    protected abstract String createViolationDescription( IComponent component);


    /**
     * Returns the area of the candidate that intersects with the required area.
     *
     * <p>If the candidate is a wall, the openings between the component's bottom elevation
     * (raised by the bottom tolerance) and the requirement height are subtracted from the
     * intersection area.
     */
    @Override
    public Area getIntersectionArea( IComponent component, IComponent candidate, Area reqArea)
    {
        Area result = null;

        if ( !reqArea.isEmpty() )
        {
            result = LayoutPlugin.getAreaCopy( candidate );

            result.intersect( reqArea );

            /*
             * Walls need special handling as their openings shouldn't count as collisions.
             */
            if ( candidate instanceof SWall && !result.isEmpty() )
            {
                double bottomElevation = getGlobalBottomElevation( component );

                // Unlike the search band in check, the top here is not reduced by the bottom
                // tolerance.
                double topElevation = bottomElevation + getRequirementHeight( component  );
                bottomElevation += getBottomTolerance();

                Area openingsArea = AccessibilityPlugin.getOpeningsArea( candidate, bottomElevation,
                                                                         topElevation,
                                                                         getBottomTolerance() * 2,
                                                                         false );
                result.subtract( openingsArea );
            }
        }
        else
        {
            result = new Area();
        }

        return result;
    }

    public void setHorizontalTolerance( double tolerance )
    {
        this.horizontalTolerance = tolerance;
    }

    @Override
    public double getHorizontalTolerance()
    {
        // The horizontal tolerance is not applied
        return 0.0;
    }

    @Override
    public double getGlobalBottomElevation( IComponent component )
    {
        return QtoUtils.getBottomElevation( (SEntity )component, false);
    }

    @Override
    public double getRequirementHeight( IComponent component )
    {
        // A height of 0 is the marker for using the component's own vertical extent.
        if ( this.height == 0.0 )
        {
            double top = QtoUtils.getTopElevation( (SEntity )component, false);
            double bottom = QtoUtils.getBottomElevation( (SEntity )component, false);

            return top - bottom;
        }
        return this.height;
    }

    public void setRequirementHeight( double height )
    {
        this.height = height;
    }


    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        long temp;
        // Hashing uses the stored tolerance field, not the getter, and doubleToLongBits, matching
        // equals.
        temp = Double.doubleToLongBits( height );
        result = PRIME * result + (int) ( temp ^ ( temp >>> 32 ) );
        temp = Double.doubleToLongBits( horizontalTolerance );
        result = PRIME * result + (int) ( temp ^ ( temp >>> 32 ) );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        final AbstractLayoutRequirement other = (AbstractLayoutRequirement) obj;
        if ( Double.doubleToLongBits( height ) != Double.doubleToLongBits( other.height ) )
            return false;
        if ( Double.doubleToLongBits( horizontalTolerance ) != Double.doubleToLongBits( other.horizontalTolerance ) )
            return false;
        return true;
    }
}
