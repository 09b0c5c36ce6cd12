/*
 * Adds no fields; it only places reinforcing element types under element component types.
 */
package com.renlerex.sae.step.ifc4;

public class IFCREINFORCINGELEMENTTYPE extends IFCELEMENTCOMPONENTTYPE {
}
