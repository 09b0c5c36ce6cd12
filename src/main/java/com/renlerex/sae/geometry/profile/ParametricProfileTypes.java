/*
 * Defines a fixed set of parametric cross-section types. Each type pairs an ordered list of
 * parameter keys and their localized display names with a discretizer that turns a profile's
 * parameter values into a closed outline of points. The static block builds every constant once,
 * and each construction takes the next ordinal from a shared counter. The ordinal is the only
 * serialized state, and it drives equality, hashing, ordering and readResolve, so ALL_TYPES must
 * list the constants in construction order. Geometry requests pass from the package-private
 * accessors to the type's discretizer, which builds points in the z = 0 plane around the origin.
 */
package com.renlerex.sae.geometry.profile;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Types of predefined parametric profiles in ParametricProfile.
 */
public class ParametricProfileTypes implements Serializable, Comparable {

    private static final long serialVersionUID = 6162346400287975628L;
    /**
     * Shared construction counter. It starts at 0, and each constructor call takes its current
     * value as the new instance's ordinal before incrementing it. The first constant built in the
     * static block therefore gets 0, the second 1, and so on.
     */
    private static int currentIndex = 0;

    /**
     * All descriptive fields are transient, so a serialized instance carries only its ordinal. A
     * deserialized copy has these fields null until readResolve swaps it for the matching
     * constant.
     */
    private final transient String typeKey;
    private final transient String localizedType;
    private final transient Discretizer discretizer;
    private final transient String[] parameterNameKeys;
    private final transient String[] localizedParameterNames;

    /**
     * The field initializer runs before the constructor body. Construction order alone fixes the
     * ordinal, whatever the key or parameter list.
     */
    private int ordinal = currentIndex++;

    /**
     * Resolves the display name and every parameter display name once, from Profile.getResources()
     * as it stands when the class initializes. Later reads of the localized getters return these
     * stored strings.
     */
    private ParametricProfileTypes( final String key, final String[] parameterNameKeys, final Discretizer discretizer )
    {
        this.typeKey = key;
        // The type's display name is looked up under the key plus ".NAME", for example
        // "C_PROFILE.NAME".
        this.localizedType = getString( key + ".NAME" );
        this.parameterNameKeys = parameterNameKeys;
        this.localizedParameterNames = new String[parameterNameKeys.length];
        // Parameter display names are looked up under the type key, a dot and the parameter key,
        // for example "C_PROFILE.Depth". They are stored at the same index as their key.
        for( int i = 0; i < parameterNameKeys.length; i++ )
            localizedParameterNames[ i ] = getString( key + "." + parameterNameKeys[ i ] );
        this.discretizer = discretizer;
    }

    /**
     * Returns the resource string for the key. When the bundle has no entry, it logs the key to
     * standard error and returns the key itself, so a missing translation shows up as the raw key
     * instead of failing class initialization.
     */
    private static String getString( final String key ) {
        final ResourceBundle res = Profile.getResources();
        try {
            return res.getString( key );
        }
        catch( final MissingResourceException e ) {
            System.err.println( "ParametricProfileTypes can't find resource string for key: " + key );
        }
        // Reached only after a MissingResourceException, because a successful lookup returns
        // inside the try block.
        return key;
    }

    /** C-shaped profile */
    public static final ParametricProfileTypes C_PROFILE;
    /** I-shaped profile */
    public static final ParametricProfileTypes I_PROFILE;
    /** Asymmetric I-shaped profile */
    public static final ParametricProfileTypes ASYMMETRIC_I_PROFILE;
    /** Z-shaped profile */
    public static final ParametricProfileTypes Z_PROFILE;
    /** T-shaped profile */
    public static final ParametricProfileTypes T_PROFILE;
    /** L-shaped profile */
    public static final ParametricProfileTypes L_PROFILE;
    /** U-shaped profile */
    public static final ParametricProfileTypes U_PROFILE;
    /** Rectangle profile */
    public static final ParametricProfileTypes RECTANGLE_PROFILE;
    /** Hollow Rectangle profile */
    public static final ParametricProfileTypes RECTANGLE_HOLLOW_PROFILE;
    /** Trapezium profile */
    public static final ParametricProfileTypes TRAPEZIUM_PROFILE;
    /** Circle profile */
    public static final ParametricProfileTypes CIRCLE_PROFILE;
    /** Hollow Circle profile */
    public static final ParametricProfileTypes CIRCLE_HOLLOW_PROFILE;
    /** Ellipse profile */
    public static final ParametricProfileTypes ELLIPSE_PROFILE;
    /** Rounded rectangle profile */
    public static final ParametricProfileTypes ROUNDED_RECTANGLE_PROFILE;
    /** Crane Rail F profile */
    public static final ParametricProfileTypes CRANE_RAIL_F_PROFILE;
    /** Crane Rail A profile */
    public static final ParametricProfileTypes CRANE_RAIL_A_PROFILE;
    /** Asymmetric T-shaped profile */
    public static final ParametricProfileTypes NON_UNIFORM_T_PROFILE;
    /** Non-Uniform L-shaped profile */
    public static final ParametricProfileTypes NON_UNIFORM_L_PROFILE;
    
    /** Profile types, each at the index of its ordinal. */
    public static final ParametricProfileTypes[] ALL_TYPES;

