/*
 * Adds nothing to IFCWINDOW, so attributes 8 to 12 are read exactly as IFCWINDOW reads them.
 */
package com.renlerex.sae.step.ifc4;

public class IFCWINDOWSTANDARDCASE extends IFCWINDOW {
}
