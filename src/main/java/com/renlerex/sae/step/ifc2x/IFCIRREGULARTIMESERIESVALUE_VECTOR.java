/*
 * Raw Vector subclass that names a list of irregular time series values; nothing checks element
 * types.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCIRREGULARTIMESERIESVALUE_VECTOR extends Vector {
}
