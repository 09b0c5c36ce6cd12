/*
 * Defines area units as fixed singleton converters, square metres with coefficient 1 and square
 * feet with about 10.7639. Ordinals come from a static counter in declaration order, and
 * readResolve uses them to replace a deserialized object with the matching shared constant. Lookup
 * by unit name compares each constant's toString() and returns null when nothing matches.
 */
package com.renlerex.sae.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This class represents units of area with values relative to a reference unit (m2)
 */

public class AreaUnitConverter extends UnitConverter implements Serializable {

	static final long serialVersionUID = 7892919278081168876L;
	
	private static int nextOrdinal = 0;
	/**
	 * SQUAREMETERS gets 0 and SQUAREFEET gets 1, in declaration order.
	 */
	private int ordinal = nextOrdinal++;
	
	private AreaUnitConverter(double coefficient, double offset, String unitName){
		super(coefficient,offset,unitName);
	}
	
	public static final AreaUnitConverter SQUAREMETERS = 
			new AreaUnitConverter(1.0, 0, "m2");

	/**
	 * Square feet in one square metre.
	 */
	public static final AreaUnitConverter SQUAREFEET =
			new AreaUnitConverter(10.763910416709721, 0, "sqft");

	public static AreaUnitConverter[] getConverterOptions() {
		return VALS;
	}
	
	
    /**
     * Must list the constants in ordinal order for readResolve.
     */
    private static final AreaUnitConverter[] VALS = {
    	SQUAREMETERS, SQUAREFEET
        };
    
    private Object readResolve() throws ObjectStreamException {
        // Unknown ordinals resolve to SQUAREMETERS.
        return ordinal < VALS.length ? VALS[ordinal] : SQUAREMETERS;
	}
    
    @Override
	public UnitConverter getConverterByUnitName( String unitName ) {
		for( int i = 0; i < VALS.length; ++i ) {
			if( VALS[i].toString().equals( unitName ) ) {
				return VALS[i];
			}
		}
		return null;
    }
}
