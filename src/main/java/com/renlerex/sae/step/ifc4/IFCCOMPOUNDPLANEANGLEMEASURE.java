/*
 * Derived measure value kept as a bare ArrayList of INTEGER components.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.INTEGER;
import java.util.ArrayList;

public class IFCCOMPOUNDPLANEANGLEMEASURE extends ArrayList<INTEGER> implements IFCDERIVEDMEASUREVALUE {
}
