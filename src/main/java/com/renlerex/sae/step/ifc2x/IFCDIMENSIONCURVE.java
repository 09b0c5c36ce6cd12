/*
 * Annotation curve occurrence that holds terminator symbols in a transient field, which Java
 * serialization skips.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDIMENSIONCURVE extends IFCANNOTATIONCURVEOCCURRENCE {
	protected transient IFCTERMINATORSYMBOL_VECTOR AnnotatedBySymbols;
}
