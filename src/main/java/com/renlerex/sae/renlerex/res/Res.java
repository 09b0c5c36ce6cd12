/*
 * Returns localized strings by key from one resource bundle, loaded and cached on first use.
 */
package com.renlerex.sae.renlerex.res;

import java.util.Locale;
import java.util.ResourceBundle;

public class Res {

	private static ResourceBundle res;

	public static String getString( String key ) {
		if ( res == null ) {
			res = ResourceBundle.getBundle("com.renlerex.sae.renlerex.res.RenlerexRes", Locale.getDefault(), Res.class.getClassLoader());
		}
		// A missing key throws MissingResourceException.
		return res.getString(key);
	}

}
