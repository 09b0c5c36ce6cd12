/*
 * Marker type for date-time fields; through IFCMETRICVALUESELECT it also counts as a metric value.
 */
package com.renlerex.sae.step.ifc2x;

public interface IFCDATETIMESELECT extends IFCMETRICVALUESELECT {
}
