/*
 * Colours model entities in a visualization in one of two ways: it asks a Classification to
 * visualize each entity of a given collection, or it applies explicit materials from a map of
 * material to entities. The instance visualize can first clear and hide everything, then shows the
 * footprints of the chosen entities and sends each entity through the static visualize. That
 * static method draws spaces as coloured areas and recurses into container entities through their
 * contained or grouped members. Any other entity is recoloured, or reset to its own colour.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public class ClassificationVisualizationTask extends VisualizationTask
{
	private final Classification classification;
	/**
	 * Set only by the first constructor, where classification is used with it and the map stays
	 * null.
	 */
	private final Collection<? extends Entity> visible;
	/**
	 * Set only by the second constructor, where classification and visible stay null.
	 */
	private final Map<MaterialInfo, Collection<SEntity>> visibleMap;
	private final boolean clear;

	/**
	 * Holds exact runtime classes, so isContainer does not match subclasses of a listed class.
	 */
	private final static HashSet<Class<? extends Entity>> containerClassSet;
	static
	{
		Class[] classes = BuildingIndustryDomains.getClassifiableContainerClasses();
		containerClassSet = new HashSet<Class<? extends Entity>>();
		for (Class clazz : classes)
			containerClassSet.add(clazz);
	}

	public ClassificationVisualizationTask(Classification classification,
		Collection<? extends Entity> visible, boolean clearVisualizations)
	{
		this.classification = classification;
		this.visible = visible;
		this.visibleMap = null;
		this.clear = clearVisualizations;
	}

	public ClassificationVisualizationTask(Map<MaterialInfo, Collection<SEntity>> map,
		boolean clearVisualizations)
	{
		this.classification = null;
		this.visible = null;
		this.visibleMap = map;
		this.clear = clearVisualizations;
	}

	@Override
	public void visualize(VisualizationInterface v)
	{
		if (clear)
		{
			v.clearVisualizations();
			v.setVisible(false);
			v.setFootprintsVisible(false);
		}
		// The collection wins when it is non-empty; an empty one from the first constructor leaves
		// nothing to draw, since its map is null.
		if (visible != null && !visible.isEmpty())
		{
			v.setFootprintsVisible(visible, true);
			for (Entity entity : visible)
			{
				classification.visualize(entity, v);
			}
		}
		else if (visibleMap != null)
		{
			MaterialInfo mat;
			for (Iterator<MaterialInfo> iter = visibleMap.keySet().iterator(); iter.hasNext();
			/* incremented inside */)
			{
				mat = iter.next();
				Collection<SEntity> list = visibleMap.get(mat);
				v.setFootprintsVisible(list, true);
				for (SEntity ent : list)
				{
					visualize(ent, mat, v);
				}
			}
		}
	}

	public static void visualize(Entity entity, MaterialInfo materialInfo, VisualizationInterface v)
	{
		if (entity instanceof SSpace)
		{
			SSpace space = (SSpace) entity;
			ImmutableArea area = LayoutPlugin.getArea(entity);
			Point3d lower = new Point3d();
			// Only the lower corner of the entity's bounds is requested; its z is the height at
			// which the area is added.
			ModelSearchTreePlugin.getInstance().getBounds(entity, lower, null);
			// A null material means the space's own material is used.
			if (materialInfo == null)
				materialInfo = space.getMaterialInfo();
			Color3f color = new Color3f();
			color.set(materialInfo.red, materialInfo.green, materialInfo.blue);
			v.setColor(color);
			v.setTransparency(materialInfo.transparency);
			v.addArea(entity, area, lower.z);
		}
		else if (isContainer(entity))
		{
			visualizeContainer(entity, materialInfo, v);
		}
		else
		{
			// With no material the entity gets its own colour back and is made visible again,
			// which undoes the hide done when clearing.
			if (materialInfo == null)
			{
				v.resetColor(entity);
				v.setVisible(entity, true);
			}
			else
			{
				Color3f color = new Color3f();
				color.set(materialInfo.red, materialInfo.green, materialInfo.blue);
				v.setColor(entity, color, materialInfo.transparency);
			}
		}
	}

	private static void visualizeContainer(Entity entity, MaterialInfo materialInfo,
		VisualizationInterface v)
	{
		// Members linked by SContains are tried first, and group members are taken only when there
		// are none; each member goes back through visualize, so nested containers are walked down.
		SortedSet<SEntity> contained =
			entity.getRelated(SContains.class, true, SEntity.class, Integer.MAX_VALUE);
		if (contained.isEmpty())
			contained = entity.getRelated(Groups.class, true, SEntity.class, Integer.MAX_VALUE);
		for (SEntity c : contained)
			visualize(c, materialInfo, v);
	}

	private static boolean isContainer(Entity entity)
	{
		return containerClassSet.contains(entity.getClass());
	}
}
