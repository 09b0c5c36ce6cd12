/*
 * Raw Vector subclass for luminous intensity distribution values, without element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE_VECTOR extends Vector {
}
