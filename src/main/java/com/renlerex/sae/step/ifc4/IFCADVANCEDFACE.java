/*
 * Empty IFCFACESURFACE subclass with no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCADVANCEDFACE extends IFCFACESURFACE {
}
