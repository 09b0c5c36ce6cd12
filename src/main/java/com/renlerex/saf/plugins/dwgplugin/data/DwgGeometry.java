package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

/**
 * Base class for DWG geometry data. Holds the parent, layer and material references of the
 * geometry.
 */
public abstract class DwgGeometry extends DwgEntity {

	private final int material;
	private final String parentId;
	private final String layerId;

	/**
	 * Create new instance.
	 */
	public DwgGeometry(String id, String parentId, String layerId, int material) {
		// parentId is a component id of the form "geometryId.index", matching
		// DwgComponent.getComponentId.
		super(id);
		this.layerId = layerId;
		this.parentId = parentId;
		this.material = material;
	}

	/**
	 * Get referred parent component.
	 */
	protected String getParentId() {
		return parentId;
	}

	/**
	 * Get material id that needs to be looked up.
	 */
	protected int getMaterial() {
		return material;
	}

	/**
	 * Get layer id.
	 */
	protected String getLayerId() {
		return layerId;
	}

	/**
	 * Get imported material information instance holding all imported material information.
	 */
	protected MaterialInfo getMaterialInfo() {
		// A new MaterialInfo is built from the material id on every call.
		return new MaterialInfo(material);
	}

	/**
	 * Create mapped geometry entity based on indexed geometry.
	 */
	protected GEntity getMappedGEntity(GEntity gEntity, SEntity sEntity) {
		GEntity result = gEntity;
		GeometryCache cache = Java3dPlugin.getInstance().getGeometryCache();
		// Look up the indexed equivalent of 'gEntity' from the cache
		GEntity indexed = cache.getGEntity(gEntity);
		// When the cache returns the same instance, gEntity is already indexed and is returned
		// unchanged.
		if (indexed != gEntity) {
			if (indexed == null) {
				// No indexed equivalent exists, so 'gEntity' becomes the indexed one
				cache.addGEntity(gEntity);
			} else {
				// An indexed equivalent exists, so map to it instead

				// Keep useful transformations and imported material information before deleting
				// gEntity.
				TransformationMatrix tr = gEntity.getTransformation();
				// The transformation and material are read before delete, since gEntity is not
				// used after that.
				MaterialInfo materialInfo = gEntity.getImportedMaterialInfo();
				gEntity.delete();

				// Reuse the existing instance if possible otherwise create new
				GEntity existing = sEntity.getGeometry();
				// An existing MappedGeometry is pointed at the new source, so the entity keeps its
				// geometry object.
				if (existing instanceof MappedGeometry) {
					result = (MappedGeometry) existing;
					((MappedGeometry) existing).setSource(indexed);
				} else {
					result = new MappedGeometry(sEntity, indexed);
				}
				result.setImportedMaterialInfo(materialInfo);
				result.setTransformation(tr);
			}
		}
		return result;
	}

}
