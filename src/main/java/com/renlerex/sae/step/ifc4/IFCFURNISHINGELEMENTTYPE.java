/*
 * Adds nothing to IFCELEMENTTYPE; IFCFURNITURETYPE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFURNISHINGELEMENTTYPE extends IFCELEMENTTYPE {
}
