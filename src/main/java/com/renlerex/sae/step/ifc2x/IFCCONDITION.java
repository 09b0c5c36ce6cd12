/*
 * Adds nothing to IFCGROUP; it only gives conditions their own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCONDITION extends IFCGROUP {
}
