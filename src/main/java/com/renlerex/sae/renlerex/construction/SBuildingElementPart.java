/*
 * Adds no members to SElement; it only fixes its own serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

public class SBuildingElementPart extends SElement {

    private static final long serialVersionUID = 55011727878837476L;

}
