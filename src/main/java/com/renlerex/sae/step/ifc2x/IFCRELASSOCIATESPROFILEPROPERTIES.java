/*
 * Profile properties association that reads three values after the related objects: the profile
 * properties at 5, a shape aspect for section location at 6 and an orientation selection at 7.
 * None of them has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSOCIATESPROFILEPROPERTIES extends IFCRELASSOCIATES {
	protected IFCPROFILEPROPERTIES RelatingProfileProperties;
	protected IFCSHAPEASPECT ProfileSectionLocation;
	protected IFCORIENTATIONSELECT ProfileOrientation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProfileProperties = at(a, 5, IFCPROFILEPROPERTIES.class);
		ProfileSectionLocation = at(a, 6, IFCSHAPEASPECT.class);
		ProfileOrientation = at(a, 7, IFCORIENTATIONSELECT.class);
	}
}
