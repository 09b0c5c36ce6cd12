/*
 * Raw Vector for time-series reference relationships; elements are not type-checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTIMESERIESREFERENCERELATIONSHIP_VECTOR extends Vector {
}
