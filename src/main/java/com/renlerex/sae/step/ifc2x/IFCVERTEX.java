/*
 * Empty subclass of IFCTOPOLOGICALREPRESENTATIONITEM, adding no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCVERTEX extends IFCTOPOLOGICALREPRESENTATIONITEM {
}
