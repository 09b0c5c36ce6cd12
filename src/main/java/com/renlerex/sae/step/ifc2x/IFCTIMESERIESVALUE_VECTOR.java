/*
 * Raw Vector for time-series values; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTIMESERIESVALUE_VECTOR extends Vector {
}
