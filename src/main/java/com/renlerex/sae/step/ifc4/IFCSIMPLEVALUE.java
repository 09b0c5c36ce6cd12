/*
 * Empty interface that narrows IFCVALUE and adds no methods.
 */
package com.renlerex.sae.step.ifc4;

public interface IFCSIMPLEVALUE extends IFCVALUE {
}
