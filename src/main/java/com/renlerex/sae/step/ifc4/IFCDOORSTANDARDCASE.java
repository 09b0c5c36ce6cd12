/*
 * Adds nothing to IFCDOOR, so attributes are read exactly as the door reads them.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDOORSTANDARDCASE extends IFCDOOR {
}
