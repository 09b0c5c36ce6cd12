/*
 * Subclass of IFCDERIVEDPROFILEDEF that adds no fields or behaviour of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCMIRROREDPROFILEDEF extends IFCDERIVEDPROFILEDEF {
}
