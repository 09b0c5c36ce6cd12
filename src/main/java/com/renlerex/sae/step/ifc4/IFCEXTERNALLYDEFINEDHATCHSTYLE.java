/*
 * Reuses all external reference fields unchanged and adds only the IFCFILLSTYLESELECT type, so it
 * can sit in a fill area style's FillStyles list.
 */
package com.renlerex.sae.step.ifc4;

public class IFCEXTERNALLYDEFINEDHATCHSTYLE extends IFCEXTERNALREFERENCE implements IFCFILLSTYLESELECT {
}
