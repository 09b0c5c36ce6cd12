package com.renlerex.sae.renlerex.construction;

/**
 * SZone represents a zone in Renlerex data model.
 */
public class SZone extends SGroup
{
    // The Serial Version UID for this class.
    private static final long serialVersionUID = -2556338876811442502L;

}
