/*
 * Distribution element with a transient field for flow control element relations.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONFLOWELEMENT extends IFCDISTRIBUTIONELEMENT {
	protected transient IFCRELFLOWCONTROLELEMENTS_VECTOR HasControlElements;
}
