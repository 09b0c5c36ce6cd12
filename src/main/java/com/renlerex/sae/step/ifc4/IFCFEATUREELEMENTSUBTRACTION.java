/*
 * Adds only a transient VoidsElements link, which this class never assigns.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFEATUREELEMENTSUBTRACTION extends IFCFEATUREELEMENT {
	protected transient IFCRELVOIDSELEMENT VoidsElements;
}
