/*
 * Raw Vector subclass with no added members.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCROOT_VECTOR extends Vector {
}
