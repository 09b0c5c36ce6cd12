/*
 * Building element subtype with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOLUMN extends IFCBUILDINGELEMENT {
}
