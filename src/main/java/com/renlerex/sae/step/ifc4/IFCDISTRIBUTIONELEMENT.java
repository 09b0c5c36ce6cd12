/*
 * Adds a transient list of port relations that is not read from the attribute list here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDISTRIBUTIONELEMENT extends IFCELEMENT {
	protected transient List<IFCRELCONNECTSPORTTOELEMENT> HasPorts;
}
