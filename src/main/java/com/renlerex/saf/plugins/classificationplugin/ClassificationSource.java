package com.renlerex.saf.plugins.classificationplugin;

/**
 * Something that leads to a classification: the classification itself, a reference to it, or a
 * key to look it up by.
 */
public interface ClassificationSource
{
	public Classification getClassification();
}
