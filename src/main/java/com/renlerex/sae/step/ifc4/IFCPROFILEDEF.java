/*
 * Profile definition that reads a profile type enumeration from index 0 and a name from index 1 of
 * the attribute list. Its two transient relation lists are not set here. getHasProperties returns
 * an empty list in place of null, while getProfileName may return null.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.Collections;
import java.util.List;

public class IFCPROFILEDEF extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected IFCPROFILETYPEENUM ProfileType;
	protected IFCLABEL ProfileName;
	/**
	 * Transient, so Java serialization leaves it out, and this class gives it no getter.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;
	protected transient List<IFCPROFILEPROPERTIES> HasProperties;

	public IFCLABEL getProfileName() {
		return ProfileName;
	}

	public List<IFCPROFILEPROPERTIES> getHasProperties() {
		return HasProperties != null ? HasProperties : Collections.<IFCPROFILEPROPERTIES>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProfileType = at(a, 0, IFCPROFILETYPEENUM.class);
		ProfileName = at(a, 1, IFCLABEL.class);
	}
}
