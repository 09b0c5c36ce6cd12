/*
 * Holds three labels, the file extension, MIME content type and MIME subtype, which
 * setAllAttributes reads from attribute positions 0, 1 and 2 after the superclass has read the
 * list.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDOCUMENTELECTRONICFORMAT extends SuperRoot {
	protected IFCLABEL FileExtension;
	protected IFCLABEL MimeContentType;
	protected IFCLABEL MimeSubtype;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FileExtension = at(a, 0, IFCLABEL.class);
		MimeContentType = at(a, 1, IFCLABEL.class);
		MimeSubtype = at(a, 2, IFCLABEL.class);
	}
}
