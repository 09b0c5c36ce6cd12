package com.renlerex.saf.core.ui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Main font configuration for the Renlerex Model Checker user interface.
 * 
 */
public final class Fonts
{
	private static final Font FONT;
	
	static
	{
		// The size is taken from the look-and-feel label font when the class loads, so the look
		// and feel should be set before this class is first used.
		Font labelFont = new JLabel().getFont();
		FONT = new Font("Dialog", Font.PLAIN, labelFont.getSize()); //$NON-NLS-1$
	}
	
	/**
	 * Private constructor to prevent instantiation;
	 */
	private Fonts() 
	{
		// Empty
	}
	
	/**
	 * Install the fonts used by {@code RenlerexModelChecker} user interface.
	 */
	public static void installUserInterfaceFont() 
	{
		FontUIResource fontUIResource = new FontUIResource( FONT );
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while( keys.hasMoreElements() ) 
		{
			Object key = keys.nextElement();
			Object value = UIManager.get( key );
			// Only FontUIResource entries are replaced, so fonts set explicitly by the application
			// stay as they are. Each keeps its size but becomes plain Dialog; an 11pt bold title
			// becomes 11pt plain.
			if( value instanceof FontUIResource ) 
			{
				FontUIResource old = (FontUIResource)value;
				float size = old.getSize();
				UIManager.put( key, fontUIResource.deriveFont( size ) );
			}
			
			// Option pane dialogs use the default label font instead.
			UIManager.put( "OptionPane.messageFont", new JLabel().getFont() ); //$NON-NLS-1$
			UIManager.put( "OptionPane.buttonFont", new JLabel().getFont() ); //$NON-NLS-1$
		}
	}
	
	/**
	 * Get the font used in the user interface elements of the checker.
	 * 
	 * @return The main font used in the user interface.
	 */
	public static Font getFont()
	{
		return FONT;
	}
}
