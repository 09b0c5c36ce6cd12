/*
 * Subclass of SType declaring nothing but its serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

/**
 * SObjectType : SType
 * 
 */
public class SObjectType extends SType {
	static final long serialVersionUID = -8076221652637190607L;

}
