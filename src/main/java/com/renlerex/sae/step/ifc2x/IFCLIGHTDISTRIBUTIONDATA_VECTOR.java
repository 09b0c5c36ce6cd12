/*
 * Raw Vector subclass that holds light distribution data entries without element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLIGHTDISTRIBUTIONDATA_VECTOR extends Vector {
}
