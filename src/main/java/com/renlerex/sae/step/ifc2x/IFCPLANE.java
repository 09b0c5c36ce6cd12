/*
 * Elementary surface subtype that declares no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPLANE extends IFCELEMENTARYSURFACE {
}
