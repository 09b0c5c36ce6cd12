/*
 * Adds nothing to IFCSPATIALELEMENT and only gives IFCEXTERNALSPATIALELEMENT a distinct parent
 * type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCEXTERNALSPATIALSTRUCTUREELEMENT extends IFCSPATIALELEMENT {
}
