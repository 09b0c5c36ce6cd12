/*
 * Base for actions that export to Excel. It binds the name, description and small icon resource
 * keys to the owning plug-in, starts enabled, and keeps an optional default path for subclasses.
 */
package com.renlerex.saf.plugins.externaldataplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;

public abstract class ExportToExcelAction extends AbstractPluginAction<ExternalDataPlugin> {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set; the setter and getter store and return it unchanged.
	 */
	private String defaultPath = null;
	
	public void setDefaultPath(String pDefaultPath) {
		defaultPath = pDefaultPath;
	}
	
	public String getDefaultPath() {
		return defaultPath;
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @param pPlugIn
	 *            Our owner plugin.
	 */
	public ExportToExcelAction(ExternalDataPlugin pPlugIn) {
		super(pPlugIn, "ExportToExcelAction.NAME", "ExportToExcelAction.DESCRIPTION",
				"ExportToExcelAction.SMALL_ICON", 1);

		setEnabled(true);
	}

}
