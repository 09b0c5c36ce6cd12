/*
 * Elementary surface subtype that adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPLANE extends IFCELEMENTARYSURFACE {
}
