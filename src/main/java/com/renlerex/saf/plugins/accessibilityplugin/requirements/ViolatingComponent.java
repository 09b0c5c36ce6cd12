package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sai.pmi.IComponent;

/**
 * ViolatingComponent class is a way to generalize violations against various L2 requirements. This
 * can be used to store certain info into the violation, based on the context.
 * 
 */
public class ViolatingComponent
{
	/**
	 * Stored as given. Null is not rejected.
	 */
	private final IComponent component;

	/**
	 * Constructs a violation instance with the given {@code RenlerexComponent}.
	 * 
	 */
	public ViolatingComponent(IComponent component)
	{
		this.component = component;
	}

	/**
	 * Returns description of the violation. For the ViolatingComponent the description is empty,
	 * because all information (like component name) is presented elsewhere.
	 * 
	 */
	public String toString()
	{
		// Must stay empty so that RequirementViolation.toString skips this entry instead of
		// listing it.
		return "";
	}

	/**
	 * Returns the {@code RenlerexComponent} related to given violation.
	 * 
	 */
	public IComponent getComponent()
	{
		return component;
	}
}
