/*
 * Building element subtype that adds no fields or behaviour of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCMEMBER extends IFCBUILDINGELEMENT {
}
