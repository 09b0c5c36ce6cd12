/*
 * Adds nothing to IFCDISTRIBUTIONSYSTEM and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDISTRIBUTIONCIRCUIT extends IFCDISTRIBUTIONSYSTEM {
}
