/*
 * Building element subtype with no members; all parsing is inherited.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBEAM extends IFCBUILDINGELEMENT {
}
