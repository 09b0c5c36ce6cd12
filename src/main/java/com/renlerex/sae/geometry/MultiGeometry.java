/*
 * Merges child geometries into one boundary representation, keeping each child's parent and model
 * in step. The constructor, setGeometries and replaceGeometry all end in buildBrep, which sorts
 * children by transformed geometry hash, counts triangles and material runs, and fills nine floats
 * per triangle in that order. It then derives RGBA colors only when more than one run exists.
 * Volume, validity and deletion are delegated to the children.
 */
package com.renlerex.sae.geometry;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SHasGeometry;
import com.renlerex.saf.plugins.java3dplugin.java3d.Java3dTriangleIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

/**
 * Class representing multiple geometries combined into one boundary representation.
 */
public class MultiGeometry extends BoundaryRepresentation
{
	private static final long serialVersionUID = -5719558195978830259L;

	final private ArrayList<GEntity> geometries;

	public MultiGeometry(Collection<GEntity> geometries)
	{
		super();

		this.geometries = new ArrayList<GEntity>(geometries.size());
		setGeometries(geometries);
		buildBrep();
	}

	@Override
	protected void setModel(Model model)
	{
		super.setModel(model);
		setModelForGeometries(model);
	}

	private void setModelForGeometries(Model model)
	{
		// The list is final and assigned in the constructor, so it can only be null if this runs
		// before that assignment.
		if (geometries != null)
		{
			for (Iterator<GEntity> iterator = geometries.iterator(); iterator.hasNext(); )
			{
				GEntity gentity = iterator.next();
				if (gentity.isDeleted())
				{
					// Iterator.remove drops deleted children during the walk without a
					// ConcurrentModificationException; the rest are added to the model.
					iterator.remove();
				}
				else
				{
					model.add(gentity);
				}
			}
		}
	}

	/**
	 * Sets the geometries of this multigeometry, detaching them from their previous parents
	 * and releasing the old geometries that are not part of the new set.
	 * @param newGeometries set of new geometries
	 */
	public void setGeometries(Collection<GEntity> newGeometries)
	{
		// The copy matters when a caller passes this object's own list: clear() below would
		// otherwise empty the new set too. It also leaves the caller's collection unchanged.
		newGeometries = new ArrayList<GEntity>(newGeometries);
		// Once the children that stay are removed, only the dropped ones remain here to be
		// detached.
		geometries.removeAll(newGeometries);
		for (GEntity ge : geometries)
		{
			ge.setParent(null);
		}
		for (GEntity geom : newGeometries)
		{
			// A child held by other items through SHasGeometry is unrelated from every such item
			// and detached before it is adopted.
			SortedSet<Item> parents = geom.getRelated(SHasGeometry.class, false);
			if (! parents.isEmpty() )
			{
				for (Item parent : parents)
				{
					parent.unrelate(SHasGeometry.class, geom);
				}
				geom.setParent(null);
			}
		}
		geometries.clear();
		geometries.addAll(newGeometries);
		if (getModel() != null)
		{
			setModelForGeometries(getModel());
		}
		buildBrep();
		resetGeometryHashValue();
	}

	/**
	 * Returns the collection of geometries that this multigeometry consists of.
	 */
	public Collection<GEntity> getGeometries()
	{
		return geometries;
	}

	@Override
	public MaterialInfo getImportedMaterialInfo()
	{
		MaterialInfo info = super.getImportedMaterialInfo();
		if (info == null)
		{
			// With no material of its own, the children are scanned: the first transparent one
			// wins, otherwise the last non-null one. Opaque A, null B and opaque C give C; a
			// transparent A gives A.
			for (GEntity geom: geometries)
			{
				MaterialInfo childInfo = geom.getImportedMaterialInfo();
				if (childInfo != null)
				{
					info = childInfo;
					if (info.transparency > 0)
					{
						break;
					}
				}
			}
		}
		return info;
	}

	private static final class HashValueSorter implements Comparator<GEntity>
	{
		public int compare(GEntity o1, GEntity o2)
		{
			long h1 = o1.getTransformedGeometryHashValue();
			long h2 = o2.getTransformedGeometryHashValue();
			// Explicit comparison keeps the sign right for any long values, which a subtraction
			// cast to int would not.
			return (h1 < h2) ? -1 : ((h1==h2) ? 0 : 1);
		}
	}

