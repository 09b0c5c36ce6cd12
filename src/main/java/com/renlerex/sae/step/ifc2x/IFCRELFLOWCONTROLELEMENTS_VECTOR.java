/*
 * Connection vector subclass that declares nothing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELFLOWCONTROLELEMENTS_VECTOR extends IFCRELCONNECTS_VECTOR {
}
