/*
 * Draughting callout subtype with no fields of its own; it parses exactly as its parent does.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTUREDDIMENSIONCALLOUT extends IFCDRAUGHTINGCALLOUT {
}
