package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.routeplugin.graph.Route;
import com.renlerex.saf.plugins.routeplugin.graph.routegenerators.RouteGenerator;

/**
 * Finds the routes that start from a space, and tells how their edges are measured.
 */
public interface RouteSolver
{
    public Route[] getRoutes(SSpace space);

    public RouteGenerator getRouteGenerator();
}
