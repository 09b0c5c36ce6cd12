/*
 * Measure value kept as a plain ArrayList of REAL parts; no length is enforced.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;
import java.util.ArrayList;

public class IFCCOMPLEXNUMBER extends ArrayList<REAL> implements IFCMEASUREVALUE {
}
