package com.renlerex.sae.ui.res;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the sae.ui package, from the bundle com.renlerex.sae.ui.res.Messages.
 */
public final class Messages {

	private static final String BUNDLE_NAME = Messages.class.getName();

	private Messages() {
	}

	public static String getString(String key) {
		return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
	}

	/**
	 * @return The text with {0}, {1}... replaced by the arguments
	 */
	public static String getString(String key, Object[] arguments) {
		return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key), arguments);
	}
}
