/*
 * Raw Vector subclass for library information entries, with unchecked element types.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLIBRARYINFORMATION_VECTOR extends Vector {
}
