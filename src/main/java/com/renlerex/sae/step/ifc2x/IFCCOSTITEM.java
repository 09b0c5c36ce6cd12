/*
 * Adds nothing to IFCCONTROL; it only gives cost items their own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOSTITEM extends IFCCONTROL {
}
