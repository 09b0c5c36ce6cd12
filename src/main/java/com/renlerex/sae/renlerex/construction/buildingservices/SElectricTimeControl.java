package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SElectricTimeControl represents an electric time control object in Renlerex data model.
 */
public class SElectricTimeControl extends SFlowController
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3832898870987272754L;
}
