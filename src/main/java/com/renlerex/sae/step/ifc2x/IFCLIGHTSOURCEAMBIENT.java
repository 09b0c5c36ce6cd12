/*
 * Adds no fields, so it reads exactly the four base light attributes.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLIGHTSOURCEAMBIENT extends IFCLIGHTSOURCE {
}
