/*
 * Callback that receives an event whenever a model clip node is modified.
 */
package com.renlerex.saf.plugins.java3dplugin.nodes;

public interface ModelClipNodeListener
{
	void modelClipModified(ModelClipModifiedEvent event);
}
