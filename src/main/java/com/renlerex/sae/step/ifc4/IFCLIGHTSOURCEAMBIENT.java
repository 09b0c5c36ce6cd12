/*
 * Adds nothing to IFCLIGHTSOURCE, so it carries only the four inherited attributes.
 */
package com.renlerex.sae.step.ifc4;

public class IFCLIGHTSOURCEAMBIENT extends IFCLIGHTSOURCE {
}
