/*
 * Connected face set that also counts as an IFCSHELL, with nothing added.
 */
package com.renlerex.sae.step.ifc4;

public class IFCOPENSHELL extends IFCCONNECTEDFACESET implements IFCSHELL {
}
