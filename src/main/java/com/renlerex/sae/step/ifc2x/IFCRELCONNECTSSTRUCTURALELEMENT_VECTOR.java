/*
 * Empty connection vector subclass.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTSSTRUCTURALELEMENT_VECTOR extends IFCRELCONNECTS_VECTOR {
}
