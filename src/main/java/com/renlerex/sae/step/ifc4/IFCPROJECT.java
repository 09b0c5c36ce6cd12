/*
 * Context subtype that declares no fields or parsing beyond what it inherits.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPROJECT extends IFCCONTEXT {
}
