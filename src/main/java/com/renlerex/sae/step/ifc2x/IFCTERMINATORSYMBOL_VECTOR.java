/*
 * Collection type for terminator symbols, inheriting everything from the annotation-symbol vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCTERMINATORSYMBOL_VECTOR extends IFCANNOTATIONSYMBOLOCCURRENCE_VECTOR {
}
