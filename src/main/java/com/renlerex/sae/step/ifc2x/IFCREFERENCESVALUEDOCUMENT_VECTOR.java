/*
 * Raw Vector subclass with no members of its own, so it accepts elements of any type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREFERENCESVALUEDOCUMENT_VECTOR extends Vector {
}
