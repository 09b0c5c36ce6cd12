package com.renlerex.sae.redox;

import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sai.pmi.IValueCalculator;

/**
 * <p>Title: RotationProperty</p>
 * <p>Description: Property for saving RotationMatrixes</p>
 *
 */
class     RotationProperty extends Property
{


  /**
   * RotationProperty serial id
   */
  static final long serialVersionUID = 6684863773433846922L;

  /**
   * default constructor.
   */
  public RotationProperty(Entity parent)
  {
    super(parent);
  }

  /**
   * constructor that takes initial value for rotationmatrix as a parameter.
   */
  public RotationProperty(Entity parent, RotationMatrix matrix)
  {
    super(parent);
    // Sets the value directly instead of calling the overridable setValue.
    super.setValuePrimitive(matrix);
  }

  /**
   * setter for the RotationMatrix value in the property.
   */
  public void setValue(RotationMatrix matrix, boolean userSetting)
	{
		// The cast selects the Object overload; without it the call would recurse into this
		// method.
		setValue((Object) matrix, userSetting);
	}

  /**
   * Sets the RotationMatrix value as a non-user setting.
   */
  public void setValue(RotationMatrix matrix){
		setValue(matrix, false);
	}

  protected void setValue(Object newValue, boolean userSetting){
		super.setValuePrimitive(newValue, userSetting);
	}

  /**
   * returns the RotationMatrix value of the property.
   */
  public RotationMatrix getRotationValue(){
    // Throws ClassCastException if the stored value is not a RotationMatrix.
    return (RotationMatrix)getValue();
  }

  /*
   * The rotation value is never calculated.
   */
  protected Object calculateValue(IValueCalculator calculator)
  {
    // The value can only be set, never calculated.
    throw new UnsupportedOperationException("calculating value of RotationProperty!");
  }
  
}
