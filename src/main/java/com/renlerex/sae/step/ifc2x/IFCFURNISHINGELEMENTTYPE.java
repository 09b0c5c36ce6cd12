/*
 * Subclass of IFCELEMENTTYPE with no fields; IFCFURNITURETYPE derives from it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFURNISHINGELEMENTTYPE extends IFCELEMENTTYPE {
}
