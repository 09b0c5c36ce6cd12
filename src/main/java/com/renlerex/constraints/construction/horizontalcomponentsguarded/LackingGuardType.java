package com.renlerex.constraints.construction.horizontalcomponentsguarded;

/**
 * An enumeration for all the different lacking guard problem types in the rule.
 */
enum LackingGuardType
{

    /**
     * When no guard is present near a horizontal component.
     *
     */
    MissingGuard(14),
    /**
     * When a guard exists but it is too short.
     *
     */
    TooShortVertical(12),
    /**
     * When a guard exists but has a hole big enough that a body can fall through
     *
     */
    HoleInVertical(10),
    /**
     * When the horizontal component has a hole in it which exceeds allowed dimensions
     *
     */
    HoleInHorizontal(8),
    /**
     * When the horizontal component is too narrow
     *
     */
    TooNarrowHorizontal(6),
    /**
     * When the horizontal component is positioned too low to see
     *
     */
    TooLowHorizontal(4),
    /**
     * When the horizontal component is positioned too far from the guard
     *
     */
    TooFarHorizontal(2),
    /**
     * Used as a dummy value
     *
     */
    Unknown(0);

    /**
     * Priorities fall by two in declaration order, from 14 down to 0. Earlier constants therefore
     * always rank higher, and Unknown always ranks lowest.
     */
    private int priority;

    LackingGuardType(int priority)
    {
        this.priority = priority;
    }

    /**
     * Returns the priority of the lacking guard type. The higher the value, the higher the
     * priority.
     *
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }
}
