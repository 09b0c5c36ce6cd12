/*
 * Holds an external reference whose location, identification and name come from positions 0 to 2,
 * with getters that return them as read. Implementing three select interfaces lets one reference
 * fill any slot typed by those interfaces.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCEXTERNALREFERENCE extends SuperRoot implements IFCLIGHTDISTRIBUTIONDATASOURCESELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCURIREFERENCE Location;
	protected IFCIDENTIFIER Identification;
	protected IFCLABEL Name;
	/**
	 * Transient, so Java serialization skips it; setAllAttributes never assigns it, and it has no
	 * getter.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> ExternalReferenceForResources;

	public IFCURIREFERENCE getLocation() {
		return Location;
	}

	public IFCIDENTIFIER getIdentification() {
		return Identification;
	}

	public IFCLABEL getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Location = at(a, 0, IFCURIREFERENCE.class);
		Identification = at(a, 1, IFCIDENTIFIER.class);
		Name = at(a, 2, IFCLABEL.class);
	}
}
