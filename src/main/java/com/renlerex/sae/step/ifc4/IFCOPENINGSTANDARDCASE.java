/*
 * Adds nothing to IFCOPENINGELEMENT and reads the same attributes.
 */
package com.renlerex.sae.step.ifc4;

public class IFCOPENINGSTANDARDCASE extends IFCOPENINGELEMENT {
}
