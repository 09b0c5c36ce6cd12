/*
 * Building element subtype with no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPLATE extends IFCBUILDINGELEMENT {
}
