package com.renlerex.sae.greenox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Setting panel that edits a StringParameter through a plain text field. The document listener
 * writes every text change into the parameter and notifies the change listeners.
 */
public class StringParameterSettingPanel extends
    ConstraintParameterSettingPanel<StringParameter> {

  JTextField stringParameterField = null;

  /**
   * Delegate method to set a value for showing in the setting panel
   * @param str
   */
  public void setStringValue(String str) {
    stringParameterField.setText(str);
  }

  /**
   * Delegate method to get a value from the setting panel
   * @return The value given by a user.
   */
  public String getStringValue() {
    return stringParameterField.getText();
  }  
  
  /**
   * Constructor
   * @param parameter The parameter that this panel will modify 
   */
  public StringParameterSettingPanel(StringParameter parameter) {
    super(parameter);
    stringParameterField = new JTextField(10);
    // Uses getValueAsString, so an empty value first shows as the default text.
    stringParameterField.setText(parameter.getValueAsString());
    stringParameterField.setMinimumSize(new Dimension(100, 21));
    stringParameterField.getDocument().addDocumentListener(new MyDocumentListener());

    // calculateValue writes to the parameter only for documents tagged "string". A document
    // reaching the listener without this property would fail on the null lookup.
    stringParameterField.getDocument().putProperty("name", "string");   
    stringParameterField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        stringParameterField_keyTyped(e);
      }
    });
  } 

  /**
   * 
   * @param e
   */
  void stringParameterField_keyTyped(KeyEvent e) {
    // Component parameter does not yet including latest change in value.
    parameter.setValue(stringParameterField.getText()); 
    // The document listener notifies once it has stored the full text.
  }  

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#cancel()
   */
  @Override
  public void cancel() {
    super.cancel();
    // Requires the parameter value to be a String or null, which clears the field. Unlike the
    // constructor, this shows the raw value, so an empty value stays empty.
    stringParameterField.setText((String) parameter.getValue());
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
      calculateValue(e);      
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
      calculateValue(e);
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
    private void calculateValue(DocumentEvent e) {
      Document whatsup = e.getDocument();           
      if (whatsup.getProperty("name").equals("string")) {             
        String val = new String(getStringValue());                        
        parameter.setValue(val);
        notifyParameterChange();
      } 
    }
  }
  
  
  
  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#createValueComponent()
   */
  @Override
  protected Component createValueComponent() {
    return stringParameterField;
  }

  /**
   * (non-Javadoc)
   * @see com.renlerex.sae.greenox.ConstraintParameterSettingPanel#updateValue(java.lang.Object)
   */
  @Override
  protected void updateValue(Object value) {    
    // Null clears the field. setText fires the document listener, so the shown text is also
    // written into the parameter.
    if (value != null) {
      setStringValue(value.toString());
    } else {
      setStringValue("");
    }
  }

  
}
