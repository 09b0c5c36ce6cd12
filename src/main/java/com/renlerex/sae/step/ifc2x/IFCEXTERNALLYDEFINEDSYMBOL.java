/*
 * External reference that can also fill a defined-symbol select slot; all its data comes from
 * IFCEXTERNALREFERENCE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCEXTERNALLYDEFINEDSYMBOL extends IFCEXTERNALREFERENCE implements IFCDEFINEDSYMBOLSELECT {
}
