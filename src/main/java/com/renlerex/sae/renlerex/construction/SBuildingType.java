/*
 * Uses the same space-type behaviour as its superclass, but computes its index through
 * Entity.IndexCalculator over the SNests relation.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SNests;
import com.renlerex.sai.pmi.IIntegerCalculator;

/**
 * The Class <b>SBuildingType</b>.
 */
public class SBuildingType extends SSpaceType {

  private static final long serialVersionUID = 1981475803880526245L;

  private static final IIntegerCalculator INDEX_CALCULATOR = new Entity.IndexCalculator(SNests.class);


  @Override
  public void setCalculators() {
    super.setCalculators();
    // Installed after super.setCalculators, so this SNests-based calculator replaces any index
    // calculator the superclass sets.
    getIndex().setIntegerCalculator(INDEX_CALCULATOR);
  }

}
