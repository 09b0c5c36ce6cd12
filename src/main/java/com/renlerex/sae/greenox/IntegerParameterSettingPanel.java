/*
 * Edits an IntegerParameter through a WholeNumberField. MyDocumentListener writes the field's
 * value into the parameter on every text insertion or removal, so the parameter follows the text
 * as it is typed. Each typed key also calls notifyParameterChange. cancel and updateValue copy
 * values back into the field.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.WholeNumberField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Panel to show Integer parameters.<br>
 * 
 */
public class IntegerParameterSettingPanel extends ConstraintParameterSettingPanel<IntegerParameter>
{
	WholeNumberField integerParameterField = new WholeNumberField( 0, 10 );

	public void setIntegerValue( int value )
	{
		integerParameterField.setValue( value );
	}

	public int getIntegerValue()
	{
		return integerParameterField.getValue();
	}

	/**
	 * Creates a new IntegerParameterSettingPanel for the given parameter.
	 * 
	 * @param parameter
	 *            Integer parameter
	 */
	public IntegerParameterSettingPanel( IntegerParameter parameter )
	{
		super( parameter );

		// Requires the parameter value to be a non-null Integer; a null or other type throws here.
		setIntegerValue( ((Integer)parameter.getValue()).intValue() );
		integerParameterField.setMinimumSize( new Dimension( 100, 21 ) );
		integerParameterField.getDocument().addDocumentListener( new MyDocumentListener() );
		Document document = integerParameterField.getDocument();
		// This tag is what calculateValue checks before writing to the parameter.
		document.putProperty( "name", "integer" );
		createNameComponent();

		integerParameterField.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyTyped( KeyEvent e )
			{
				integerParameterField_keyTyped( e );
			}
		} );

	}

	void integerParameterField_keyTyped( KeyEvent e )
	{
		notifyParameterChange();
	}

	@Override
	public void cancel()
	{
		super.cancel();
		// Like the constructor, this needs a non-null Integer value.
		integerParameterField.setValue( ((Integer)parameter.getValue()).intValue() );
	}
	
	@Override
	protected Component createValueComponent()
	{
		return integerParameterField;
	}
	
	@Override
	protected void updateValue( Object value )
	{
		// A null or non-Integer value shows as 0.
		int ivalue = (value instanceof Integer) ? ((Integer)value).intValue() : 0;
		setIntegerValue( ivalue );
	}

	class MyDocumentListener implements DocumentListener
	{
		@Override
		public void insertUpdate( DocumentEvent e )
		{
			calculateValue( e );
		}

		@Override
		public void removeUpdate( DocumentEvent e )
		{
			calculateValue( e );
		}

		/**
		 * Fires only for attribute changes, which leave the number unchanged, so nothing is done.
		 */
		@Override
		public void changedUpdate( DocumentEvent e )
		{
		}

		private void calculateValue( DocumentEvent e )
		{
			Document whatsup = e.getDocument();
			if ( whatsup.getProperty( "name" ).equals( "integer" ) )
			{
				// Runs once per edit, so typing "42" stores 4 and then 42.
				Integer val = new Integer( getIntegerValue() );
				parameter.setValue( val );
			}
		}
	}
}
