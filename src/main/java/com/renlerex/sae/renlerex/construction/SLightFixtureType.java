/*
 * Subclass of SType that declares nothing but its serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * SLightFixtureType : SType
 * 
 */
public class SLightFixtureType extends SType {
	static final long serialVersionUID = 3415939196517148694L;

}
