/*
 * Closed connected face set with no fields of its own, also typed as IFCSHELL.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCLOSEDSHELL extends IFCCONNECTEDFACESET implements IFCSHELL {
}
