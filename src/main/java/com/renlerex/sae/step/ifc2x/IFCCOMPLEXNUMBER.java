/*
 * REAL_VECTOR subtype, also usable as a measure value, adding no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOMPLEXNUMBER extends REAL_VECTOR implements IFCMEASUREVALUE {
}
