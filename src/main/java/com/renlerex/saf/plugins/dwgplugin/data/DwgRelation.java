package com.renlerex.saf.plugins.dwgplugin.data;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;

import java.util.Arrays;

public final class DwgRelation extends DwgItem
{

	public static final String GROUPS = "Groups";

	/** The relating entity's id. */
	private final String relating;

	/** The related entities' ids. */
	private final String[] related;

	/** The redox class of the relation. */
	private Class clazz = SContains.class;

	/**
	 * @param relationType The type of relation as textual tag.
	 * @param relatingId The ID of the relating entity.
	 * @param relatedIds The related entity IDs.
	 */
	public DwgRelation(final String relationType, final long relatingId, final long[] relatedIds)
	{
		setRelationType(relationType);
		relating = Long.toString(relatingId);
		related = new String[relatedIds.length];
		for (int i = 0; i < relatedIds.length; i++)
		{
			related[i] = Long.toString(relatedIds[i]);
		}
	}

	/**
	 * @param relationType The type of relation as textual tag.
	 * @param relatingId The ID of the relating entity.
	 * @param relatedId A related entity ID.
	 */
	public DwgRelation(final String relationType, final long relatingId, final long relatedId)
	{
		setRelationType(relationType);
		relating = Long.toString(relatingId);
		related = new String[] { Long.toString(relatedId) };
	}

	public void setRelationClass(final Class clazz)
	{
		this.clazz = clazz;
	}

	/**
	 * Caution, only one type is supported.
	 */
	public void setRelationType(final String typeId)
	{
		// Any tag other than "Groups" leaves the current class unchanged.
		if (GROUPS.equals(typeId))
			setRelationClass(Groups.class);
	}

	@Override
	public boolean convert(final DwgIntegration dwgIntegration)
	{
		boolean result;
		{
			result = true;
			final Entity relatingEntity = dwgIntegration.get(relating);
			if (relatingEntity == null)
				return false;
			if (related != null)
			{
				for (int i = 0; i < related.length; i++)
				{
					final Entity relatedEntity = dwgIntegration.get(related[i]);
					// A missing or self-referencing target makes the result false, but the
					// remaining targets are still related.
					if (relatedEntity == null || relatingEntity == relatedEntity)
						result = false;
					else
						relatingEntity.relate(clazz, relatedEntity);
				}
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return "DwgRelation class: " + clazz + " relating: " + relating + " related: "
				+ Arrays.toString(related);
	}
}
