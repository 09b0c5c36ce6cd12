package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.geometry.profile.ProfileFactory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

/**
 * Extrusion definition from DWG data. Holds the profile and thickness and converts them into
 * an extrusion geometry of the parent component.
 */
public final class DwgExtrusionData extends DwgGeometry {

	/** Profile controlling points. */
	private final Point[] profilePoints;
	/** Thickness of the extrusion. */
	private final double thickness;


	/**
	 * Instantiate the geometry with enough information to convert it later.
	 */
	public DwgExtrusionData(long geometryId, int index, long layerId, int materialId,
			Point[] profilePoints, double thickness) {
		super(Long.toString(geometryId), DwgComponent.getComponentId(geometryId, index),
				Long.toString(layerId), materialId);
		// The copy made with new Point keeps the first point from appearing twice in the array,
		// which would scale it twice in the in-place conversion below.
		if (profilePoints.length == 2) {
			// Close a two-point profile by repeating the first point
			profilePoints = new Point[] {
					profilePoints[0], profilePoints[1], new Point(profilePoints[0]) };
		}
		// The caller's array is scaled in place unless it had two points, in which case a new
		// array is used.
		this.profilePoints = DataUtils.convert(profilePoints);
		this.thickness = DataUtils.convert(thickness);
	}


	/**
	 * One identity matrix is shared by every profile, so each profile stays at its own origin.
	 */
	private static final TransformationMatrix IDENT = new TransformationMatrix();
	/**
	 * Convert this geometry based on the parent instance tree.
	 */
	@Override
	public boolean convert(DwgIntegration serializer) {
		// Returns false until the parent component exists as an SEntity.
		Entity parent = serializer.get(getParentId());
		if (parent instanceof SEntity) {
			SEntity pc = (SEntity)parent;
			// A null for the inner loops means profiles have no holes.
			Profile profile = ProfileFactory.createArbitraryProfile(
					"", IDENT, profilePoints, (Point[][]) null);
			// Route from the profile location along Z by the thickness
			Point[] route = new Point[] {
					new Point(), // Location of profile
					new Point(0, 0, thickness) // Point at thickness distance
			};

			// Create new or reuse Extrusion
			GEntity old = pc.getGeometry();
			// An existing Extrusion is reused so the parent keeps its geometry object. Any other
			// geometry type is replaced.
			final Extrusion result = old instanceof Extrusion ? ((Extrusion)old) : new Extrusion();
			// Apply material to imported information and type
			result.setImportedMaterialInfo(getMaterialInfo());
			result.route.setValue(route);
			result.profile.setValue(profile);

			GEntity mapped = getMappedGEntity(result, pc);
			mapped.material.setValue(getMaterialInfo(), true);
			mapped.origin.setValue(pc.getCoordinateSystem(), true);
			pc.setGeometry(mapped);

			serializer.add(this, mapped);
			Layer layer = (Layer)serializer.get(getLayerId());
			if (layer != null) {
				// Link this to the layer as well, Layer is a Group
				layer.relate(Groups.class, mapped);
			}
			return true;
		}
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DwgExtrusionData id: " + getId() + " parent id: " + getParentId()
				+ " nr points: " + profilePoints.length;
	}
}
