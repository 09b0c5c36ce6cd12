/*
 * Holds one flag, false by default, changed only through setNew.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

public class WBase {
	private boolean isNew =false;
	
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean value) {
		isNew = value;
	}
}
