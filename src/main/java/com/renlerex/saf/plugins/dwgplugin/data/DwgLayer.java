package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.Layer;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

/**
 * DWG file layer data.
 */
public final class DwgLayer extends DwgEntity {

	/** Name of the layer. */
	private String name;

	/**
	 * Instantiate the layer with name.
	 */
	public DwgLayer(long id, String name) {
		super(Long.toString(id));
		setName(name);
	}

	/**
	 * Assign new name for this layer.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the layer.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Attempt to find layer from existing structure or creating a new one if none found. Always
	 * returns true.
	 */
	@Override
	public boolean convert(DwgIntegration serializer) {
		// Layers are matched by name, so an existing layer with the same name is reused. It is not
		// passed to serializer.add for this item.
		Layer layer = serializer.getLayer(name);
		if (layer != null) {
			return true;
		}

		layer = new Layer();
		layer.name.setValue(name, true);
		serializer.add(this, layer);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DwgLayer id: " + getId() + " name: " + name;
	}
}
