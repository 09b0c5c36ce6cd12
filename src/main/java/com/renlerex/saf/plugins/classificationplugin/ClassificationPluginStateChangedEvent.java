package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * This class represents events which notify about the changes in the state of the Classification
 * Plug-In
 */
public class ClassificationPluginStateChangedEvent extends PluginStateChangedEvent
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * ClassificationPluginStateChangedEvent about creation of a new {@link Classification}
	 */
	public static final int NEW_CLASSIFICATION = 0;
	/**
	 * ClassificationPluginStateChangedEvent about opening a {@link Classification}
	 */
	public static final int CLASSIFICATION_OPENED = 1;
	/**
	 * ClassificationPluginStateChangedEvent about closing a {@link Classification}
	 */
	public static final int CLASSIFICATION_CLOSED = 2;
	/**
	 * ClassificationPluginStateChangedEvent about renaming a {@link Classification}
	 */
	public static final int CLASSIFICATION_RENAMED = 3;
	/**
	 * ClassificationPluginStateChangedEvent about the modification of the content of the
	 * {@link Classification}
	 */
	public static final int CLASSIFICATION_MODIFIED = 4;
	/**
	 * ClassificationPluginStateChangedEvent about verifying a {@link Classification}
	 */
	public static final int CLASSIFICATION_VERIFIED = 5;
	
	/**
	 * One of the constants above, NEW_CLASSIFICATION (0) to CLASSIFICATION_VERIFIED (5). The value
	 * is not checked.
	 */
	private final int type;
	private final Classification[] classifications;
	
	public ClassificationPluginStateChangedEvent(final Object source, final PlugInInterface plugIn,
		final int type, final Classification classification)
	{
		super(source, plugIn);
		this.type = type;
		// A single classification is wrapped in a one-element array, so getClassifications always
		// has length 1 here, even when the element is null.
		this.classifications = new Classification[] {classification};
	}
	
	public ClassificationPluginStateChangedEvent(final Object source, final PlugInInterface plugIn,
		final int type, final Classification[] classifications)
	{
		super(source, plugIn);
		this.type = type;
		// The array is kept as passed, and getClassifications returns that same array. Later
		// changes to it are therefore seen by every listener.
		this.classifications = classifications;
	}
	
	public int getType()
	{
		return type;
	}
	
	public Classification[] getClassifications()
	{
		return classifications;
	}
	
}
