/*
 * Empty subclass of the control assignment vector with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNSTOPROJECTORDER_VECTOR extends IFCRELASSIGNSTOCONTROL_VECTOR {
}
