/*
 * Entity pairing a manufacturer object property with a reference string, both constructed with
 * this entity. SElement points to it through its manufactureInformation property.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;

/**
 * SManufacturerInformation : SEntity
 * 
 */
public class SManufacturerInformation extends SEntity {
	private static final long serialVersionUID = 1597774979401648554L;

	/**
	 * IfcManufactureInformation 'orphaned' inverse property
	 *  Mapped to IfcManufactureInformation.Element
	 */
	public ObjectProperty manufacturer = new ObjectProperty<>(this);
	
	/**
	 *    IfcManufactureInformation.AssetReferenceNumber
	 */
	public StringProperty reference = new StringProperty(this);
}
