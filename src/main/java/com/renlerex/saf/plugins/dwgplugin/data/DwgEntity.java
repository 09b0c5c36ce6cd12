package com.renlerex.saf.plugins.dwgplugin.data;

/**
 * DWG data item that is mapped to a model entity under its id.
 */
public abstract class DwgEntity extends DwgItem {

	private final String id;

	protected DwgEntity(String id) {
		this.id = id;
	}

	/**
	 * Get the id the converted entity is looked up by.
	 */
	public String getId() {
		return id;
	}
}
