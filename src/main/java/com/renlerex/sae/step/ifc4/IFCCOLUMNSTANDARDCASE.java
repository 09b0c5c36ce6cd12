/*
 * Column subtype with no fields or overrides of its own, so it behaves exactly as IFCCOLUMN.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCOLUMNSTANDARDCASE extends IFCCOLUMN {
}
