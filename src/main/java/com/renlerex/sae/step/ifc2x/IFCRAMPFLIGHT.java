/*
 * Empty subclass; all state and parsing come from IFCBUILDINGELEMENT.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRAMPFLIGHT extends IFCBUILDINGELEMENT {
}
