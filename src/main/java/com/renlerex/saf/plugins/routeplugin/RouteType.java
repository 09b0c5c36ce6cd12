package com.renlerex.saf.plugins.routeplugin;

/**
 * RouteType class provides the route types.
 */
public class RouteType {

    /**
     * Route type for direct linear routes.
     */
    public static final RouteType DIRECT_LINEAR = new RouteType();

    /**
     * Instances are compared by identity, and the private constructor keeps the set fixed at these
     * three.
     */
    public static final RouteType INDIRECT_LINEAR = new RouteType();

    public static final RouteType WALL_ALIGNED = new RouteType();

    /**
     * A private constructor for RouteType.
     */
    private RouteType() {
        // Private constructor ensures the uniqueness of route types.
    }
}
