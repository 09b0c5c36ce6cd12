package com.renlerex.constraints.construction;

import java.io.Serializable;

/**
 * Distance requirement of one row of the old distances-between-spaces tables (stream versions 0 to
 * 2): the destination space and the limits of the distance to it.
 */
class DistanceRequirement implements Serializable
{
    private static final long serialVersionUID = 1L;

    String spaceType;
    String spaceName;
    String spaceNumber;
    boolean directAccessRequired;
    boolean isSameStorey;
    boolean route;
    boolean minDistanceRequired;
    double minDistance;
    boolean maxDistanceRequired;
    double maxDistance;
}
