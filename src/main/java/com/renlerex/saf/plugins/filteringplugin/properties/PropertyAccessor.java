/*
 * Builds, for each entity class, the array of property references offered for filtering, and
 * caches it in this instance. listPropertiesForClass collects, in order, a null placeholder,
 * identification references, location references, and double quantity fields found by reflection
 * on a sample entity. It then adds bounding-box references and, for SSpace, space boundary areas.
 * getProperties sorts the result by toString and stores it. Sample entities come from the current
 * model, or else from a static per-class cache of new instances. resetDiscretePropertyValues walks
 * the cached arrays to reset discrete references.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Contains and provides access to properties that we can use to filter entities
 * 
 */
public final class PropertyAccessor
{
	/**
	 * Filled lazily by getProperties and never cleared here, so each class is built only once per
	 * accessor.
	 */
	private final HashMap<Class<?>, PropertyReference[]> properties = new HashMap<Class<?>, PropertyReference[]>();

	/**
	 * Shared by all accessors; only freshly created samples are stored, never entities taken from
	 * a model.
	 */
	private static final HashMap<Class<?>, Entity> sampleEntities = new HashMap<Class<?>, Entity>();

	/**
	 * Returns accessible properties for the given class. The result is cached per class.
	 * 
	 * @param clazz Entity class in question.
	 * 
	 * @return Properties accessible in this class.
	 */
	public PropertyReference[] getProperties(Class<?> clazz)
	{
		PropertyReference[] props = properties.get(clazz);

		if (props == null)
		{
			props = this.listPropertiesForClass(clazz);
			Arrays.sort(props, StringUtils.getToStringComparator());

			properties.put(clazz, props);
		}

		// Returns the cached array itself, so every caller shares the same instance.
		return props;
	}

	private void addSpaceBoundaryAreaReferences(Class<?> clazz, ArrayList<PropertyReference> references)
	{
		// Uses exact class equality, so subclasses of SSpace do not get these references.
		if (SSpace.class == clazz)
		{
			references.add(new IdentificationPropertyReference(IdentificationType.WALL_SPACE_BOUNDARY_AREA));
			references.add(new IdentificationPropertyReference(IdentificationType.REF_PERIMETER_NET_AREA));
			references.add(new IdentificationPropertyReference(IdentificationType.COLUMN_SPACE_BOUNDARY_AREA));
			references.add(new IdentificationPropertyReference(IdentificationType.BEAM_SPACE_BOUNDARY_AREA));
			references.add(new IdentificationPropertyReference(IdentificationType.FLOOR_SPACE_BOUNDARY_AREA));
			references.add(new IdentificationPropertyReference(IdentificationType.CEILING_SPACE_BOUNDARY_AREA));
		}
	}

	protected void addIdentificatioReferences(Class<?> clazz, Collection<PropertyReference> refs)
	{
		IdentificationType[] types = IdentificationType.getTypes(clazz);

		for (int i = 0; i < types.length; i++)
		{
			// Collection-valued types are skipped; contains relies on reference equality rules so
			// each type is added once.
			if (!types[i].isCollection())
			{
				IdentificationPropertyReference reference = new IdentificationPropertyReference(types[i]);

				if (!refs.contains(reference))
				{
					refs.add(reference);
				}
			}
		}
	}

	/*
	 * Add to list all the location type property references
	 */
	private void addLocationReferences(Class<?> clazz, Collection<PropertyReference> references)
	{
		IdentificationType[] types = IdentificationType.getLocationTypes(clazz);

		for (int i = 0; i < types.length; i++)
		{
			if (!types[i].isCollection())
			{
				PropertyReference reference;
				// Numeric location types other than areas get a double reference; all others get a
				// plain identification reference.
				if (types[i].isNumber() && !types[i].isArea())
				{
					reference = new DoubleIdentificationPropertyReference(types[i], 1);
				}
				else
				{
					reference = new IdentificationPropertyReference(types[i]);
				}

				if (!references.contains(reference))
				{
					references.add(reference);
				}
			}
		}
	}

	/**
	 * Returns a sample entity of the given class. It is taken from the current model if one is found there,
	 * otherwise a new instance is created and cached per class.
	 * 
	 * @param clazz Entity class
	 * @return Sample entity of the given class.
	 */
	static Entity getSampleEntity(Class<? extends Entity> clazz)
	{
		// Prefers a real entity of the class from the current model, then a cached instance, then
		// a new one. For example, with no model loaded the first call creates and caches an
		// instance, and later calls reuse it.
		SModel model = null;
		if (ProductModelHandlingPlugin.getInstance() != null)
		{
			model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		}
		Entity sample = (model != null) ? model.find(clazz) : null;

		if (sample == null)
		{
			sample = sampleEntities.get(clazz);

			if (sample == null)
			{
				try
				{
					// Needs an accessible no-argument constructor. On failure the trace is
					// printed, null is returned, and nothing is cached, so the next call tries
					// again.
					sample = clazz.newInstance();
					sampleEntities.put(clazz, sample);
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}

		return sample;
	}

	/*
	 * Generates the property references array.
	 */
	private PropertyReference[] listPropertiesForClass(Class clazz)
	{
		ArrayList<PropertyReference> references = new ArrayList<PropertyReference>();

		// Empty choice first
		references.add(null);

		// Add basic fields that are available from identification properties
		addIdentificatioReferences(clazz, references);
		addLocationReferences(clazz, references);

		// The quantity scan runs only for subclasses of Entity, not for Entity itself.
		if (Entity.class != clazz)
		{
			Property[] props =
				ComponentViewerPlugin.getInstance().getViewFactory().getQuantityProperties(getSampleEntity(clazz));

			for (int i = 0; i < props.length; i++)
			{
				try
				{
					if (props[i] instanceof DoubleProperty)
					{
						// getField finds only public fields, including inherited ones; a
						// DoubleProperty with no matching public field is printed and skipped.
						Field field = clazz.getField(props[i].getName());

						field.setAccessible(true);
						DoublePropertyReference ref =
							new DoublePropertyReference(field, ((DoubleProperty) props[i]).getQuantityType());

						references.add(ref);
					}
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
				catch (NoSuchFieldException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Added without a contains check, unlike the identification and location references.
		addBoundingBoxReferences(references);
		addSpaceBoundaryAreaReferences(clazz, references);

		return references.toArray(new PropertyReference[references.size()]);
	}

	/*
	 * Add bounding box references for all supported identification property
	 * types.
	 */
	private void addBoundingBoxReferences(ArrayList<PropertyReference> references)
	{
		for (IdentificationType type : IdentificationType.BOUNDING_BOX_VALUES)
		{
			references.add(new IdentificationPropertyReference(type));
		}
	}

	/**
	 * Only affects classes already cached; classes built later start with fresh references.
	 */
	public void resetDiscretePropertyValues()
	{
		Iterator<PropertyReference[]> iter = this.properties.values().iterator();

		while (iter.hasNext())
		{
			PropertyReference[] props = iter.next();

			for (int i = 0; i < props.length; i++)
			{
				if (props[i] instanceof DiscretePropertyReference)
				{
					DiscretePropertyReference dpr = (DiscretePropertyReference) props[i];

					dpr.resetTargetValues();
				}
			}
		}
	}
}
