/*
 * Control assignment subclass with no fields, so it reads exactly what its parent reads.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOPROJECTORDER extends IFCRELASSIGNSTOCONTROL {
}
