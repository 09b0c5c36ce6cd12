package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;

/**
 * Entity for one classification reference. A name may hold several alternative names joined by
 * BACKGROUND_SEPARATOR.
 */
public final class ClassificationReference extends Entity implements ClassificationSource
{
	private static final long serialVersionUID = -627044312340136812L;

	/** The background separator character. */
	public static final char BACKGROUND_SEPARATOR = '\u25b2';

	/** The renderer separator character. */
	public static final char RENDERER_SEPARATOR = ';';

	/**
	 * The static reference representing unclassified state.
	 */
	public static final ClassificationReference UNCLASSIFIED =
			new ClassificationReference(null,
			ClassificationPlugin.getInstance().getString("Classification.UNCLASSIFIED"),
	        Source.MANUAL);

	/**
	 * Display names are read from the plugin's resources when the enum is first loaded.
	 */
	public enum Source
	{
		MANUAL, IFC, SETTING;

		private final String displayName =
				ClassificationPlugin.getInstance().getString(
						"ClassificationReference.Source." + name());

		@Override
		public String toString()
		{
			return displayName;
		}
	}

	/**
	 * The material of this reference.
	 */
	private MaterialInfo material = MaterialInfo.DEFAULT_MATERIAL;

	/**
	 * The classification this reference belongs to.
	 */
	private Classification classification;

	/**
	 * The name of the classification reference.
	 */
	private final String name;

	/**
	 * The name components, parsed lazily.
	 */
	private transient String[] names;

	/**
	 * The description of the classification reference.
	 */
	private final String description;

	/**
	 * The source of this classification reference.
	 */
	private final Source source;

	/**
	 * Default constructor.
	 *
	 * @param classification Classification.
	 * @param name    Classification name.
	 * @param type    Classification type.
	 */
	public ClassificationReference(Classification classification, String name,
								   ClassificationReference.Source type)
	{
		this(classification, name, null, type);
	}

	/**
	 * Default constructor.
	 *
	 * @param classification Classification.
	 * @param name    Classification name.
	 * @param description description.
	 * @param type    Classification type.
	 */
	public ClassificationReference(Classification classification, String name,
			String description, ClassificationReference.Source type)
	{
		this.name = name;
		this.description = description;
		source = type;

		this.classification = classification;
	}

	/**
	 * ToMultiNameArray.
	 * @param name Name
	 * @return Array of multiple names
	 */
	public static String[] toMultiNameArray(String name)
	{
		ArrayList<String> names = new ArrayList<>();
		if (name != null)
		{
			// The delimiter is the same character as BACKGROUND_SEPARATOR.
			StringTokenizer tokens = new StringTokenizer(name, "\u25b2");
			while (tokens.hasMoreElements())
			{
				String token = tokens.nextToken();
				names.add(token);
			}
		}
		// A null name, or one made only of separators, gives a one-element array holding the name
		// itself.
		String[] nameArray =
				names.isEmpty() ? new String[] { name } : names.toArray(new String[names.size()]);
		if (nameArray.length > 0)
		{
			// Sorted so that hasName() can binary-search the parts.
			Arrays.sort(nameArray);
		}
		return nameArray;
	}

	/**
	 * Sets the classification of this reference.
	 *
	 * @param classification Classification.
	 */
	void setClassification(Classification classification)
	{
		this.classification = classification;
	}

	/**
	 * Returns the name of the classification.
	 *
	 * @return Name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Converts between the background and renderer separators.
	 *
	 * @param name    Classification reference name.
	 * @param toRendererSeparatorName Flag for conversion direction.
	 * @return Converted name.
	 */
	public static String changeSeparators(String name, boolean toRendererSeparatorName)
	{
		if (name != null)
		{
			boolean index = (name.indexOf(toRendererSeparatorName ? BACKGROUND_SEPARATOR :
					RENDERER_SEPARATOR) != -1);
			if (index)
			{
				String backgroundSeparator = Character.toString(BACKGROUND_SEPARATOR);
				String rendererSeparator = Character.toString(RENDERER_SEPARATOR);

				String toBeReplaced =
						toRendererSeparatorName ? backgroundSeparator : rendererSeparator;
				String replacement =
						toRendererSeparatorName ? rendererSeparator : backgroundSeparator;

				// replaceAll takes a regex; neither separator is a regex metacharacter, so each
				// one is replaced literally.
				name = name.replaceAll(toBeReplaced, replacement);
			}
		}
		return name;
	}

