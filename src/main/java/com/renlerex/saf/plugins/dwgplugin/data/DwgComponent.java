package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;

/**
 * Component data factory. This item represents the component part of DwgGeometry and its
 * transformation, but does not include shapes.
 */
public final class DwgComponent extends DwgEntity {

	/** Name of the object. */
	private final String name;
	/** Base material. */
	private final String material;
	/** Transformation matrix for this component. */
	private final double[] tmValues;
	/** Parent component id. */
	private final String parentId;
	/** Layer id. */
	private final String layerId;

	/**
	 * Initialize instance.
	 */
	public DwgComponent(long geometryId, int index, String blockName, String className,
			String material, double[] transformation, long parentId, long layerId) {
		super(getComponentId(geometryId, index));

		// The class name is used first. If it is missing, the block name is used unless it is the
		// model space block. Otherwise the component has no name.
		if (className != null && className.length() > 0) {
			this.name = className;
		} else if (blockName != null && !"*MODEL_SPACE".equalsIgnoreCase(blockName)) {
			this.name = blockName;
		} else {
			this.name = null;
		}
		this.material = material;
		this.tmValues = transformation;
		this.parentId = Long.toString(parentId);
		this.layerId = Long.toString(layerId);

	}

	/**
	 * Get component id based on geometry parent id and component index.
	 */
	public static String getComponentId(long geometryId, int index) {
		// For example, geometry 42 with index 3 gives "42.3". Geometry data uses this same id as
		// its parent id.
		return geometryId + "." + index;
	}

	/**
	 * Map name information to a more specific class.
	 */
	private Class<?> mapInfoToClass(DwgIntegration serializer) {
		Layer layer = (Layer)serializer.get(layerId);
		DwgApplicationSetting setting
			= serializer.getApplicationSetting();
		if (setting != null) {
			// The layer name is null when the layer has not been converted, and the setting still
			// gets asked by component name.
			String layerName = (layer != null ? layer.name.getStringValue() : null);
			Class<?> clazz = setting.getComponentClass(layerName, name);
			// Return if a class was mapped
			if (clazz != null) {
				return clazz;
			}
		}
		return SObject.class;
	}

	@Override
	public boolean convert(DwgIntegration serializer) {
		Class<?> clazz = mapInfoToClass(serializer);
		// Mapping to Entity.class means no component is created. It still counts as handled, so
		// the item is not reported as failed.
		if (clazz == Entity.class) {
			// Return true to indicate operation has been handled
			return true;
		}
		SEntity entity = serializer.getComponentInstance((Class) clazz, getId());
		entity.setUniqueId(getId());
		if (name != null && name.length() > 0) {
			entity.label.setValue(name, true);
		}

		// Try import material as type
		String typeName = null;
		// A "ByLayer" material takes the layer name as the type name. No type is set if the layer
		// is missing.
		if ("ByLayer".equals(material)) {
			Layer layer = (Layer)serializer.get(layerId);
			if (layer != null) {
				typeName =  layer.name.getStringValue();
			}
		} else if (material != null && material.length() > 0) {
			typeName = material;
		}
		if (typeName != null) {
			Class<? extends SType> typeClass = entity.getTypeClass();
			SType pcType = serializer.importType(typeClass, typeName);
			entity.type.setValue(pcType, true);
		}

		// Apply transformation
		TransformationMatrix transformation = DataUtils.convertToTransformation(tmValues);
		CoordinateSystem cs = entity.getCoordinateSystem();
		// An existing coordinate system is reused. A new one is also added to the model so that it
		// is stored with it.
		if (cs == null) {
			cs = new CoordinateSystem(entity);
			serializer.getModel().add(cs);
		}
		cs.setTransformation(transformation);

		// The placement is relative to the parent only when the parent is already converted.
		// Otherwise the transformation stays absolute.
		Entity parent = serializer.get(parentId);
		if (parent instanceof SEntity) {
			SEntity pc = (SEntity)parent;
			CoordinateSystem parentCs = pc.getCoordinateSystem();
			// Automatically set relative
			cs.origin.setValue(parentCs, true);
		}
		entity.setCoordinateSystem(cs);

		serializer.add(this, entity);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DwgComponent id: " + getId() + " parent id: " + parentId
				+ " name: " + name;
	}
}
