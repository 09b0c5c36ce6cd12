package com.renlerex.modelchecker;

import java.util.ResourceBundle;

/**
 * Texts of the application, from the bundle com.renlerex.modelchecker.SMCRes.
 */
public final class SMCRes
{
	private static final String BUNDLE_NAME = SMCRes.class.getName();

	private SMCRes()
	{
	}

	public static String getString(String key)
	{
		return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
	}
}
