/*
 * Element subclass with no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONELEMENT extends IFCELEMENT {
}
