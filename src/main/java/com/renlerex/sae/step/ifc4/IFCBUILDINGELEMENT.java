/*
 * Element subtype with no fields, the base of the beam, chimney and proxy classes.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBUILDINGELEMENT extends IFCELEMENT {
}
