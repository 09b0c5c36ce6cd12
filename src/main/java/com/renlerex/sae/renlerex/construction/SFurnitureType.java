/*
 * Subclass of SType that declares no members beyond its serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * SFurnitureType : SType
 * 
 */
public class SFurnitureType extends SType {
	private static final long serialVersionUID = 7243539457762080794L;

}
