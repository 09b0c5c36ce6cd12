/*
 * Definition vector subclass with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELDEFINESBYTYPE_VECTOR extends IFCRELDEFINES_VECTOR {
}
