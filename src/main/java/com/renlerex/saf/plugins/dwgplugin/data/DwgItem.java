package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

/**
 * Base for DWG data items that convert themselves into the model.
 */
public abstract class DwgItem {

	/**
	 * Convert the data contained in implementing class.
	 */
	public abstract boolean convert(DwgIntegration serializer);
}
