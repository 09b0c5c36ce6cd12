package com.renlerex.saf.core;

/**
 * Searches the model for a text typed by the user.
 */
public interface SearchInterface
{
	/**
	 * @param text Text to search for.
	 * @param addToSelection True to add the found objects to the selection instead of replacing it.
	 */
	public void search(String text, boolean addToSelection);
}
