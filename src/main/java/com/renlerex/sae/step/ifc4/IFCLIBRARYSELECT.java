/*
 * Marker interface shared by IFCLIBRARYINFORMATION and IFCLIBRARYREFERENCE; it declares no
 * methods.
 */
package com.renlerex.sae.step.ifc4;

public interface IFCLIBRARYSELECT {
}
