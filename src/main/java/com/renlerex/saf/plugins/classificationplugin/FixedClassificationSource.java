/*
 * Looks the classification up by its stored key on every call instead of holding it, so it follows
 * the plugin's current entry.
 */
package com.renlerex.saf.plugins.classificationplugin;

public class FixedClassificationSource implements ClassificationSource
{
	private final String classificationKey;

	public FixedClassificationSource(String classificationKey)
	{
		this.classificationKey = classificationKey;
	}

	@Override
	public Classification getClassification()
	{
		return ClassificationPlugin.getInstance().getClassification(classificationKey);
	}
}
