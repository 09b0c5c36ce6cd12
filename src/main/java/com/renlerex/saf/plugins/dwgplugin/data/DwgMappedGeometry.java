/*
 * Converts a mapped-geometry record by looking up, in the integration, the parent SEntity and the
 * shared source GEntity, then giving the parent a MappedGeometry that points at that source. An
 * existing MappedGeometry on the parent is reused by swapping its source; otherwise a new one is
 * made. Material and origin are then set, the result is registered and grouped into its layer.
 * Both lookups must already resolve, so the source and parent need converting first, or this
 * returns false.
 */
package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

/**
 * As {@link DwgComponent} where relative geometry is common to several separately positioned
 * instances.
 */
public final class DwgMappedGeometry extends DwgGeometry
{

	/**
	 * Id of the source geometry.
	 */
	private final String sourceId;

	public DwgMappedGeometry(final long id, final int componentId, final long layerId,
			final int material)
	{
		// The own id is "M." plus id and component, e.g. id 7, component 2 gives "M.7.2", while
		// the source id is just "7", so every component of entity 7 maps the same source.
		super("M." + id + "." + componentId, DwgComponent.getComponentId(id, componentId),
				Long.toString(layerId), material);
		sourceId = Long.toString(id);
	}

	@Override
	public boolean convert(final DwgIntegration dwgIntegration)
	{
		final Entity parent = dwgIntegration.get(getParentId());
		final Entity source = dwgIntegration.get(sourceId);
		if (parent instanceof SEntity && source instanceof GEntity)
		{
			final GEntity gEntity = (GEntity) source;
			final SEntity sEntity = (SEntity) parent;
			final GEntity old = sEntity.getGeometry();
			final MappedGeometry mapped;
			// Reusing the parent's mapping keeps the same object on the entity when the record is
			// converted again.
			if (old instanceof MappedGeometry)
			{
				mapped = (MappedGeometry) old;
				mapped.setSource(gEntity);
			}
			else
			{
				mapped = new MappedGeometry(sEntity, gEntity);
			}
			mapped.material.setValue(getMaterialInfo(), true);
			mapped.origin.setValue(sEntity.getCoordinateSystem(), true);
			sEntity.setGeometry(mapped);
			dwgIntegration.add(this, mapped);
			// A missing layer leaves the geometry ungrouped without failing the conversion.
			final Layer layer = (Layer) dwgIntegration.get(getLayerId());
			if (layer != null)
				layer.relate(Groups.class, mapped);
			return true;
		}
		return false;
	}
}
