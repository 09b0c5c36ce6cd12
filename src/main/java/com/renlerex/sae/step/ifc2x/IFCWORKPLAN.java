/*
 * Empty IFCWORKCONTROL subclass, reading attributes exactly as its parent does.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCWORKPLAN extends IFCWORKCONTROL {
}
