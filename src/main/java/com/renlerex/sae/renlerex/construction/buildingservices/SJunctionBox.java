package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * SJunctionBox represents a junction box object in Renlerex data model.
 */
public class SJunctionBox extends SFlowFitting
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = 3257288011158205494L;
}
