/*
 * Raw Vector subclass with no added members; its elements are untyped.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREPRESENTATIONCONTEXT_VECTOR extends Vector {
}
