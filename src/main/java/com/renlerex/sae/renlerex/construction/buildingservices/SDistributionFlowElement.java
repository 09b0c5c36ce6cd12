package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Base of the flow element classes; it adds no members.
 */
public class SDistributionFlowElement extends SDistributionElement
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3256722875133014064L;

}
