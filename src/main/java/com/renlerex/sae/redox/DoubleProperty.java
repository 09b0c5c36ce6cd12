/*
 * Holds a Double-valued property of an entity, with the quantity type (0 to 5) choosing which
 * format class displays it. Every setter overload converts its input to a Double and passes it,
 * with a user-setting flag, to setValuePrimitive. Calculated values come from an IDoubleCalculator
 * that is evaluated against the parent entity. The static helpers first map a property name to a
 * quantity type and then map that type to a format class.
 */
package com.renlerex.sae.redox;

import com.renlerex.saf.plugins.unitsettingplugin.AngleFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;
import com.renlerex.sai.pmi.IDoubleProperty;
import com.renlerex.sai.pmi.IValueCalculator;

import java.text.DecimalFormat;

public class DoubleProperty extends Property<Double> 
                            implements IDoubleProperty {
  
    static final long serialVersionUID = -3549706623080027764L;
	
  /**
   * Shared instance that every zero passed to the double constructor or double setter is replaced
   * with.
   */
  private static final Double ZERO = new Double(0);
  /**
   * Must be 0 to 5; setQuantityType rejects any other value.
   */
  private int quantityType = 0;
  
  public DoubleProperty(Entity parent) {
    this(parent,0D);
  }
  
  public DoubleProperty(Entity parent,double value){
    super(parent,value == 0D?ZERO:new Double(value));
  }
  
  public DoubleProperty(Entity parent,double value,int anQuantityType){
    this(parent,value);
    setQuantityType(anQuantityType);
  }
  
  /**
   * A null value is reported on standard error and read as 0 rather than throwing.
   */
  public double getDoubleValue() {
    double result = 0;
    Double value = getValue();
    if(value == null){
      System.err.println("Value for property " + getName() + " of " + getParent().toString()+ " is null.");
    }
    else {
      result = value.doubleValue();
    }
    return result;
  }
  
  public void setValue(String newValue) {
    setValue(Double.parseDouble(newValue));
  }

  public void setValue(double newValue) {
    setValue(newValue, false);
  }

	public void setValue(Double newValue) {
	  setValue(newValue, false);
	}
  public void setValue(String newValue,boolean userSetting){
    setValue(Double.parseDouble(newValue),userSetting);
  }
  public void setValue(int newValue,boolean userSetting){
    setValue(new Double(newValue), userSetting);
  }
  /**
   * A newValue of 0 or -0 maps to ZERO, because == treats both as equal.
   */
  public void setValue(double newValue,boolean userSetting){
    Double value = newValue == 0D?ZERO:new Double(newValue);
    setValue(value,userSetting);
  }
  public void setValue(Double newValue, boolean userSetting) {
    setValuePrimitive(newValue, userSetting);
  }
  
  public int getQuantityType(){
    return quantityType;
  }
  
  /**
   * An out-of-range type throws before the assignment, so the previous type is kept.
   */
  public void setQuantityType(int ntype){
    // accepted types: generic, length, area, volume, percent, angle
    switch(ntype){
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      break;
    default:
      throw new IllegalArgumentException("Given quantity type: " + ntype + " is not allowed");
    }
    quantityType = ntype;
  }
  
  public static Class<?> getQuantityFormat(String name){
    int quantityType = getQuantityType(name);
    return getQuantityFormat(quantityType);
  }
  
  /**
   * Types 1 to 5 map to the unit formats, and 0 or any other number falls back to DecimalFormat.
   */
  public static Class<?> getQuantityFormat(int nQuantityType){
    Class<?> quantityFormat = null;
    switch(nQuantityType){
    case 1:        
      quantityFormat = LengthFormat.class;
      break;
    case 2:
      quantityFormat = AreaFormat.class;
      break;
    case 3:
      quantityFormat = VolumeFormat.class;
      break;
    case 4:
      quantityFormat = PercentFormat.class;
      break;
    case 5:
      quantityFormat = AngleFormat.class;
      break;      
    default:
      quantityFormat = DecimalFormat.class;        
        
    }
    return quantityFormat;
  }
  
  /**
   * For example, null gives 0, exactly "volume" gives 3, "areaTotal" or "roofArea" gives 2, and
   * "width" gives 1; types 4 and 5 are never returned.
   */
  public static int getQuantityType(String name){
    int quantityType;
    if(name == null){
      quantityType = 0;
    }
    else if(name.equals("volume")){
      quantityType = 3;
    }
    else if(name.startsWith("area") || name.endsWith("Area")){
      quantityType = 2;
    }
    else{
      quantityType = 1;
    } 
    return quantityType;
  }
  
  public Class<?> getQuantityFormat() {
    return getQuantityFormat(quantityType);
  }
  
  /**
   * Throws ClassCastException if the calculator is not an IDoubleCalculator or the parent is not
   * an IComponent.
   */
  protected Double calculateValue(IValueCalculator calculator){
    return new Double(((IDoubleCalculator)calculator).calculateValue((IComponent)getParent()));
  }
  
  public void setDoubleCalculator(IDoubleCalculator calculator){
    super.setCalculator(calculator);
  }

  /**
   * Marks the value as a user setting, while setDefaultValue stores the same value with the flag
   * false.
   */
  public void setDoubleValue(double value) {
    setValue(value, true);
  }

  public void setDefaultValue(double value) {
    setValue(value, false);
  }
  
  /**
   * Returns null when no calculator is set or when it computes another value type.
   */
  public IDoubleCalculator getDoubleCalculator(){
    IValueCalculator calculator = super.getCalculator();
    if (calculator instanceof IDoubleCalculator)
    {
    	return (IDoubleCalculator) calculator;
    }
    else
    {
    	return null;
    }
  }
}
