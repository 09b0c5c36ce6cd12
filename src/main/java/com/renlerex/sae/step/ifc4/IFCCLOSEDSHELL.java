/*
 * Connected face set with no fields, usable both as a shell and as a solid-or-shell.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCLOSEDSHELL extends IFCCONNECTEDFACESET implements IFCSHELL, IFCSOLIDORSHELL {
}
