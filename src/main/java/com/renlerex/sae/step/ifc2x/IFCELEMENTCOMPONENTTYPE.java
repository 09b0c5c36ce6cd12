/*
 * An element type subtype with no state or behaviour of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCELEMENTCOMPONENTTYPE extends IFCELEMENTTYPE {
}
