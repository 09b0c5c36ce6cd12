/*
 * Empty IFCWALL subclass, inheriting all its state and behaviour unchanged.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCWALLSTANDARDCASE extends IFCWALL {
}
