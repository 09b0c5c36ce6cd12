package com.renlerex.sae.greenox;

import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Component;
import java.text.ParseException;
import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Setting panel for a parameter holding a value with a unit.
 * The value is edited in a text field and written back to the parameter
 * whenever the text changes.
 */

public class ValueWithUnitParameterSettingPanel
	extends ConstraintParameterSettingPanel<ValueWithUnitParameter> {
	
	private ValueWithUnitField textField = null;
	
	/**
	 * the constructor
	 */
	public ValueWithUnitParameterSettingPanel(ValueWithUnitParameter parameter) {
		this(null,parameter);
   }

	
	/**
	 * the constructor
	 * @param format the format 
	 */
   public ValueWithUnitParameterSettingPanel(UnitFormat format, ValueWithUnitParameter parameter) {
		super(parameter);
		
		textField = new ValueWithUnitField(format);
		
		MyDocumentListener myDocumentListener = new MyDocumentListener();
		
   	// The value is set before the listener is attached, so loading the initial value neither
   	// writes back to the parameter nor notifies a change.
   	textField.setValue(parameter.getValue());
		textField.getDocument().addDocumentListener(myDocumentListener);  
		
		createNameComponent();
	}
   
   
   /**
    * This call-back method is called when "Cancel" button is clicked.
    */   
   @Override
   public void cancel() {
		super.cancel();
		
		textField.setValue(this.parameter.getValue());
	}
   
   class MyDocumentListener implements DocumentListener {

		public void insertUpdate(DocumentEvent e) {
			setValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			setValue(e);
		}

		/**
		 * Attribute changes leave the text as it is, so they are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {
		}


		/* Updates the parameter value according to the 
		 * value from the text field.
		 * 
		 * @param e the document event
		 */
		@SuppressWarnings("unchecked")
		private void setValue(DocumentEvent e) {
			// While the text does not parse, commitEdit throws ParseException, which is ignored.
			// The parameter keeps its last valid value until the text parses again.
			try {
				Object oldValue = parameter.getValue();
				textField.commitEdit();
				Object newValue = textField.getValue();

				// Only a value that differs is written and notified.
				if (!Objects.equals(oldValue, newValue)) {
					parameter.setValue(newValue);
					notifyParameterChange();
				}
			} catch (ParseException e1) {};

		}
	}  

   @Override
	protected Component createValueComponent() {
	   return textField;
	}
	
	@Override
	protected void updateValue(Object value) {
		textField.setValue(value);
	}  
	
}
