/*
 * Element subclass that adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCVIRTUALELEMENT extends IFCELEMENT {
}
