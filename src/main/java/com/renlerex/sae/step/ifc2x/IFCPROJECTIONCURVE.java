/*
 * Adds nothing to IFCANNOTATIONCURVEOCCURRENCE: the same state under its own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROJECTIONCURVE extends IFCANNOTATIONCURVEOCCURRENCE {
}
