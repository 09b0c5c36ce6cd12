/*
 * Style model subtype with no fields or attribute handling of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTYLEDREPRESENTATION extends IFCSTYLEMODEL {
}
