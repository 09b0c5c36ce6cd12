package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Adds no members and serves only as a distinct model type.
 */
public class SSanitaryTerminal extends SFlowTerminal
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = -2301950616199359071L;

}
