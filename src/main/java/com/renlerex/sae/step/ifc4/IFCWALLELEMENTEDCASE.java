/*
 * Has no members of its own, so its attributes are read exactly as IFCWALL reads them.
 */
package com.renlerex.sae.step.ifc4;

public class IFCWALLELEMENTEDCASE extends IFCWALL {
}
