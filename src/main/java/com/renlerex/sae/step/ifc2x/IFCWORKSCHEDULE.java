/*
 * Empty IFCWORKCONTROL subclass with no members, sharing all parent behaviour.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCWORKSCHEDULE extends IFCWORKCONTROL {
}
