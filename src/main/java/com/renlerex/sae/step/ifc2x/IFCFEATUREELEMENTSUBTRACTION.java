/*
 * Feature element carrying a transient voiding relation link, which default serialization skips.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFEATUREELEMENTSUBTRACTION extends IFCFEATUREELEMENT {
	protected transient IFCRELVOIDSELEMENT VoidsElements;
}
