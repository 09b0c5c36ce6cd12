/*
 * Empty IFCBUILDINGELEMENT subclass with no members; IFCWALLSTANDARDCASE extends it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCWALL extends IFCBUILDINGELEMENT {
}
