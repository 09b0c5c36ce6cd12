package com.renlerex.sae.greenox;

import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Setting panel that edits a RealParameter through a ValueWithUnitField. Each edit that parses is
 * written straight into the parameter.
 */
public class RealParameterSettingPanel extends ConstraintParameterSettingPanel<RealParameter> {  
  
  ValueWithUnitField realParameterField = null;  
  
  /**
   * Delegate method to set a value for showing in the setting panel
   * @param value
   */
  protected void setRealValue(Double value) {
    realParameterField.setValue(value);
  }  

  /**
   * Delegate method to get a value from the setting panel
   * @return The value given by a user or null if it is not a valid format.
   */
  protected Double getRealValue() {
    // Assumes the field holds a Double or null.
    return (Double) realParameterField.getValue();
  }  
  
  /**
   * Constructor
   * @param parameter Parameter to show in this panel
   * @param format a format for the text field
   */
  public RealParameterSettingPanel(RealParameter parameter, Format format) {
    super(parameter); 
    
    realParameterField = new ValueWithUnitField(format);
    
    // The parameter's initial value must be a Double or null, or this cast fails.
    setRealValue((Double) parameter.getValue());
    realParameterField.setMinimumSize(new Dimension(100, 21));
    realParameterField.getDocument().addDocumentListener(new MyDocumentListener());
    realParameterField.getDocument().putProperty("name", "real");
   
    realParameterField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        realParameterField_keyTyped(e);
      }
    });
  }    
  
  /**
   * 
   * @param e
   */
  void realParameterField_keyTyped(KeyEvent e) {
    // Component parameter does not yet including latest change in value.
    notifyParameterChange();
  }  
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#cancel()
   */
  @Override
  public void cancel() {
    super.cancel();
    // Runs after super.cancel, so the field shows the value the parameter holds once cancelling is
    // done.
    realParameterField.setValue(parameter.getValue());
  }    
  
 
  /**
   * Document listener which catches any changes to the text field
   */
  class MyDocumentListener implements DocumentListener {
        
    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
      setValue(e);
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
      setValue(e);
    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }
    
    /**
     * Calculates the value of field and sets the value of the parameter.
     */
    private void setValue(DocumentEvent e) {
      try {        
        Object oldValue = parameter.getValue();
        // Text that does not parse raises ParseException. The parameter then keeps its last value
        // that did parse.
        realParameterField.commitEdit();
        Object newValue = realParameterField.getValue();
        // Set and update only if the value has a different value
        if (!Objects.equals(oldValue, newValue)) {          
          parameter.setValue(newValue);  
          // The value is set before notifying, so listeners read the new value.
          notifyParameterChange();
        } 
      } catch (ParseException ex) {        
      }
    }
  }  

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#createValueComponent()
   */
  @Override
  protected Component createValueComponent() {
    return realParameterField;
  }

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#updateValue(java.lang.Object)
   */
  @Override
  protected void updateValue(Object value) {
    // Protected against wrong type
    Double d = value instanceof Double ? (Double) value : new Double(0);    
    // Any non-Double value, including null, is shown as 0.0.
    setRealValue(d);
  }
  /**
   * Set the format of the value in the field 
   * @param format
   */
  public void setFormat(Format format) {
    DefaultFormatterFactory factory;
    // A NumberFormat gets a NumberFormatter, so parsed text becomes a number. Any other Format
    // gets the generic InternationalFormatter. This replaces the formatter the field was built
    // with.
    if (format instanceof NumberFormat) {
      // We could be using InternationalFormatter also
      factory = 
          new DefaultFormatterFactory(
              new NumberFormatter((NumberFormat) format));
    } else {
      factory = new DefaultFormatterFactory(
                    new InternationalFormatter(format));
    }    
    realParameterField.setFormatterFactory(factory); 
  }
}
