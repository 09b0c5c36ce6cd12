/*
 * Adds nothing to IFCWALL, so it reads its attributes as IFCWALL does.
 */
package com.renlerex.sae.step.ifc4;

public class IFCWALLSTANDARDCASE extends IFCWALL {
}
