/*
 * Defines angle units as fixed singleton converters, radians with coefficient 1 and degrees with
 * 180/π. Each constant takes an ordinal from a static counter in declaration order, and
 * readResolve swaps a deserialized copy for the shared constant with that ordinal.
 * getConverterByUnitName compares each constant's toString() with the given name.
 */
package com.renlerex.sae.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This class represents units of angle with values relative to a reference unit (radians).
 */

public class AngleUnitConverter extends UnitConverter implements Serializable {

	static final long serialVersionUID = -6479023611408031988L;

	
	private static int nextOrdinal = 0;
	/**
	 * RADIANS gets 0 and DEGREES gets 1, because nextOrdinal is set before the constants are
	 * built.
	 */
	private int ordinal = nextOrdinal++;
	
	private AngleUnitConverter(double coefficient, double offset, String unitName){
		super(coefficient,offset,unitName);
	}
	
	public static final AngleUnitConverter RADIANS = 
			new AngleUnitConverter( 1.0, 0, "rad");

	/**
	 * About 57.2958, the number of degrees in one radian.
	 */
	public static final AngleUnitConverter DEGREES = 
			new AngleUnitConverter( (180/Math.PI), 0,"degrees" );

	public static AngleUnitConverter[] getConverterOptions() {
		return VALS;
	}
	
	
    /**
     * Array order must match the ordinals, since readResolve indexes it by ordinal.
     */
    private static final AngleUnitConverter[] VALS = { RADIANS, DEGREES};
    
    private Object readResolve() throws ObjectStreamException {
        // An ordinal with no matching constant falls back to DEGREES.
        return ordinal < VALS.length ? VALS[ordinal] : DEGREES;
}
    
    @Override
	public UnitConverter getConverterByUnitName( String unitName ) {
		for( int i = 0; i < VALS.length; ++i ) {
			if( VALS[i].toString().equals( unitName ) ) {
				return VALS[i];
			}
		}
		// Null when no unit matches the name.
		return null;
	}
}
