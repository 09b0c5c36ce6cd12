/*
 * A Classification whose deserialization upgrades older stored forms: it converts a stored class
 * array to class filters, pads short rows and adds default columns. It can also add a class filter
 * on demand.
 */
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.util.ArrayUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class DefaultClassification extends Classification
{
	private static final long serialVersionUID = 3832475896633285394L;

	private static final int LAYER_PATTERN = 2;
	private static final int NAME_PATTERN = 3;

	private DefaultClassification(Classification other)
	{
		super(other);
	}

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException
	{
		ObjectInputStream.GetField getField = ois.readFields();

		// Convert the old class list to filters.
		if (getField.getObjectStreamClass().getField("classes") != null)
		{
			// Older forms stored plain classes; these become equivalent class filters that replace
			// the current ones.
			Class<Entity>[] classes = (Class[]) getField.get("classes", null);
			setFilters(FilteringUtils.convertClassesToClassFilters(classes));
		}

		// Older rows lack the layer and name patterns.
		if (this.data.size() > 0)
		{
			for (Vector<Object> row : this.data)
			{
				// Short rows get "*" at indexes 2 and 3, shifting later cells right, so a
				// four-cell row a, b, c, d becomes a, b, *, *, c, d.
				if (row.size() < 6)
				{
					row.insertElementAt("*", LAYER_PATTERN);
					row.insertElementAt("*", NAME_PATTERN);
				}
			}
		}

		// When no columns were read, the component column and the type, layer and name property
		// columns are added in that order.
		if (getClassificationColumns().size() == 0)
		{
			classificationColumns.add(new ComponentClassificationColumn());
			classificationColumns
				.add(new PropertyClassificationColumn(IdentificationType.TYPE));
			classificationColumns
				.add(new PropertyClassificationColumn(IdentificationType.LAYER));
			classificationColumns
				.add(new PropertyClassificationColumn(IdentificationType.NAME));
		}
	}

	void addClass(Class<? extends SEntity> clazz)
	{
		Class<? extends Entity>[] classes = getClassificationClasses();
		// Classes already present are skipped, so repeated calls add no duplicate filter;
		// otherwise a class-only filter is appended and set back so the change takes effect.
		if (ArrayUtils.contains(classes, clazz))
		{
			return;
		}
		ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
		filter.setClazz(clazz);
		filter.setPropertyReference(null);
		Vector<ClassAndPropertyFilter> filters = this.getFilters();
		filters.add(filter);
		this.setFilters(filters);
	}
}
