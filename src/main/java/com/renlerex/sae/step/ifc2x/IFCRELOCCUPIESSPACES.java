/*
 * Actor assignment subclass that adds no fields, so its attribute loading matches its parent's.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELOCCUPIESSPACES extends IFCRELASSIGNSTOACTOR {
}