	/**
	 * Returns the first name of multi-names.
	 *
	 * @param name Input name
	 * @return   Name
	 */
	public static String getFirstName(String name)
	{
		if (name != null)
		{
			int endIndex = name.indexOf(BACKGROUND_SEPARATOR);
			// With no separator the whole name is returned.
			return name.substring(0, endIndex != -1 ? endIndex : name.length());
		}
		return null;
	}

	/**
	 * Parses the classification reference's name into components.
	 *
	 * @return Name components.
	 */
	public String[] getNames()
	{
		if (names == null)
		{
			// Cached and transient, so the array is rebuilt from name after deserialization.
			names = toMultiNameArray(name);
		}
		return names;
	}

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Returns the description of the classification.
	 *
	 * @return Description.
	 */
	public String getDescription()
	{
		return description;
	}


	/** {@inheritDoc} */
	@Override
	public String getDisplayName()
	{
		// Stored names use the background separator; the display form uses the renderer separator.
		return changeSeparators(super.getDisplayName(), true);
	}

	/**
	 * Returns the source of this classification.
	 *
	 * @return Source.
	 */
	public Source getSource()
	{
		return source;
	}

	/**
	 * Returns the material of this classification.
	 *
	 * @return Material.
	 */
	public MaterialInfo getMaterial()
	{
		return material;
	}

	/**
	 * Sets the material of this reference.
	 *
	 * @param material Material.
	 */
	public void setMaterial(MaterialInfo material)
	{
		this.material = material;
	}


	/** {@inheritDoc} */
	@Override
	public Classification getClassification()
	{
		// A null link is restored from the HasClassificationReferences relation, using the first
		// classification in sort order. The reference is added back to that classification so both
		// sides agree. Deleted references skip this.
		if (classification == null && !isDeleted())
		{
			SortedSet<Classification> related =
					getRelated(HasClassificationReferences.class, false, Classification.class);
			if (!related.isEmpty())
			{
				classification = related.first();

				// Restore the bidirectional relation.
				classification.addClassificationReference(this);
			}
		}
		return classification;
	}

	public Set<Entity> getClassifiedEntities()
	{
		return getRelated(Classifies.class, true, Entity.class);
	}

	public void getClassifiedEntities(Set<Entity> entities)
	{
		getRelated(Classifies.class, true, Entity.class, 1,
				entities);
	}


	/** {@inheritDoc} */
	@Override
	public void delete()
	{
		// The reference is detached from its classification before the entity itself is deleted.
		if (classification != null)
		{
			classification.removeClassificationReference(this);
			classification = null;
		}
		super.delete();
	}

	/**
	 * Filter accepting classification references with the given name and source.
	 */
	public final static class Filter implements ItemFilter
	{
		private final String name;
		private final ClassificationReference.Source source;

		/**
		 * Default constructor.
		 *
		 * @param name   Filtered name.
		 * @param source Filtered source
		 */
		public Filter(String name, ClassificationReference.Source source)
		{
			this.name = name;
			this.source = source;
		}

		/** {@inheritDoc} */
		@Override
		public boolean accept(Object item)
		{
			if (item instanceof ClassificationReference)
			{
				ClassificationReference ref = (ClassificationReference) item;

				// The filter's name must not be null. Sources are enum constants, so identity
				// comparison is enough.
				return source == ref.getSource() && name.equals(ref.getName());
			}

			return false;
		}
	}

	/**
	 * Checks reference name.
	 *
	 * @param refName   Reference name.
	 * @return if match.
	 */
	public boolean hasName(String refName)
	{
		if (name.equals(refName))
		{
			return true;
		}
		// Only multi-name references are searched part by part; getNames() is sorted for
		// binarySearch.
		if (name.indexOf(BACKGROUND_SEPARATOR) >= 0)
		{
			return Arrays.binarySearch(getNames(), refName) >= 0;
		}
		return false;
	}
}
