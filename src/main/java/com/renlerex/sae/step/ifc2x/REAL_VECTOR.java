/*
 * Empty raw Vector subclass giving a named list type with unchecked elements.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class REAL_VECTOR extends Vector {
}
