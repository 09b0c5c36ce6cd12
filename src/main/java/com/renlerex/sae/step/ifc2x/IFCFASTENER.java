/*
 * Element component subclass with no fields of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFASTENER extends IFCELEMENTCOMPONENT {
}
