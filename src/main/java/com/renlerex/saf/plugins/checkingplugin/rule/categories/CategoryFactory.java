package com.renlerex.saf.plugins.checkingplugin.rule.categories;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.sai.pmi.IComponent;

import java.util.HashMap;

/**
 * Helper class for creating Categories.
 */
public class CategoryFactory
{

	/**
	 * Two-level cache from category type key to a map from category key to the single
	 * DefaultCategory for that pair. All callers share it.
	 */
	private static HashMap categoryMaps = new HashMap();

	private static final String TYPE_CATEGORIES = "TYPES"; //$NON-NLS-N$
	private static final String STOREY_CATEGORIES = "STOREYS"; //$NON-NLS-N$
	private static final String STRING_CATEGORIES = "STRINGS"; //$NON-NLS-N$
	private static final String COMPONENT_CATEGORIES = "COMPONENTS"; //$NON-NLS-N$
	private static final String SYSTEM_CATEGORIES = "SYSTEMS"; //$NON-NLS-N$

	public static ICategory createTypeCategory(final IComponent component)
	{
		// All components with the same type string share one category instance.
		return createCategory(TYPE_CATEGORIES, ((SEntity)component).getType(true));
	}

	public static ICategory createStoreyCategory(final IComponent component)
	{
		return createCategory(STOREY_CATEGORIES, ConstructionUtils.getStoreyObject((SEntity)component).getDisplayName());
	}

	/**
	 * Each key gets its own category type, for example key "Area" gives type "STRINGSArea", so
	 * equal names under different keys stay separate.
	 */
	public static ICategory createStringCategory(final String key, final String categoryName)
	{
		return createCategory(STRING_CATEGORIES + key, categoryName);
	}

	public static ICategory createSortedCategory(final String key, final String categoryName, final double sorterKey)
	{
		// The cast holds because createCategory only stores DefaultCategory instances.
		DefaultCategory category = (DefaultCategory)createStringCategory(key, categoryName);
		// The key is set on the cached instance, so every holder of this category sees the latest
		// sorter key.
		category.setSorterKey(new Double(sorterKey));
		return category;
	}

	public static ICategory createSystemCategory(final IComponent component)
	{
		IComponent system = (IComponent)IdentificationType.SYSTEM.getValue((Entity)component);
		// Components without a system are grouped under one localized "undefined" category.
		String categoryName = system != null
				? system.getDisplayName()
				: CheckingPlugin.getInstance().getResources().getString("CategoryFactory.UNDEFINED");
		return createCategory(SYSTEM_CATEGORIES, categoryName);
	}

	public static ICategory createComponentCategory(final IComponent component)
	{
		String categoryName = component.getDisplayName();
		return createCategory(COMPONENT_CATEGORIES, categoryName);
	}

	/**
	 * Returns the cached instance for the type and key when present; otherwise creates and caches
	 * one, so repeated calls give the same object.
	 */
	private static DefaultCategory createCategory(final String categoryType, final String categoryKey)
	{
		DefaultCategory category = (DefaultCategory)getCategory(categoryType, categoryKey);
		if(category == null)
		{
			category = new DefaultCategory(categoryType, categoryKey);
			addCategory(categoryType, categoryKey, category);
		}
		return category;
	}

	public void clearCategories()
	{
		categoryMaps.clear();
	}

	/**
	 * Adds a category to the category map of its category type.
	 * 
	 * @param category
	 *			a category to be added
	 */
	private static void addCategory(final Object categoryTypeKey, final Object categoryKey, final ICategory category)
	{
		HashMap map = getCategoryMap(categoryTypeKey);
		map.put(categoryKey, category);
	}

	/**
	 * Finds a category of the given category type by its key.
	 * 
	 * @return the found category, or <code>null</code> if such category cannot be found
	 */
	private static ICategory getCategory(final Object categoryTypeKey, final Object categoryKey)
	{
		HashMap map = getCategoryMap(categoryTypeKey);
		return (ICategory)map.get(categoryKey);
	}

	/**
	 * Returns the category map for the given category type and creates a new one if one did not exist.
	 * 
	 * @param key
	 *			a category type key
	 * @return the category map for the given category type
	 */
	private static HashMap getCategoryMap(final Object key)
	{
		HashMap map = (HashMap)categoryMaps.get(key);
		if(map == null)
		{
			map = new HashMap();
			categoryMaps.put(key, map);
		}
		return map;
	}
}
