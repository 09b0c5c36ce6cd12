/*
 * Applied value subtype for costs, with no fields or overrides.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCOSTVALUE extends IFCAPPLIEDVALUE {
}
