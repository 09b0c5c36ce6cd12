/*
 * Control assignment subclass with no fields of its own, reading only inherited attributes.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELSCHEDULESCOSTITEMS extends IFCRELASSIGNSTOCONTROL {
}
