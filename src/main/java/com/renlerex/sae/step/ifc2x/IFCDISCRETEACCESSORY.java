/*
 * Element component subclass that adds no fields or methods.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISCRETEACCESSORY extends IFCELEMENTCOMPONENT {
}
