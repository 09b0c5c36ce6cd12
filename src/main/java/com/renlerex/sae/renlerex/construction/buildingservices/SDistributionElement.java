package com.renlerex.sae.renlerex.construction.buildingservices;

import com.renlerex.sae.renlerex.construction.SElement;

/**
 * Base of the distribution element classes; it adds no members.
 */
public class SDistributionElement extends SElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3258408435015169585L;

}
