/*
 * Empty subclass of the connection vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCOVERSBLDGELEMENTS_VECTOR extends IFCRELCONNECTS_VECTOR {
}
