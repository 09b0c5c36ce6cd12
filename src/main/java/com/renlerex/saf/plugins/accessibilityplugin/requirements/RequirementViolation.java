package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * RequirementViolation is used to store type of violation and the affected components. Violations
 * can be checked either one-to-one or many-to-one.
 * 
 */
public class RequirementViolation
{
	/**
	 * Fixed at construction. The getters hand out these arrays themselves, so a change made by a
	 * caller shows up in this violation.
	 */
	private final IComponent[] components;
	private final IComponent[] infoComponents;
	private final ViolatingComponent[] violations;
	private final String description;

	// Associate this violation with specific violation type. To be used by plugins
	private int violationType = -1;

	// Associate an external sorter key with this violation, for sorting. To be used by plugins
	private Comparable sorterKey = null;

	// Store extra data to this violation, from plugins
	private Object data = null;

	/**
	 * Creates a violation with given arguments.
	 * 
	 */
	public RequirementViolation(Collection components, Collection infoComponents,
		Collection componentViolations, String description)
	{
		// A null collection throws NullPointerException here. An empty one gives an empty array.
		this.components = (IComponent[]) components.toArray(new IComponent[components.size()]);

		this.infoComponents =
			(IComponent[]) infoComponents.toArray(new IComponent[infoComponents.size()]);

		this.description = description;

		violations =
			(ViolatingComponent[]) componentViolations
				.toArray(new ViolatingComponent[componentViolations.size()]);
	}

	/**
	 * Creates a violation with given arguments.
	 * 
	 */
	public RequirementViolation(IComponent component, Collection componentViolations,
		String description)
	{
		// The single-component constructors always wrap exactly one component. Info components are
		// never null, only empty.
		this.components = new IComponent[] {component};

		infoComponents = new IComponent[0];

		this.description = description;

		violations =
			(ViolatingComponent[]) componentViolations
				.toArray(new ViolatingComponent[componentViolations.size()]);
	}

	/**
	 * Creates a violation with given arguments.
	 * 
	 */
	public RequirementViolation(IComponent component, Collection infoComponents,
		Collection componentViolations, String description)
	{
		this.components = new IComponent[] {component};

		this.infoComponents =
			(IComponent[]) infoComponents.toArray(new IComponent[infoComponents.size()]);

		this.description = description;

		violations =
			(ViolatingComponent[]) componentViolations
				.toArray(new ViolatingComponent[componentViolations.size()]);
	}

	/**
	 * Returns components related to this violation.
	 * 
	 */
	public IComponent[] getComponents()
	{
		return components;
	}

	/**
	 * Returns components that can be optionally connected to this violation for information
	 * storing.
	 * 
	 */
	public IComponent[] getInfoComponents()
	{
		return infoComponents;
	}

	/**
	 * Returns violating components.
	 * 
	 */
	public ViolatingComponent[] getViolations()
	{
		return violations;
	}

	/**
	 * Returns the {@code RenlerexComponents} that violate the requirements. The components are added
	 * into the given {@code Collection}.
	 * 
	 */
	public void getViolatingComponents(Collection components)
	{
		// Adds one entry per ViolatingComponent, in array order. Whether duplicates are kept
		// depends on the given collection.
		for (int i = 0; i < violations.length; i++)
		{
			components.add(violations[i].getComponent());
		}
	}

	/**
	 * Return description of the violation.
	 * 
	 */
	public String toString()
	{
		// The description starts the text. A null description throws NullPointerException in
		// StringBuilder.
		StringBuilder buffer = new StringBuilder(description);

		if (violations.length > 0)
		{
			for (int i = 0; i < violations.length; i++)
			{
				final String violationToString = violations[i].toString();

				// Entries with empty text are skipped, so plain ViolatingComponents add nothing.
				// For example, "X" with two texts a and b gives "X\n- a\n- b".
				if (violationToString != null && violationToString.length() > 0)
				{
					// The newline is only added once there is text, so an empty description does
					// not start with a blank line.
					if (buffer.length() > 0)
					{
						buffer.append('\n');
					}

					buffer.append("- ");
					buffer.append(violationToString);
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * This stores a violation type, if this is used for sorting violations. Type of the violation
	 * is described by the plugin.
	 * 
	 */
	public int getViolationType()
	{
		// Stays -1 unless a plugin sets it.
		return violationType;
	}

	/**
	 * This stores a violation type, if this is used for sorting violations. Type of the violation
	 * is described by the plugin.
	 * 
	 */
	public void setViolationType(int violationType)
	{
		this.violationType = violationType;
	}

	/**
	 * Gets sorter key that is related to this violation. Plugins can determine the types of sorters
	 * themselved, this is just an universal way to get the data for sorting.
	 * 
	 */
	public Comparable getSorterKey()
	{
		return sorterKey;
	}

	/**
	 * Sets sorter key related to this violation.
	 * 
	 */
	public void setSorterKey(Comparable sorterKey)
	{
		this.sorterKey = sorterKey;
	}

	/**
	 * Sets data related to this violation. This is mainly used by plugins, it's pretty useless to
	 * use this by other plugins than the one creating the LayoutViolations.
	 * 
	 */
	public void setData(Object data)
	{
		this.data = data;
	}

	/**
	 * Gets data related to this violation. This is mainly used by plugins, it's pretty useless to
	 * use this by other plugins than the one creating the LayoutViolations.
	 * 
	 */
	public Object getData()
	{
		return data;
	}
}
