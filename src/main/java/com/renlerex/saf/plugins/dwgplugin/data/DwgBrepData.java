package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

import java.util.Arrays;

import javax.vecmath.Point3f;

/**
 * Representation for a shape that may need multiple data points defined. Includes required data
 * points and strip lengths and creates the correct type of geometry.
 */
public class DwgBrepData extends DwgGeometry {

	/** Points defining the brep. */
	protected Point3f[] points;
	/** Strip definition. Positive values define strips, negative values define holes
	 * belonging to the preceding strip. */
	protected int[] strips;

	/**
	 * Create shape data. The length unit scale is applied to the points.
	 */
	public DwgBrepData(long geometryId, int index, long layerIndex, int materialId,
			Point3f[] points, int[] grip) {
		super(Long.toString(geometryId), DwgComponent.getComponentId(geometryId, index),
				Long.toString(layerIndex), materialId);
		// The points are scaled in place. The grip array is kept by reference and is later
		// rewritten by generateContoursAndStrips.
		setPolygons(points, grip);
	}

	/**
	 * Set vertices and strips to object.
	 */
	public void setPolygons(Point3f[] points, int[] grip) {
		this.points = DataUtils.convert(points);
		this.strips = grip;
	}

	@Override
	public boolean convert(DwgIntegration serializer) {
		// Returns false when the parent component has not been converted into an SEntity yet, so
		// components must be converted before their shapes.
		Entity parent = serializer.get(getParentId());
		if (parent instanceof SEntity) {
			SEntity pc = (SEntity)parent;
			GEntity brep = createGEntity(pc.getGeometry());

			GEntity mapped = getMappedGEntity(brep, pc);
			mapped.material.setValue(getMaterialInfo(), true);
			mapped.origin.setValue(pc.getCoordinateSystem(), true);
			pc.setGeometry(mapped);

			serializer.add(this, mapped);
			Layer layer = (Layer)serializer.get(getLayerId());
			if (layer != null) {
				layer.relate(Groups.class, mapped);
			}
			return true;
		}
		return false;
	}

	/**
	 * Get the amount of holes defined in the strip array.
	 */
	private int getNumberOfHoles() {
		int holes = 0;
		for(int i = 0; i < strips.length; i++) {
			if (strips[i] < 0)
				holes++;
		}
		return holes;
	}

	/**
	 * @return GEntity derived from this shape definition, reusing the old one if it is a
	 * boundary representation.
	 */
	protected GEntity createGEntity(GEntity old) {
		// This must run before setPolygons, because it reads the hole signs and then turns them
		// positive.
		int[] contours = generateContoursAndStrips();

		BoundaryRepresentation result = old instanceof BoundaryRepresentation
				? (BoundaryRepresentation)old
				: new BoundaryRepresentation();
		result.setPolygons(points, strips, contours);
		return result;
	}

	/**
	 * Generate a contours array with the holes counted within their contours. Hole entries in
	 * the strip array are turned positive.
	 */
	protected int[] generateContoursAndStrips() {
		// Hole entries are made positive here, so a second call sees no holes and gives one
		// contour per strip.
		int holes = getNumberOfHoles();
		// Zero or positive entries each start a contour, and holes are counted into the contour
		// before them. For example, strips {4, -3, 5} give contours {2, 1}, and the strips become
		// {4, 3, 5}.
		int[] contours = new int[strips.length - holes];
		if (holes > 0) {
			// Starting at -1 makes the first strip index 0. The first entry must not be negative,
			// or contours[-1] is accessed.
			int c = -1;
			// Search through all and create new contour index for every positive entry,
			// increment existing contour when encountering negative entry
			for(int i = 0; i < strips.length; i++) {
				if (strips[i] < 0) {
					strips[i] = - strips[i];
					contours[c]++;
				} else {
					c++;
					contours[c] = 1;
				}
			}
		} else {
			// No holes: every strip forms its own contour
			Arrays.fill(contours, 1);
		}
		return contours;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DwgBrepData id: " + getId() + " parent id: " + getParentId()
				+ " nr points: " + points.length;
	}
}
