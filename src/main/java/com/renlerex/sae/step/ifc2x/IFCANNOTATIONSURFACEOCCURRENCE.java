/*
 * Subtype of IFCANNOTATIONOCCURRENCE with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATIONSURFACEOCCURRENCE extends IFCANNOTATIONOCCURRENCE {
}
