/*
 * External reference that can also fill a fill-style select slot; all its data and parsing come
 * from IFCEXTERNALREFERENCE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCEXTERNALLYDEFINEDHATCHSTYLE extends IFCEXTERNALREFERENCE implements IFCFILLSTYLESELECT {
}
