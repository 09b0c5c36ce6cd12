/*
 * Reuses the external-reference list type under a library-reference name without adding members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLIBRARYREFERENCE_VECTOR extends IFCEXTERNALREFERENCE_VECTOR {
}
