package com.renlerex.sae.greenox;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Set of enumerable literals which define possible parameter types in a constraint.
 *
 */
public class ConstraintParameterTypeEnumeration
    implements Serializable
{
    /**
     * The private constructor means the static literals below are the only instances.
     */
    private ConstraintParameterTypeEnumeration()
    { }
    // Serial version UID
    static final long serialVersionUID = -3882806204047225047L;

    /**
     * String parameter, corresponds to java.lang.String in Java.
     */
    public static final ConstraintParameterTypeEnumeration STRING = new ConstraintParameterTypeEnumeration();

    /**
     * Integer parameter, corresponds to java.lang.Integer in Java.
     */
    public static final ConstraintParameterTypeEnumeration INTEGER = new ConstraintParameterTypeEnumeration();

    /**
     * Real parameter, corresponds to double in java (and similar value type in other languages).
     */
    public static final ConstraintParameterTypeEnumeration REAL = new ConstraintParameterTypeEnumeration();

    /**
     * Boolean parameter, corresponds to java.lang.Boolean in Java.
     */
    public static final ConstraintParameterTypeEnumeration BOOLEAN = new ConstraintParameterTypeEnumeration();

    /**
     * Value with unit parameter, consists of a real value and possible predefined units compatible
     * with that value.
     */
    public static final ConstraintParameterTypeEnumeration VALUE_WITH_UNIT = new ConstraintParameterTypeEnumeration();
    
    /**
     * Length measure parameter, this has a real value and a length unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration LENGTH_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Area measure parameter, this has a real value and an area unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration AREA_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Volume measure parameter, this has a real value and a volume unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration VOLUME_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Ratio measure parameter, this has a real value and possible units compatible with that value.
     * Other parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration RATIO_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Percentage measure parameter, this has a real value and a percentage unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration PERCENTAGE_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Count measure parameter, this has a real value and a count unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration COUNT_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Time measure parameter, this has a real value and a time unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration TIME_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Mass measure parameter, this has a real value and a mass unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration MASS_MEASURE = new ConstraintParameterTypeEnumeration();
    
    /**
     * Angle measure parameter, this has a real value and an angle unit associated to. Other
     * parts of the system (mainly UI) may then interpret this in a specific way depending on
     * the current locale's measurement system.
     */
    public static final ConstraintParameterTypeEnumeration ANGLE_MEASURE = new ConstraintParameterTypeEnumeration();

    /**
     * List parameter, consists of fixed number of rows of ListRow objects
     */
    public static final ConstraintParameterTypeEnumeration LIST = new ConstraintParameterTypeEnumeration();
    
    /**
     * Table parameter, consists of fixed number of rows of TableRow objects,
     * each TableRow consists of fixed number of values (of any supported ConstraintParameterTypeEnumeration)
     */
    public static final ConstraintParameterTypeEnumeration TABLE = new ConstraintParameterTypeEnumeration();

    /**
     * Entity class parameter which can be used to select need entity classes (strings)
     * UIs may specify the selection style (list selection, check box selection etc.)
     */
    public static final ConstraintParameterTypeEnumeration ENTITY_CLASS = new ConstraintParameterTypeEnumeration();
    
    /**
     * Enumeration parameter which wraps any Enumeration
     */
    public static final ConstraintParameterTypeEnumeration ENUMERATION = new ConstraintParameterTypeEnumeration();
    
    
    /**
     * Color parameter which wraps a color
     */
    public static final ConstraintParameterTypeEnumeration COLOR = new ConstraintParameterTypeEnumeration();
    
    /**
     * Classification item parameter which values are selectable
     * tree nodes in classification selection dialog.
     */
    public static final ConstraintParameterTypeEnumeration CLASSIFICATION = new ConstraintParameterTypeEnumeration();
    

    /**
     * Position of the literal in VALS, assigned in declaration order.
     */
    private int ordinal = nextOrdinal++;

    /**
     * Static initializers run in textual order. The literals above take ordinals 0 to 19 from the
     * default zero, and this line then resets the counter. A literal declared below here would
     * restart at 0. VALS must list the literals in the same order as their declarations.
     */
    private static int nextOrdinal = 0;


    /**
     * Resolves a deserialized literal to the shared instance; unknown ordinals resolve to BOOLEAN.
     *
     * @exception ObjectStreamException if error in deserializing occurs.
     */
    private Object readResolve() throws ObjectStreamException
    {
        // Maps a deserialized copy back to the shared instance so identity comparison keeps
        // working. An ordinal beyond VALS, for example 25, resolves to BOOLEAN.
        return ( ordinal < VALS.length ) ? VALS[ordinal] : BOOLEAN;
    }

    /** Field for the set of values of the enumeration. */
    private static final ConstraintParameterTypeEnumeration[] VALS = {
        ConstraintParameterTypeEnumeration.STRING,
        ConstraintParameterTypeEnumeration.INTEGER,
        ConstraintParameterTypeEnumeration.REAL,
        ConstraintParameterTypeEnumeration.BOOLEAN,
        ConstraintParameterTypeEnumeration.VALUE_WITH_UNIT,
        ConstraintParameterTypeEnumeration.LENGTH_MEASURE,
        ConstraintParameterTypeEnumeration.AREA_MEASURE,
        ConstraintParameterTypeEnumeration.VOLUME_MEASURE,
        ConstraintParameterTypeEnumeration.RATIO_MEASURE,
        ConstraintParameterTypeEnumeration.PERCENTAGE_MEASURE,
        ConstraintParameterTypeEnumeration.COUNT_MEASURE,
        ConstraintParameterTypeEnumeration.TIME_MEASURE,
        ConstraintParameterTypeEnumeration.MASS_MEASURE,
        ConstraintParameterTypeEnumeration.ANGLE_MEASURE,
        ConstraintParameterTypeEnumeration.LIST,
        ConstraintParameterTypeEnumeration.TABLE,
        ConstraintParameterTypeEnumeration.ENTITY_CLASS,
        ConstraintParameterTypeEnumeration.ENUMERATION,
        ConstraintParameterTypeEnumeration.COLOR,
        ConstraintParameterTypeEnumeration.CLASSIFICATION,
    };
}
