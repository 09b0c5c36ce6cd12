/*
 * Style model subtype with no added fields, inheriting all representation behaviour unchanged.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTYLEDREPRESENTATION extends IFCSTYLEMODEL {
}
