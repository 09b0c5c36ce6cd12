/*
 * Intermediate load class with no fields; its subclasses read from position 1, directly after the
 * inherited name.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALLOADSTATIC extends IFCSTRUCTURALLOAD {
}
