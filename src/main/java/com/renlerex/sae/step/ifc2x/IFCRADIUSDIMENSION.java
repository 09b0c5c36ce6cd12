/*
 * Empty subclass; all state and parsing come from IFCDIMENSIONCURVEDIRECTEDCALLOUT.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRADIUSDIMENSION extends IFCDIMENSIONCURVEDIRECTEDCALLOUT {
}
