/*
 * Adds nothing to IFCFEATUREELEMENTADDITION: the same state under its own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROJECTIONELEMENT extends IFCFEATUREELEMENTADDITION {
}
