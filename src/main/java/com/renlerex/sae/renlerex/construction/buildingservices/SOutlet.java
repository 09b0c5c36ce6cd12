package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SOutlet represents an outlet object in Renlerex data model.
 */
public class SOutlet extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257564005806716208L;
}
