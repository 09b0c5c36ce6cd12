/*
 * Builds route graphs by hand from space vertices, door end points and edges, and checks shortest
 * routes under the default weights and under a BlockingWeightGetter. The weight getter is static
 * on RouteGraph, so a test sets it and it is cleared after every test. Each test gets a fresh
 * graph from the field.
 */
package com.renlerex.saf.plugins.routeplugin.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.routeplugin.graph.weightgetters.BlockingWeightGetter;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collections;

import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Test;

/**
 * Shortest routes between spaces: office A opens to lobby C directly and through corridor B; a
 * blocked door or space makes the route go round.
 */
public class RouteGraphTest
{
	private final RouteGraph graph = new RouteGraph();

	/**
	 * Every door side is a DOOR end point on the z = 0 plane, facing along x.
	 */
	private static RouteEndPoint doorSide(SDoor door, double x, double y)
	{
		return new RouteEndPoint(door, new Point(x, y, 0), new Vector3d(1, 0, 0), RouteEndPoint.DOOR);
	}

	/**
	 * Links two door sides with an edge that carries the door as its component, and adds the edge
	 * to the graph.
	 */
	private RouteGraphEdge door(SDoor door, RouteEndPoint side1, RouteEndPoint side2)
	{
		RouteGraphEdge edge = new RouteGraphEdge(side1, side2, new IComponent[] { door });
		graph.addEdge(edge);
		return edge;
	}

	/**
	 * Links a space vertex to a point with a SpaceEdge and adds the edge to the graph.
	 */
	private SpaceEdge walk(SpaceVertex space, RoutePoint point)
	{
		SpaceEdge edge = new SpaceEdge(space, point);
		graph.addEdge(edge);
		return edge;
	}

	@After
	public void noWeightGetter()
	{
		// Clears the static getter so that a blocking getter set in one test does not change
		// weights in the next.
		RouteGraph.setWeightGetter(null);
	}

	@Test
	public void theShortestRouteAvoidsABlockedDoor()
	{
		SpaceVertex office = new SpaceVertex(new Point(0, 0, 0), new SSpace());
		SpaceVertex corridor = new SpaceVertex(new Point(5000, 0, 0), new SSpace());
		SpaceVertex lobby = new SpaceVertex(new Point(5000, 5000, 0), new SSpace());
		SDoor officeToLobby = new SDoor();
		SDoor officeToCorridor = new SDoor();
		SDoor corridorToLobby = new SDoor();

		RouteEndPoint a1 = doorSide(officeToLobby, 1000, 1000), c1 = doorSide(officeToLobby, 1100, 1100);
		RouteEndPoint a2 = doorSide(officeToCorridor, 2000, 0), b1 = doorSide(officeToCorridor, 2100, 0);
		RouteEndPoint b2 = doorSide(corridorToLobby, 5000, 2000), c2 = doorSide(corridorToLobby, 5000, 2100);
		RouteEdge[] direct = { walk(office, a1), door(officeToLobby, a1, c1), walk(lobby, c1) };
		RouteEdge[] round = { walk(office, a2), door(officeToCorridor, a2, b1), walk(corridor, b1),
			walk(corridor, b2), door(corridorToLobby, b2, c2), walk(lobby, c2) };

		// Measured as straight lines between the given points, the direct chain is about 7070 long
		// and the chain through the corridor 10000.
		assertArrayEquals(direct, graph.getShortestRoute(office, lobby).getEdges());

		// Blocking the direct door leaves the corridor chain as the route with no blocked part.
		RouteGraph.setWeightGetter(new BlockingWeightGetter(Collections.singleton(officeToLobby)));
		assertArrayEquals(round, graph.getShortestRoute(office, lobby).getEdges());
	}

	@Test
	public void anEndGivenTwiceGetsARouteEachTime()
	{
		SpaceVertex office = new SpaceVertex(new Point(0, 0, 0), new SSpace());
		SpaceVertex lobby = new SpaceVertex(new Point(5000, 5000, 0), new SSpace());
		SDoor officeToLobby = new SDoor();
		RouteEndPoint a1 = doorSide(officeToLobby, 1000, 1000), c1 = doorSide(officeToLobby, 1100, 1100);
		RouteEdge[] direct = { walk(office, a1), door(officeToLobby, a1, c1), walk(lobby, c1) };

		Route[] routes = graph.getShortestRoutes(office, new RoutePoint[] { lobby, lobby });
		assertEquals(2, routes.length);
		assertArrayEquals(direct, routes[0].getEdges());
		assertArrayEquals(direct, routes[1].getEdges());
	}

	@Test
	public void aBlockedSpaceBlocksTheWalksThroughIt()
	{
		SSpace corridorSpace = new SSpace();
		SpaceVertex corridor = new SpaceVertex(new Point(5000, 0, 0), corridorSpace);
		SpaceVertex office = new SpaceVertex(new Point(0, 0, 0), new SSpace());
		RouteEndPoint side = doorSide(new SDoor(), 2000, 0);
		BlockingWeightGetter getter = new BlockingWeightGetter(Collections.singleton(corridorSpace));

		// The getter is asked directly: a walk through the blocked corridor weighs exactly
		// BLOCKING_WEIGHT, and a walk through the office weighs less.
		assertEquals(BlockingWeightGetter.BLOCKING_WEIGHT, getter.getWeight(walk(corridor, side)), 0);
		assertTrue(getter.getWeight(walk(office, side)) < BlockingWeightGetter.BLOCKING_WEIGHT);
	}
}
