package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SLightFixture represents a light fixture object in Renlerex data model.
 */
public class SLightFixture extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 4050199730590134578L;
}