    static {
        // Each constant is built in this order, which fixes its ordinal from 0 for C_PROFILE up to
        // 17 for NON_UNIFORM_L_PROFILE. A new type must be constructed here and appended to
        // ALL_TYPES at the same position. Reordering changes the ordinals that serialized data and
        // equality depend on.
        C_PROFILE = new ParametricProfileTypes(
                "C_PROFILE",
                new String[] {
                    "Depth", "Width", "WallThickness",
                    "Girth", "InternalFilletRadius",
                    "CentreOfGravityInX"
                },
                new CProfileDiscretizer() );

        // The order of a type's parameter keys is the contract for the position of each value in a
        // profile's parameter value array, because Discretizer.getValue indexes that array by the
        // key's position.
        I_PROFILE = new ParametricProfileTypes(
                "I_PROFILE",
                new String[] {
                    "OverallWidth", "OverallDepth", "WebThickness",
                    "FlangeThickness", "FilletRadius"
                },
                new IProfileDiscretizer() );

        ASYMMETRIC_I_PROFILE = new ParametricProfileTypes(
                "ASYMMETRIC_I_PROFILE",
                new String[]{
                    "OverallWidth", "OverallDepth", "WebThickness",
                    "FlangeThickness", "FilletRadius",
                    "TopFlangeWidth", "TopFlangeThickness",
                    "TopFlangeFilletRadius", "CentreOfGravityInY"
                },
                new AsymmetricIProfileDiscretizer() );

        Z_PROFILE = new ParametricProfileTypes(
                "Z_PROFILE",
                new String[] {
                    "Depth", "FlangeWidth", "WebThickness",
                    "FlangeThickness", "FilletRadius", "EdgeRadius"
                },
                new ZProfileDiscretizer() );

        T_PROFILE = new ParametricProfileTypes(
                "T_PROFILE",
                new String[] {
                    "Depth", "FlangeWidth", "WebThickness",
                    "FlangeThickness", "FilletRadius",
                    "FlangeEdgeRadius", "WebEdgeRadius",
                    "WebSlope", "CentreOfGravityInY"
                },
                new TProfileDiscretizer() );

        L_PROFILE = new ParametricProfileTypes(
                "L_PROFILE",
                new String[] {
                	"Depth", "Width", "Thickness",
                    "FilletRadius", "EdgeRadius", "LegSlope",
                    "CentreOfGravityInX", "CentreOfGravityInY"
                },
                new LProfileDiscretizer() );

        U_PROFILE = new ParametricProfileTypes(
                "U_PROFILE",
                new String[] {
                	"Depth", "FlangeWidth", "WebThickness",
                    "FlangeThickness", "FilletRadius", "EdgeRadius",
                    "FlangeSlope", "CentreOfGravityInX"
                },
                new UProfileDiscretizer() );

        RECTANGLE_PROFILE = new ParametricProfileTypes(
                "RECTANGLE_PROFILE",
                new String[] {
                    "XDim", "YDim"
                },
                new RectangleProfileDiscretizer() );

        RECTANGLE_HOLLOW_PROFILE = new ParametricProfileTypes(
                "RECTANGLE_HOLLOW_PROFILE",
                new String[] {
                    "XDim", "YDim", "WallThickness",
                    "InnerFilletRadius", "OuterFilletRadius"
                },
                new RectangleHollowProfileDiscretizer() );
        
        TRAPEZIUM_PROFILE = new ParametricProfileTypes(
                "TRAPEZIUM_PROFILE",
                new String[] {
                    "BottomXDim", "TopXDim", "YDim",
                    "TopXOffset"
                },
                new TrapeziumProfileDiscretizer() );
        
        CIRCLE_PROFILE = new ParametricProfileTypes(
                "CIRCLE_PROFILE",
                new String[] {
                    "Radius"
                },
                new CircleProfileDiscretizer() );
        
        CIRCLE_HOLLOW_PROFILE = new ParametricProfileTypes(
                "CIRCLE_HOLLOW_PROFILE",
                new String[] {
                    "Radius", "WallThickness"
                },
                new CircleHollowProfileDiscretizer() );
        
        ELLIPSE_PROFILE = new ParametricProfileTypes(
                "ELLIPSE_PROFILE",
                new String[] {
                    "SemiAxis1", "SemiAxis2"
                },
                new EllipseProfileDiscretizer() );
        
        ROUNDED_RECTANGLE_PROFILE = new ParametricProfileTypes(
                "ROUNDED_RECTANGLE_PROFILE",
                new String[] {
                    "XDim", "YDim", "RoundingRadius"
                },
                new RoundedRectangleProfileDiscretizer() );
        
        CRANE_RAIL_F_PROFILE = new ParametricProfileTypes(
                "CRANE_RAIL_F_PROFILE",
                new String[] {
                	"OverallHeight", "HeadWidth", "Radius",
                	"HeadDepth2", "HeadDepth3", "WebThickness",
                	"BaseDepth1", "BaseDepth2", "CentreOfGravityInY"
                },
                new CraneRailFProfileDiscretizer() );
        
        CRANE_RAIL_A_PROFILE = new ParametricProfileTypes(
                "CRANE_RAIL_A_PROFILE",
                new String[] {
                	"OverallHeight", "BaseWidth2", "Radius",
                	"HeadWidth", "HeadDepth2", "HeadDepth3",
                	"WebThickness", "BaseWidth4", "BaseDepth1",
                	"BaseDepth2", "BaseDepth3", "CentreOfGravityInY",
                },
                new CraneRailAProfileDiscretizer() );
        
        NON_UNIFORM_T_PROFILE = new ParametricProfileTypes(
                "NON_UNIFORM_T_PROFILE",
                new String[] {
                	"Depth", "FlangeWidth",
                	"WebThickness",
                    "LeftFlangeThickness", "RightFlangeThickness", "FilletRadius",
                    "FlangeEdgeRadius", "WebEdgeRadius",
                    "WebSlope", "WebOffset", "CentreOfGravityInY"
                },
                new NonUniformTProfileDiscretizer() );

        NON_UNIFORM_L_PROFILE = new ParametricProfileTypes(
                "NON_UNIFORM_L_PROFILE",
                new String[] {
                	"Depth", "Width", "Thickness",
                    "FlangeThickness", "FilletRadius", "EdgeRadius",
                    "LegSlope", "CentreOfGravityInX", "CentreOfGravityInY",
                },
                new NonUniformLProfileDiscretizer() );

        // Listed in the same order as the constructions above, so ALL_TYPES[i].ordinal == i.
        // readResolve relies on this to map a stored ordinal back to its constant.
        ALL_TYPES = new ParametricProfileTypes[]{
                C_PROFILE, I_PROFILE, ASYMMETRIC_I_PROFILE,
                Z_PROFILE, T_PROFILE, L_PROFILE, U_PROFILE,
                RECTANGLE_PROFILE, RECTANGLE_HOLLOW_PROFILE,
                TRAPEZIUM_PROFILE, CIRCLE_PROFILE, CIRCLE_HOLLOW_PROFILE,
                ELLIPSE_PROFILE, ROUNDED_RECTANGLE_PROFILE,
                CRANE_RAIL_F_PROFILE, CRANE_RAIL_A_PROFILE,
                NON_UNIFORM_T_PROFILE, NON_UNIFORM_L_PROFILE
        };
        // Checks the ordinal-to-index rule for each entry. A mismatch is only reported on standard
        // error and class initialization carries on.
        for( int i = 0; i < ALL_TYPES.length; i++ ) {
            if( ALL_TYPES[i].ordinal != i )
                System.err.println( "ParametricProfileTypes: Wrong ordinal in ALL_TYPES" );
        }
    }

