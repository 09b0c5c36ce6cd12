/*
 * Vector type extending IFCEDGE_VECTOR, adding no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCORIENTEDEDGE_VECTOR extends IFCEDGE_VECTOR {
}
