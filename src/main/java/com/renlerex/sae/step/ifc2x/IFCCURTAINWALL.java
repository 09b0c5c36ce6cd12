/*
 * Adds nothing to IFCBUILDINGELEMENT, so the inherited setAllAttributes does all the reading.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCURTAINWALL extends IFCBUILDINGELEMENT {
}
