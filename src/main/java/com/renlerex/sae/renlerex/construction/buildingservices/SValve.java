package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Valve is a device that randomly or continuously controls fluid flow in a
 * distribution system.
 *
 */
public class SValve
    extends SFlowController
{
    /**
     * Fixed so serialized valves stay readable after recompiling.
     */
    private static final long serialVersionUID = 4050759390615385396L;
}
