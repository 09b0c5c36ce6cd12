/*
 * Builds a radio button whose label, tooltip, tip text and tip priority come from a resource
 * bundle. Each value is read under the given key plus the suffix .NAME, .SHORT_DESCRIPTION, .TIP
 * or .TIP_PRIORITY. The tip data is exposed through TipInterface.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.TipInterface;

import java.awt.Point;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JRadioButton;

public class SafRadioButton 
	extends JRadioButton
    implements TipInterface {

	private static final long serialVersionUID = 1L;

	private String tip = null;
    private int tipPriority = 0;
    
	//////////////////////////////////////////////////////////////////

    public SafRadioButton(String key, ResourceBundle res) {
		super();
		setText(			tryGetString(res, key + ".NAME"));
		setToolTipText(		tryGetString(res, key + ".SHORT_DESCRIPTION"));
        tip =				tryGetString(res, key + ".TIP");

        // Priority stays 0 when the entry is absent or is not an integer; for example, a value of
        // "high" prints a stack trace and leaves 0.
        int p = 0;
        String value = tryGetString(res, key + ".TIP_PRIORITY");
        if(value != null) {
        	try {
                p = Integer.parseInt(value);
            }
            catch(Exception e) {
				e.printStackTrace();
            }
        }
		tipPriority = p;
    }
    
    /**
     * Turns a missing key into null instead of an exception, so each suffixed entry is optional
     * and its property is simply left null.
     */
    private final String tryGetString(ResourceBundle res, String key) {
    	String result = null;
    	try {
    		result = res.getString(key);
    	}
    	catch (MissingResourceException e) {
    	}
    	return result;
    }

    //////////////////////////////////////////////////////////////////

	@Override
	public String getTip() { return tip; }

	@Override
	public int getTipPriority() { return tipPriority; }

	@Override
	public Point getTipLocation() { return new Point(8, 8); }
}
