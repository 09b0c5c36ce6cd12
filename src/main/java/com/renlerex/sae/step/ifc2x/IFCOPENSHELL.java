/*
 * Connected face set that also counts as a shell and adds no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCOPENSHELL extends IFCCONNECTEDFACESET implements IFCSHELL {
}
