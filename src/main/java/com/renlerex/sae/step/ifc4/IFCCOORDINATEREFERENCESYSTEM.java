/*
 * Coordinate reference system holding a name, description, geodetic datum and vertical datum at
 * indexes 0 to 3. Because it implements IFCCOORDINATEREFERENCESYSTEMSELECT, it can serve as the
 * source of an IFCCOORDINATEOPERATION.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCOORDINATEREFERENCESYSTEM extends SuperRoot implements IFCCOORDINATEREFERENCESYSTEMSELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCIDENTIFIER GeodeticDatum;
	protected IFCIDENTIFIER VerticalDatum;
	/**
	 * Transient, and setAllAttributes does not assign it.
	 */
	protected transient List<IFCCOORDINATEOPERATION> HasCoordinateOperation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		GeodeticDatum = at(a, 2, IFCIDENTIFIER.class);
		VerticalDatum = at(a, 3, IFCIDENTIFIER.class);
	}
}
