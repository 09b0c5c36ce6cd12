/*
 * Base class with a transient annotated-surface vector that it never assigns.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCTEXTURECOORDINATE extends SuperRoot {
	protected transient IFCANNOTATIONSURFACE_VECTOR AnnotatedSurface;
}
