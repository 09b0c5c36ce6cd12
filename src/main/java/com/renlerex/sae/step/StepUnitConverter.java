package com.renlerex.sae.step;

import com.renlerex.ifc.units.UnitConverter;

/**
 * It's possible to define different units and unit prefixes for all dimensions in STEP.
 * This converter applies a single coefficient and offset and is returned for every unit name.
 */

public class StepUnitConverter extends UnitConverter {
  
  /**
   * Creates converter with given properties. 
   * 
   * @param coefficient coefficient
   * @param offset offset
   * @param name name of this converter
   */
  public StepUnitConverter(double coefficient, double offset, String name) {
    super(coefficient, offset, name);
  }

  /**
   * Any unit name, including null or an unknown one, yields this instance, so every dimension is
   * scaled by the one coefficient and offset.
   */
  public UnitConverter getConverterByUnitName(String unitName) {
    // The same converter is used regardless of the unit name
    return this;
  }
}