	private void buildBrep()
	{
		// Sorting fixes the order used by both passes below, so material runs and vertex order
		// stay aligned.
		Collections.sort(geometries, new HashValueSorter());

		int totalTris = 0;
		int size = geometries.size();

		ArrayList<MaterialInfo> materials = new ArrayList<MaterialInfo>();
		ArrayList<Integer> materialCounts = new ArrayList<Integer>();

		for (int i = 0; i < size; i++)
		{
			GEntity gEntity = geometries.get(i);
			GeometryArray ga = gEntity.getGeometryArray();
			// The transform is null because only the count is needed here; it sizes the array, and
			// each child's material run covers triCount * 3 vertices.
			int triCount = new Java3dTriangleIterator(ga, null).size();
			totalTris += triCount;
			MaterialInfo material = gEntity.getImportedMaterialInfo();
			addMaterial(materials, materialCounts, material, triCount * 3);
		}

		Point3f p1 = new Point3f();
		Point3f p2 = new Point3f();
		Point3f p3 = new Point3f();

		float[] vertices = new float[totalTris * 9];
		int v = 0;

		for (int i = 0; i < size; i++)
		{
			GEntity gentity = geometries.get(i);
			GeometryArray ga = gentity.getGeometryArray();
			Transform3D transform = gentity.getTransformation();

			Java3dTriangleIterator iter = new Java3dTriangleIterator(ga, transform);

			while (iter.hasNext())
			{
				iter.next(p1, p2, p3);

				vertices[v++] = p1.x;
				vertices[v++] = p1.y;
				vertices[v++] = p1.z;
				vertices[v++] = p2.x;
				vertices[v++] = p2.y;
				vertices[v++] = p2.z;
				vertices[v++] = p3.x;
				vertices[v++] = p3.y;
				vertices[v++] = p3.z;
			}
		}

		setTriangles(vertices);

		float [] colors = getColors(materials, materialCounts);

		setColors(colors);
	}

	private float[] getColors(ArrayList<MaterialInfo> materialList, ArrayList<Integer> materialVertexList)
	{
		float[] colors = null;

		// Fewer than two runs returns null, so a single-material geometry gets no per-vertex
		// colors.
		if (materialList != null && materialVertexList != null && materialList.size() > 1 &&
				materialVertexList.size() == materialList.size() )
		{
			final int matSize = materialList.size();
			int totalCount = 0;

			for (int i = 0; i < matSize; i++)
			{
				totalCount += materialVertexList.get(i);
			}

			// Children without a material add vertices but no run, so the counts disagree and no
			// colors are returned; totalCount * 3 allows for three coordinates per vertex.
			if (totalCount * 3 != getPoints().length)
			{
				return null;
			}

			// Uses four floats per vertex, RGBA with alpha = 1 - transparency; runs of 36 and 24
			// vertices give 240 floats.
			colors = new float[totalCount * 4];

			int k = 0;

			for (int i = 0; i < matSize; i++)
			{
				int count = materialVertexList.get(i);
				MaterialInfo material = materialList.get(i);
				float a = 1 - material.transparency;
				float r = material.red;
				float g = material.green;
				float b = material.blue;

				for (int j = 0; j < count; j++)
				{
					colors[k++] = r;
					colors[k++] = g;
					colors[k++] = b;
					colors[k++] = a;
				}
			}
		}

		return colors;
	}

	static private void addMaterial(ArrayList<MaterialInfo> materials, ArrayList<Integer> counts,
			MaterialInfo material, int vertexCount)
	{
		if (material == null || vertexCount <= 0)
		{
			return;
		}
		else if (materials.isEmpty())
		{
			materials.add(material);
			counts.add(Integer.valueOf(vertexCount));
		}
		else
		{
			int index = materials.size() - 1;
			MaterialInfo last = materials.get(index);

			// Only adjacent equal materials merge: A, A, B, A yields runs A (two children), B, A.
			if (last.equals(material))
			{
				counts.set(index, counts.get(index) + vertexCount);
			}
			else
			{
				materials.add(material);
				counts.add(Integer.valueOf(vertexCount));
			}
		}
	}

	@Override
	public double getVolume()
	{
		// A value of -1.0 marks an uncomputed volume; the first call sums the children's volumes
		// and caches the result.
		if (volume == -1.0)
		{
			volume = 0;
			for (GEntity geom : geometries)
			{
				volume += geom.getVolume();
			}
		}
		return volume;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.sae.geometry.BoundaryRepresentation#delete()
	 */
	public void delete()
	{
		for (GEntity geom : geometries)
		{
			geom.delete();
		}
		geometries.clear();
		super.delete();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.sae.geometry.BoundaryRepresentation#setParent(com.renlerex.sae.redox.Item)
	 */
	public void setParent(Item parent)
	{
		super.setParent(parent);
		// Each child is reparented to this multigeometry, not to the given parent.
		for (GEntity geom: geometries)
		{
			geom.setParent(this);
		}
	}

	public void replaceGeometry(GEntity oldGeometry, GEntity newGeometry)
	{
		for (int i = 0; i < geometries.size(); i++)
		{
			// Matches by identity, replaces only the first occurrence and rebuilds only when a
			// match is found; the hash is reset either way.
			if (geometries.get(i) == oldGeometry)
			{
				oldGeometry.setParent(null);
				geometries.set(i, newGeometry);
				newGeometry.setParent(this);
				buildBrep();
				break;
			}
		}
		resetGeometryHashValue();
	}

	/**
	 * Checks if candidate looks to be valid geometry.
	 * @return boolean validity
	 */
	public boolean isValid()
	{
		boolean brepValid = super.isValid();
		if (brepValid)
		{
			// Stops at the first invalid child; the result is true only if the base check and
			// every child pass.
			for (int i =0 ; brepValid && i < geometries.size(); i++)
			{
				brepValid &= geometries.get(i).isValid();
				if (!brepValid) {
					break;
				}
			}
		}
		return brepValid;
	}
}
