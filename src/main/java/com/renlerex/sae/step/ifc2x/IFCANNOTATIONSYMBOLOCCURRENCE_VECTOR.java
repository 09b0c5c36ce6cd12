/*
 * Subtype of IFCANNOTATIONOCCURRENCE_VECTOR with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATIONSYMBOLOCCURRENCE_VECTOR extends IFCANNOTATIONOCCURRENCE_VECTOR {
}
