/*
 * Read-only category with a sortable key, a type and a name.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.categories;

public interface ICategory
{

	Comparable getSorterKey();

	String getType();

	String getName();
}
