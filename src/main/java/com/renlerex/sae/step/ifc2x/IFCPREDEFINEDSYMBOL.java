/*
 * Adds only the IFCDEFINEDSYMBOLSELECT type to a named predefined item. Its name is still read
 * from position 0.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPREDEFINEDSYMBOL extends IFCPREDEFINEDITEM implements IFCDEFINEDSYMBOLSELECT {
}
