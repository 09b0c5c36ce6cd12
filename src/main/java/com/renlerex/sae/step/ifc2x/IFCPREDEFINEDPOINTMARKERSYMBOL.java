/*
 * Empty subclass; all state and parsing come from IFCPREDEFINEDSYMBOL.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPREDEFINEDPOINTMARKERSYMBOL extends IFCPREDEFINEDSYMBOL {
}