    /**
     * Replaces any deserialized instance with the constant at the same index in ALL_TYPES. This
     * keeps one instance per type, so identity comparison holds, and restores the transient name
     * and discretizer fields. A stored ordinal of ALL_TYPES.length or more falls back to
     * C_PROFILE.
     */
    private Object readResolve() throws ObjectStreamException {
        return ordinal < ALL_TYPES.length ? ALL_TYPES[ordinal] : C_PROFILE;
    }

    /**
     * These four package-private methods forward unchanged to the type's discretizer. The result
     * depends on the parameter values the given profile holds, looked up by name.
     */
    double getWidth( final ParametricProfile parametricProfile ) {
        return discretizer.getWidth( parametricProfile );
    }

    double getHeight( final ParametricProfile parametricProfile ) {
        return discretizer.getHeight( parametricProfile );
    }

    Point[][] getInnerCurves( final ParametricProfile parametricProfile ) {
        return discretizer.getInnerCurves( parametricProfile );
    }

    Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
        return discretizer.getOuterCurve( parametricProfile );
    }

    /**
     * Number of parameters.
     */
    public int getParameterCount() {
        // Counts the parameter keys passed at construction. For example, C_PROFILE has 6 and
        // CIRCLE_PROFILE has 1.
        return parameterNameKeys.length;
    }

    /**
     * Names of parameters.
     */
    public String[] getParameterNameKeys() {
        // Returns the stored key array itself. Its order is the order the discretizers expect for
        // a profile's parameter values.
        return parameterNameKeys;
    }

    /**
     * Localized Names of parameters.
     */
    public String[] getLocalizedParameterNames() {
        // Same length and order as getParameterNameKeys. Entries whose resource was missing hold
        // the lookup key, for example "C_PROFILE.Depth".
        return localizedParameterNames;
    }

    /**
     * The type key.
     */
    public String getKey() {
        return typeKey;
    }

    /**
     * The type, for human reading.
     */
    public String  getLocalizedType() {
        return localizedType;
    }

    /**
     * Human readable string representation.
     */
    @Override
    public String  toString() {
        // Shows the localized type name, so UI lists of these constants display that name.
        return  getLocalizedType();
    }

    @Override
    public int hashCode() {
        // Depends only on the ordinal, in line with equals. For example, an ordinal of 3 gives 31
        // * 1 + 3 = 34.
        final int prime = 31;
        int result = 1;
        result = prime * result + ordinal;
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Requires the exact runtime class. Two instances are then equal whenever their ordinals
        // match, even if they are distinct objects.
        if( getClass() != obj.getClass() )
            return false;
        final ParametricProfileTypes other = (ParametricProfileTypes) obj;
        if( ordinal != other.ordinal )
            return false;
        return true;
    }

    @Override
    public int compareTo( final Object obj ) {
        // Orders types by ordinal, which is their construction order. For example, C_PROFILE (0)
        // sorts before I_PROFILE (1).
        if( obj instanceof ParametricProfileTypes ) {
            final ParametricProfileTypes other = (ParametricProfileTypes) obj;
            return( ordinal < other.ordinal ? -1 : ordinal == other.ordinal ? 0 : 1 );
        }
        // Any argument that is not a ParametricProfileTypes, null included, compares as greater
        // than this instance.
        return -1;
    }

    // discretizers
    private static abstract class Discretizer {

        protected static final int ROUNDING = 5;
        /**
         * One shared empty array, returned by profiles without holes.
         */
        protected static final Point[][] NO_HOLES = new Point[0][];

        /**
         * Searches the profile's own type keys, not this discretizer's type, for the name,
         * ignoring case, and returns the value at the matching index. It returns null when no key
         * matches, or when the stored value at that index is null.
         */
        protected Number getValue( final String parameterName, final ParametricProfile profile )
        {
            final String[] names = profile.getParametricProfileType().getParameterNameKeys();
            for( int i = 0; i < names.length; i++ ) {
                if( parameterName.equalsIgnoreCase( names[i] ) ) {
                    // Assumes the profile's value array is at least as long as the key array and
                    // is in the same order.
                    return profile.getParameterValues()[i];
                }
            }
            return null;
        }

        protected abstract double getHeight( ParametricProfile parametricProfile );
        protected abstract double getWidth( ParametricProfile parametricProfile );

        /**
         * Reads a missing or null value as 0.0. Shapes that need a different fallback, such as an
         * L width that defaults to the depth, call getValue and test for null themselves.
         */
        protected double getDoubleValue( final String parameterName, final ParametricProfile profile )
        {
            final Number value = getValue( parameterName, profile );
            return value != null ? value.doubleValue() : 0.0;
        }

        protected abstract Point[] getOuterCurve( ParametricProfile parametricProfile );

        /**
         * Default for solid sections: no inner curves. The hollow rectangle and hollow circle
         * discretizers override it.
         */
        public Point[][] getInnerCurves( final ParametricProfile parametricProfile ) {
            return NO_HOLES;
        }

    }

    /**
     * Builds a C outline with lips of length Girth on the open right side. The walk runs: bottom
     * edge, up the right lip, in by the wall thickness, along the inner bottom, up the inner back,
     * along the inner top, down the upper lip, and back across the top.
     */
    private static class CProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double w = getDoubleValue( "Width", parametricProfile );
            final double h = getDoubleValue( "Depth", parametricProfile );
            final double t = getDoubleValue( "WallThickness", parametricProfile );
            final double g = getDoubleValue( "Girth", parametricProfile );

            // The box is centred on half the width, and CentreOfGravityInX moves the whole outline
            // further left. For example, Width 100 and CentreOfGravityInX 20 give dx = 70, so x
            // runs from -70 to 30.
            double dx = 0.5 * w;
            final Number centreOfGravityInX = getValue( "CentreOfGravityInX", parametricProfile );
            if( centreOfGravityInX != null )
                dx += centreOfGravityInX.doubleValue();
            final double dy = 0.5 * h;

            // With Width 100, Depth 200, WallThickness 10 and Girth 20 (no CentreOfGravityInX),
            // the lip corners are at (50, -80) and (40, -80), and the inner back runs at x = -40.
            return new Point[]{
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, g - dy, 0.0 ),
                new Point( w - t - dx, g - dy, 0.0 ),
                new Point( w - t - dx, t - dy, 0.0 ),
                new Point( t - dx, t - dy, 0.0 ),
                new Point( t - dx, h - t - dy, 0.0 ),
                new Point( w - t - dx, h - t - dy, 0.0 ),
                new Point( w - t - dx, h - g - dy, 0.0 ),
                new Point( w - dx, h - g - dy, 0.0 ),
                new Point( w - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 )
            };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Width", parametricProfile );
        }
    }

    private static class IProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double w = getDoubleValue( "OverallWidth", parametricProfile );
            final double h = getDoubleValue( "OverallDepth", parametricProfile );
            final double ft = getDoubleValue( "FlangeThickness", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );

            // dx and dy centre the bounding box on the origin. The web edges use ±hwt directly
            // because the web is already centred on x = 0. For example, OverallWidth 200,
            // OverallDepth 300, FlangeThickness 15 and WebThickness 10 put the flange corners at x
            // = ±100 and the web edges at x = ±5, from y = -135 to 135.
            final double dx = 0.5 * w;
            final double dy = 0.5 * h;
            final double hwt = 0.5 * wt;

            Point[] curve = new Point[]
            {
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx,  ft - dy, 0.0 ),

                new Point( hwt, ft - dy, 0.0 ),
                new Point( hwt, h - ft - dy, 0.0 ),

                new Point( w- dx, h - ft - dy, 0.0 ),
                new Point( w - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - ft - dy, 0.0 ),

                new Point( -hwt, h - ft - dy, 0.0 ),
                new Point( -hwt, ft - dy, 0.0 ),
                new Point( 0.0 - dx, ft - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
            };

            return curve;
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallWidth", parametricProfile );
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallDepth", parametricProfile );
        }
    }

    private static class AsymmetricIProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double width = getDoubleValue( "OverallWidth", parametricProfile );
            final double depth = getDoubleValue( "OverallDepth", parametricProfile );
            final double flangeTickness = getDoubleValue( "FlangeThickness", parametricProfile );
            final double webThickness = getDoubleValue( "WebThickness", parametricProfile );
            final Number topFlangeWidthValue = getValue( "TopFlangeWidth", parametricProfile );
            final double topFlangeWidth = topFlangeWidthValue != null ? topFlangeWidthValue.doubleValue() : width;
            final Number topFlangeThicknessValue = getValue( "TopFlangeThickness", parametricProfile );
            final double topFlangeThickness = topFlangeThicknessValue != null ? topFlangeThicknessValue.doubleValue() : flangeTickness;

            final double dx = 0.5 * width;
            // The top flange is centred separately, so it spans -topDx to topDx regardless of the
            // bottom flange width.
            final double topDx = 0.5 * topFlangeWidth;
            // CentreOfGravityInY adds to the downward shift. For example, OverallDepth 300 and
            // CentreOfGravityInY 20 give dy = 170, so y runs from -170 to 130.
            double dy = 0.5 * depth;
            final Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();
            final double halfWebThickness = 0.5 * webThickness;

            Point[] curve = new Point[]
            {
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( width - dx, 0.0 - dy, 0.0 ),
                new Point( width - dx,  flangeTickness - dy, 0.0 ),

                new Point( halfWebThickness, flangeTickness - dy, 0.0 ),
                new Point( halfWebThickness, depth - topFlangeThickness - dy, 0.0 ),

                new Point( topFlangeWidth - topDx, depth - topFlangeThickness - dy, 0.0 ),
                new Point( topFlangeWidth - topDx, depth - dy, 0.0 ),
                new Point( 0.0 - topDx, depth - dy, 0.0 ),
                new Point( 0.0 - topDx, depth - topFlangeThickness - dy, 0.0 ),

                new Point( -halfWebThickness, depth - topFlangeThickness - dy, 0.0 ),
                new Point( -halfWebThickness, flangeTickness - dy, 0.0 ),
                new Point( 0.0 - dx, flangeTickness - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
            };

            return curve;
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallDepth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallWidth", parametricProfile );
        }
    }

    /**
     * Builds a Z outline: a bottom flange extending right from the web, and a top flange extending
     * left. The web, WebThickness wide, is centred on x = 0 and the depth is centred on y = 0.
     */
    private static class ZProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double w = getDoubleValue( "FlangeWidth", parametricProfile );
            final double h = getDoubleValue( "Depth", parametricProfile );
            final double ft = getDoubleValue( "FlangeThickness", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );

            // dx here is half the web thickness, not half a width. The flanges therefore reach x =
            // FlangeWidth - dx on the right and -(FlangeWidth - dx) on the left.
            final double dx = 0.5 * wt;
            final double dy = 0.5 * h;
            return new Point[]{
                    new Point( dx, -dy, 0.0 ),
                    new Point( w - dx, -dy, 0.0 ),
                    new Point( w - dx,  ft - dy, 0.0 ),
                    new Point( dx, ft - dy, 0.0 ),
                    new Point( dx, dy, 0.0 ),
                    new Point( -w + dx, dy, 0.0 ),
                    new Point( -w + dx, dy - ft, 0.0 ),
                    new Point( -dx, dy - ft, 0.0 ),
                    new Point( -dx, - dy, 0.0 )
                    };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            // Total x extent of the two flanges, which overlap across the web. For example,
            // FlangeWidth 50 and WebThickness 6 give x from -47 to 47, so 2 * 50 - 6 = 94.
            return 2.0 * getDoubleValue( "FlangeWidth", parametricProfile ) -
                    getDoubleValue( "WebThickness", parametricProfile );
        }
    }

    /**
     * Builds a T outline: a flange of FlangeWidth on top and a web of WebThickness centred on x =
     * 0, running down from it.
     */
    private static class TProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double w = getDoubleValue( "FlangeWidth", parametricProfile );
            final double h = getDoubleValue( "Depth", parametricProfile );
            final double ft = getDoubleValue( "FlangeThickness", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );

            // CentreOfGravityInY moves the outline down. For example, Depth 100 and
            // CentreOfGravityInY 20 give dy = 70, so the web foot is at y = -70 and the flange top
            // at y = 30.
            double dy = 0.5 * h;
            final Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            final double dx = 0.5 * w;
            final double hwt = 0.5 * wt;
            // The walk starts at the left of the web foot, goes up the right side of the web,
            // across the flange and back down the left side. The last point repeats the first.
            return new Point[]{
                new Point( -hwt, 0.0 - dy, 0.0 ),
                new Point( hwt, 0.0 - dy, 0.0 ),
                new Point( hwt, h - ft - dy, 0.0 ),
                new Point( w - dx, h - ft - dy, 0.0 ),
                new Point( w - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - ft - dy, 0.0 ),
                new Point( -hwt, h - ft - dy, 0.0 ),
                new Point( -hwt, 0.0 - dy, 0.0 ) };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "FlangeWidth", parametricProfile );
        }
    }

    /**
     * Like the T outline, but the flange may be thicker on one side than the other, and the web
     * may sit off centre.
     */
    private static class NonUniformTProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double w = getDoubleValue( "FlangeWidth", parametricProfile );
            final double h = getDoubleValue( "Depth", parametricProfile );
            final double lft = getDoubleValue( "LeftFlangeThickness", parametricProfile );
            final double rft = getDoubleValue( "RightFlangeThickness", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );
            // WebOffset moves only the web along x. The flange stays centred on x = 0. A missing
            // WebOffset reads as 0.0, which keeps the web centred.
            final double wo = getDoubleValue( "WebOffset", parametricProfile );

            double dy = 0.5 * h;
            final Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            final double dx = 0.5 * w;
            final double hwt = 0.5 * wt;
            // The right side of the web meets the flange at RightFlangeThickness below the top,
            // and the left side at LeftFlangeThickness. For example, Depth 100,
            // RightFlangeThickness 12 and LeftFlangeThickness 8 put those corners at y = 38 and y
            // = 42 when dy is 50.
            return new Point[]{
                new Point( -hwt + wo, 0.0 - dy, 0.0 ),
                new Point( hwt + wo, 0.0 - dy, 0.0 ),
                new Point( hwt + wo, h - rft - dy, 0.0 ),
                new Point( w - dx, h - rft - dy, 0.0 ),
                new Point( w - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - lft - dy, 0.0 ),
                new Point( -hwt + wo, h - lft - dy, 0.0 ),
                new Point( -hwt + wo, 0.0 - dy, 0.0 ) };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "FlangeWidth", parametricProfile );
        }
    }

    /**
     * Builds an L outline: a vertical leg on the left and a horizontal leg along the bottom, both
     * Thickness thick.
     */
    private static class LProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {
            final double h = getDoubleValue( "Depth", parametricProfile );
            final Number width = getValue( "Width", parametricProfile );
            // A missing or null Width makes an equal-leg angle with Width equal to Depth. getWidth
            // uses the same fallback, so the reported extent matches the outline.
            final double w = width != null ? width.doubleValue() : h;
            final double t = getDoubleValue( "Thickness", parametricProfile );

            // Both centre-of-gravity values add to the shift, moving the outline left and down.
            // For example, Width 100 and CentreOfGravityInX 30 give dx = 80, so x runs from -80 to
            // 20.
            double dx = 0.5 * w;
            Number centreOfGravityInX = getValue( "CentreOfGravityInX", parametricProfile );
            if( centreOfGravityInX != null )
                dx += centreOfGravityInX.doubleValue();
            double dy = 0.5 * h;
            Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            return new Point[]
            {
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, t - dy, 0.0 ),
                new Point( t - dx, t - dy, 0.0 ),
                new Point( t - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 )
            };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            final Number width = getValue( "Width", parametricProfile );
            return width != null ? width.doubleValue() :
                getDoubleValue( "Depth", parametricProfile );
        }
    }

    /**
     * Like the L outline, but the horizontal leg uses FlangeThickness and the vertical leg uses
     * Thickness. A missing FlangeThickness reads as 0.0.
     */
    private static class NonUniformLProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double h = getDoubleValue( "Depth", parametricProfile );
            final Number width = getValue( "Width", parametricProfile );
            final double w = width != null ? width.doubleValue() : h;
            final double t = getDoubleValue( "Thickness", parametricProfile );
            final double ft = getDoubleValue( "FlangeThickness", parametricProfile );

            double dx = 0.5 * w;
            Number centreOfGravityInX = getValue( "CentreOfGravityInX", parametricProfile );
            if( centreOfGravityInX != null )
                dx += centreOfGravityInX.doubleValue();
            double dy = 0.5 * h;
            Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            // The inner corner is at (Thickness, FlangeThickness) before shifting. For example,
            // Thickness 10 and FlangeThickness 15 with Width 100 and Depth 150 put it at (-40,
            // -60).
            return new Point[]
            {
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, ft - dy, 0.0 ),
                new Point( t - dx, ft - dy, 0.0 ),
                new Point( t - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 )
            };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            final Number width = getValue( "Width", parametricProfile );
            return width != null ? width.doubleValue() :
                getDoubleValue( "Depth", parametricProfile );
        }
    }

    /**
     * Builds a U outline with the web along the left side and flanges of FlangeThickness at the
     * bottom and top, open to the right. The outline can move left by CentreOfGravityInX.
     */
    private static class UProfileDiscretizer extends Discretizer {
        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "FlangeWidth", parametricProfile );
            final double h = getDoubleValue( "Depth", parametricProfile );
            final double ft = getDoubleValue( "FlangeThickness", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );

            double dx = 0.5 * w;
            Number centreOfGravityInX = getValue( "CentreOfGravityInX", parametricProfile );
            if( centreOfGravityInX != null )
                dx += centreOfGravityInX.doubleValue();

            final double dy = 0.5 * h;
            // The inner corners are at x = WebThickness - dx. For example, FlangeWidth 80 and
            // WebThickness 8 put the outer back at x = -40 and the inner back at x = -32.
            return new Point[]{
                    new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                    new Point( w - dx, 0.0 - dy, 0.0 ),
                    new Point( w - dx, ft - dy, 0.0 ),
                    new Point( wt - dx, ft - dy, 0.0 ),
                    new Point( wt - dx, h - ft - dy, 0.0 ),
                    new Point( w - dx, h - ft - dy, 0.0 ),
                    new Point( w - dx, h - dy, 0.0 ),
                    new Point( 0.0 - dx, h - dy, 0.0 ),
                    new Point( 0.0 - dx, 0.0 - dy, 0.0 ) };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "Depth", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "FlangeWidth", parametricProfile );
        }
    }

    /**
     * Builds a solid rectangle centred on the origin, from XDim and YDim.
     */
    private static class RectangleProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "XDim", parametricProfile );
            final double h = getDoubleValue( "YDim", parametricProfile );

            return getRectangleProfile( w, h );
        }

        /**
         * Returns five points counterclockwise from the lower-left corner, repeating it at the
         * end. For example, w 100 and h 60 give corners at (±50, ±30).
         */
        protected Point[] getRectangleProfile( final double w, final double h ) {

            final double dx = 0.5 * w;
            final double dy = 0.5 * h;
            return new Point[]{
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ) };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "YDim", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "XDim", parametricProfile );
        }
    }
    
    /**
     * A hollow rectangle. The outer outline reuses the rounded-rectangle builder with
     * OuterFilletRadius. A single inner hole uses InnerFilletRadius. The extents come from XDim
     * and YDim through the inherited getters.
     */
    private static class RectangleHollowProfileDiscretizer extends RoundedRectangleProfileDiscretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "XDim", parametricProfile );
            final double h = getDoubleValue( "YDim", parametricProfile );
            final double r = getDoubleValue( "OuterFilletRadius", parametricProfile );

            return getRoundedRectangleProfile( w, h, r );
        }

        /**
         * Builds the hole from the outer size reduced by the wall on each side, centred on the
         * same origin as the outer outline.
         */
        @Override
        public Point[][] getInnerCurves( final ParametricProfile parametricProfile ) {

            double w = getDoubleValue( "XDim", parametricProfile );
            double h = getDoubleValue( "YDim", parametricProfile );
            final double t = getDoubleValue( "WallThickness", parametricProfile );
            final double r = getDoubleValue( "InnerFilletRadius", parametricProfile );
            
            // For example, XDim 100, YDim 60 and WallThickness 5 give a 90 by 50 hole.
            w -= 2.0 * t;
            h -= 2.0 * t;

            // A wall thick enough to use up either dimension, for example WallThickness 30 with
            // YDim 60, leaves no hole, and the section is returned as solid.
            if( w > 0.0 && h > 0.0 ) {
                final Point[] hole = getRoundedRectangleProfile( w, h, r );
                return new Point[][]{ hole };
            }
            else {
                return NO_HOLES;
            }
        }
    }
    
    /**
     * Builds a trapezium whose bottom edge, of BottomXDim, is centred on x = 0. The top edge, of
     * TopXDim, starts TopXOffset to the right of the bottom-left corner, so the outline may lean
     * or overhang.
     */
    private static class TrapeziumProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "BottomXDim", parametricProfile );
            final double h = getDoubleValue( "YDim", parametricProfile );
            final double tw = getDoubleValue( "TopXDim", parametricProfile );
            final double to = getDoubleValue( "TopXOffset", parametricProfile );

            final double dx = 0.5 * w;
            final double dy = 0.5 * h;
            // The points run: bottom-left, bottom-right, top-right, top-left, and back to
            // bottom-left. The top edge spans x = TopXOffset - dx to TopXOffset + TopXDim - dx.
            return new Point[]{
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ),
                new Point( w - dx, 0.0 - dy, 0.0 ),
                new Point( tw + to - dx, h - dy, 0.0 ),
                new Point( to -  dx, h - dy, 0.0 ),
                new Point( 0.0 - dx, 0.0 - dy, 0.0 ) };
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "YDim", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            // Measures the full x extent, including any overhang of the top edge. For example,
            // BottomXDim 100, TopXDim 40 and TopXOffset 80 give dx = 50, minX = min(-50, 30) = -50
            // and maxX = max(50, 70) = 70, so the width is 120.
            final double w = getDoubleValue( "BottomXDim", parametricProfile );
            final double tw = getDoubleValue( "TopXDim", parametricProfile );
            final double to = getDoubleValue( "TopXOffset", parametricProfile );
            final double dx = 0.5 * w;
            final double minX = Math.min( -dx, to - dx );
            final double maxX = Math.max( dx, to + tw - dx );
            return maxX - minX;
        }
    }
    
    /**
     * Builds a solid circle of Radius around the origin.
     */
    private static class CircleProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double r = getDoubleValue( "Radius", parametricProfile );
            // A radius under 20 always uses 10 segments. Larger radii take their segment count
            // from GeomUtils.getNumberOfCirclePoints with the fixed arguments shown.
            final int dim = r < 20.0 ? 10 :
                    GeomUtils.getNumberOfCirclePoints( r, 2.0 * Math.PI, 4.0, 20, 256 );
            
            return getCircleProfile( r, dim );
        }

        /**
         * Returns dim + 1 points at equal angle steps, starting on the positive x axis and running
         * counterclockwise. The last point, at 2π, closes the curve back at the start. For
         * example, r 10 and dim 10 give 11 points 36 degrees apart.
         */
        protected Point[] getCircleProfile( final double r, final int dim ) {

            final Point[] profile = new Point[dim + 1];
            for( int i = 0; i <= dim; i++ ) {
                final double a = (double)i / (double)dim * Math.PI * 2.0;
                profile[i] = new Point( Math.cos( a ) * r, Math.sin( a ) * r, 0.0 );
            }
            return profile;
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return 2.0 * getDoubleValue( "Radius", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return 2.0 * getDoubleValue( "Radius", parametricProfile );
        }
    }

    /**
     * A hollow circle. The outer outline and extents come from the solid circle, and
     * getInnerCurves adds one concentric circular hole.
     */
    private static class CircleHollowProfileDiscretizer extends CircleProfileDiscretizer {

        @Override
        public Point[][] getInnerCurves( final ParametricProfile parametricProfile ) {

            double r = getDoubleValue( "Radius", parametricProfile );
            final double t = getDoubleValue( "WallThickness", parametricProfile );

            // The hole radius is the outer radius less the wall. For example, Radius 50 and
            // WallThickness 5 give a hole of radius 45.
            r -= t;

            // A wall as thick as the radius or more leaves no hole. The hole's segment count
            // follows the same rule as the outer circle, applied to the reduced radius.
            if ( r > 0.0 ) {
                final int dim = r < 20.0 ? 10 :
                        GeomUtils.getNumberOfCirclePoints( r, 2.0 * Math.PI, 4.0, 20, 256 );
                
                final Point[] hole = getCircleProfile( r, dim );
                return new Point[][]{ hole };
            }
            else {
                return NO_HOLES;
            }
        }
    }
    
    /**
     * Builds an ellipse around the origin, with SemiAxis1 along x and SemiAxis2 along y.
     */
    private static class EllipseProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double rx = getDoubleValue( "SemiAxis1", parametricProfile );
            final double ry = getDoubleValue( "SemiAxis2", parametricProfile );
            // The segment count follows the larger semi-axis. For example, SemiAxis1 30 and
            // SemiAxis2 10 are sized as a circle of radius 30, while SemiAxis1 15 and SemiAxis2 10
            // use 10 segments.
            final double r = Math.max( rx, ry );
            final int dim = r < 20.0 ? 10 :
                    GeomUtils.getNumberOfCirclePoints( r, 2.0 * Math.PI, 4.0, 20, 256 );
            
            final Point[] profile = new Point[dim + 1];
            for( int i = 0; i <= dim; i++ ) {
                final double a = (double)i / (double)dim * Math.PI * 2.0;
                // Scales the unit circle separately in x and y. Like the circle, it returns dim +
                // 1 points, with the last one closing back on the first.
                profile[i] = new Point( Math.cos( a ) * rx, Math.sin( a ) * ry, 0.0 );
            }
            return profile;            
        }
        
        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return 2.0 * getDoubleValue( "SemiAxis2", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return 2.0 * getDoubleValue( "SemiAxis1", parametricProfile );
        }
    }
    
    /**
     * Builds a rectangle whose four corners are quarter-circle arcs of RoundingRadius, centred on
     * the origin. The hollow rectangle discretizer reuses the builder below for both its outlines.
     */
    private static class RoundedRectangleProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "XDim", parametricProfile );
            final double h = getDoubleValue( "YDim", parametricProfile );
            final double r = getDoubleValue( "RoundingRadius", parametricProfile );

            return getRoundedRectangleProfile( w, h, r );
        }

        /**
         * Walks one circle of radius r in 20 steps, moving the arc centre to the next corner at
         * each quarter turn. Each move adds a second point, which draws the straight edge between
         * two corner arcs.
         */
        protected Point[] getRoundedRectangleProfile( final double w, final double h, final double r ) {

            // dx and dy are the offsets of the corner arc centres. For example, w 100, h 60 and r
            // 10 give centres at (±40, ±20), and the first point lands at (50, 20).
            double dx = 0.5 * w - r;
            double dy = 0.5 * h - r;
            final int dim = 20;
            // There are 21 arc points (i from 0 to 20) and 4 extra points where the centre moves,
            // so 25 in total. dim must stay a multiple of 4 for the quarter-turn checks to fall on
            // whole steps and the array size to match.
            final Point[] profile = new Point[dim + 5];
            int ii = 0;
            // With dim 20, the moves happen at i = 5, 10, 15 and 20. The move at i = 20 restores
            // dy to its start, so the final point equals the first point and the outline closes.
            for( int i = 0; i <= dim; i++ ) {
                final double a = (double)i / (double)dim * Math.PI * 2.0;
                final double x = Math.cos( a ) * r;
                final double y = Math.sin( a ) * r;
                profile[ii++] = new Point( x + dx, y + dy, 0.0 );

                // at each quarter turn, move the arc centre to the next corner
                if(  i == dim / 4 )
                    dx = -dx;
                else if( i == dim / 2 )
                    dy = -dy;
                else if( i == dim / 4 * 3 )
                    dx = -dx;
                else if( i == dim )
                    dy = -dy;
                else
                    continue;
                // Reached only on a quarter-turn step. It is the same arc point taken about the
                // new corner centre. For example, at i = 5 with the numbers above, (40, 30) is
                // followed by (-40, 30), which draws the top edge.
                profile[ii++] = new Point( x + dx, y + dy, 0.0 );
            }
            return profile;
        }

        @Override
        protected double getHeight( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "YDim", parametricProfile );
        }

        @Override
        protected double getWidth( final ParametricProfile parametricProfile ) {
            return getDoubleValue( "XDim", parametricProfile );
        }
    }

    /**
     * Builds a crane rail outline symmetric about x = 0. Base and head both span HeadWidth, and a
     * web of WebThickness joins them. CentreOfGravityInY can move the outline down.
     */
    private static class CraneRailFProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( ParametricProfile parametricProfile ) {
            
            final double w = getDoubleValue( "HeadWidth", parametricProfile );
            final double h = getDoubleValue( "OverallHeight", parametricProfile );
            final double wt = getDoubleValue( "WebThickness", parametricProfile );
            final double h11 = getDoubleValue( "BaseDepth1", parametricProfile );
            final double h12 = getDoubleValue( "BaseDepth2", parametricProfile );
            // Measured from the top: h21 (HeadDepth3) sets where the head's outer edge ends, and
            // h22 (HeadDepth2) sets where the web meets the head. The base uses h11 (BaseDepth1)
            // for its outer edge and h12 (BaseDepth2) for the web start.
            final double h21 = getDoubleValue( "HeadDepth3", parametricProfile );
            final double h22 = getDoubleValue( "HeadDepth2", parametricProfile );

            double dy = 0.5 * h;
            final Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            final double dx = 0.5 * w;
            final double hwt = 0.5 * wt;
            // The walk goes up the right side, across the top and down the left side. The sloped
            // segments join the base and head edges at x = ±HeadWidth/2 to the web at x =
            // ±WebThickness/2.
            return new Point[]{ 
                    new Point(0.0 - dx,  0.0 - dy, 0.0),
                    new Point(w - dx,    0.0 - dy, 0.0),
                    new Point(w - dx,    h11 - dy, 0.0),
                    new Point(hwt,       h12 - dy, 0.0),
                    new Point(hwt,       h - h22 - dy, 0.0),
                    new Point(w - dx,    h - h21 - dy, 0.0),
                    new Point(w - dx,    h - dy, 0.0),
                    new Point(0.0 - dx,  h - dy, 0.0),
                    new Point(0.0 - dx,  h - h21 - dy, 0.0),                    
                    new Point(0.0 - hwt, h - h22 - dy, 0.0),
                    new Point(0.0 - hwt, h12 - dy, 0.0),
                    new Point(0.0 - dx,  h11 - dy, 0.0),
                    new Point(0.0 - dx,  0.0 - dy, 0.0)
            };
        }

        @Override
        protected double getHeight( ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallHeight", parametricProfile );
        }

        @Override
        protected double getWidth( ParametricProfile parametricProfile ) {
            return getDoubleValue( "HeadWidth", parametricProfile );
        }
    }

    /**
     * Builds a stepped crane rail outline symmetric about x = 0: a base of BaseWidth2, an
     * intermediate step at BaseWidth4, a web of WebThickness and a head of HeadWidth.
     * CentreOfGravityInY can move the outline down.
     */
    private static class CraneRailAProfileDiscretizer extends Discretizer {

        @Override
        protected Point[] getOuterCurve( final ParametricProfile parametricProfile ) {

            final double w = getDoubleValue( "BaseWidth2", parametricProfile );
            final double h = getDoubleValue( "OverallHeight", parametricProfile );
            final double wt1 = getDoubleValue( "HeadWidth", parametricProfile );
            final double wt2 = getDoubleValue( "WebThickness", parametricProfile );
            final double wt3 = getDoubleValue( "BaseWidth4", parametricProfile );
            final double h11 = getDoubleValue( "BaseDepth1", parametricProfile );
            // The variables do not follow the parameter numbering. h12 reads BaseDepth3 and sets
            // the step at BaseWidth4, while h13 reads BaseDepth2 and sets where the web begins.
            // Likewise h21 is HeadDepth2 and h22 is HeadDepth3.
            final double h12 = getDoubleValue( "BaseDepth3", parametricProfile );
            final double h13 = getDoubleValue( "BaseDepth2", parametricProfile );
            final double h21 = getDoubleValue( "HeadDepth2", parametricProfile );
            final double h22 = getDoubleValue( "HeadDepth3", parametricProfile );

            double dy = 0.5 * h;
            final Number centreOfGravityInY = getValue( "CentreOfGravityInY", parametricProfile );
            if( centreOfGravityInY != null )
                dy += centreOfGravityInY.doubleValue();

            final double dx = 0.5 * w;
            final double hwt1 = 0.5 * wt1;
            final double hwt2 = 0.5 * wt2;
            final double hwt3 = 0.5 * wt3;
            // Points 0 to 7 climb the right side from the base corner to the head top, and points
            // 8 to 14 mirror them down the left side. Point 14 repeats point 0 to close the
            // outline.
            return new Point[]{ 
                    new Point(0.0 - dx,   0.0         - dy, 0.0), // 0
                    new Point(w - dx,     0.0         - dy, 0.0), // 1
                    new Point(w - dx,     h11         - dy, 0.0), // 2
                    new Point(hwt3,       h12         - dy, 0.0), // 3
                    new Point(hwt2,       h13         - dy, 0.0), // 4
                    new Point(hwt2,       h - h22     - dy, 0.0), // 5
                    new Point(hwt1,       h - h21     - dy, 0.0), // 6
                    new Point(hwt1,       h           - dy, 0.0), // 7
                    new Point(0.0 - hwt1, h           - dy, 0.0), // 8
                    new Point(0.0 - hwt1, h - h21     - dy, 0.0), // 9
                    new Point(0.0 - hwt2, h - h22     - dy, 0.0), // 10
                    new Point(0.0 - hwt2, h13         - dy, 0.0), // 11
                    new Point(0.0 - hwt3, h12         - dy, 0.0), // 12
                    new Point(0.0 - dx,   h11         - dy, 0.0), // 13
                    new Point(0.0 - dx,   0.0         - dy, 0.0), // 14
            };
        }

        @Override
        protected double getHeight( ParametricProfile parametricProfile ) {
            return getDoubleValue( "OverallHeight", parametricProfile );
        }

        @Override
        protected double getWidth( ParametricProfile parametricProfile ) {
            // The reported width is the base width alone. The head half-width hwt1 is not
            // considered here.
            return getDoubleValue( "BaseWidth2", parametricProfile );
        }
    }
}
