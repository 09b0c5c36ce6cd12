/*
 * Builds an Octree over box-shaped rooms and checks its box and ray queries against a full scan of
 * the same list. Room implements OctreeNode through its min and max corners. The layout has 5
 * storeys of 8 × 8 rooms, each 4000 wide on a 5000 grid and 3000 high, plus one hall spanning all
 * storeys, so the expected counts can be worked out.
 */
package com.renlerex.sae.geometry.octree;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * The space tree answers box and ray queries with exactly the rooms a full scan finds.
 */
public class OctreeTest
{
	private static final class Room implements OctreeNode
	{
		private final Point3d min;
		private final Point3d max;

		Room(double x, double y, double z, double size)
		{
			min = new Point3d(x, y, z);
			// Every room is 3000 high; size sets only x and y.
			max = new Point3d(x + size, y + size, z + 3000);
		}

		public Point3d getMin()
		{
			return min;
		}

		public Point3d getMax()
		{
			return max;
		}
	}

	@Test
	public void queriesFindTheSameRoomsAsAFullScan()
	{
		// 5 storeys of 8 x 8 rooms, and a hall spanning the middle of every storey
		List<Room> rooms = new ArrayList<>();
		for (int z = 0; z < 5; z++)
			for (int x = 0; x < 8; x++)
				for (int y = 0; y < 8; y++)
					rooms.add(new Room(x * 5000, y * 5000, z * 3000, 4000));
		Room hall = new Room(15000, 15000, 0, 10000);
		// max is the same object getMax returns, so raising z here makes the hall span z 0..15000,
		// all five storeys, before the tree is built.
		hall.max.z = 15000;
		rooms.add(hall);
		Octree<Room> tree = Octree.createOctree(rooms, 8, 4);
		// The tree bounds enclose all rooms: x from 0, and z up to the hall's 15000.
		assertEquals(0, tree.getMin().x, 0);
		assertEquals(15000, tree.getMax().z, 0);

		// Worked count: only storey 1 (z 3000..6000) meets z 4000..5000. Grid columns x 1..4 and
		// rows y 1..3 meet the box, touching edges included, giving 4 × 3 = 12, plus the hall, for
		// 13.
		Point3d lo = new Point3d(9000, 9000, 4000), hi = new Point3d(21000, 16000, 5000);
		HashSet<Room> found = new HashSet<>();
		tree.searchBox(lo, hi, found);
		HashSet<Room> expected = new HashSet<>();
		for (Room r : rooms)
			if (r.min.x <= hi.x && lo.x <= r.max.x && r.min.y <= hi.y && lo.y <= r.max.y && r.min.z <= hi.z
					&& lo.z <= r.max.z)
				expected.add(r);
		assertEquals(expected, found);
		assertEquals(13, found.size());

		// a ray along the storey 1 corridor line y = 2000
		ArrayList<Room> hit = new ArrayList<>();
		// The ray at y 2000, z 4500 runs along +x through row y = 0 of storey 1 and hits all 8
		// rooms. The hall, at y 15000..25000, is missed. Pointed along −x, the ray heads away from
		// every room and finds none.
		tree.searchRay(new Point3d(-1000, 2000, 4500), new Vector3d(1, 0, 0), true, hit);
		assertEquals(8, hit.size());
		hit.clear();
		tree.searchRay(new Point3d(-1000, 2000, 4500), new Vector3d(-1, 0, 0), true, hit);
		assertEquals(0, hit.size());
	}
}
