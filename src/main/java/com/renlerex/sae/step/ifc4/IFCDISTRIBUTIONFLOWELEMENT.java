/*
 * Adds a transient list of control-element relations that is not set from attributes here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONFLOWELEMENT extends IFCDISTRIBUTIONELEMENT {
	protected transient List<IFCRELFLOWCONTROLELEMENTS> HasControlElements;
}
