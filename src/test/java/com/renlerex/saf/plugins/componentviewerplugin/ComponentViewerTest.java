/*
 * Builds a small model in which a wall is defined by a construction type, with a Pset_WallCommon
 * property set on each, and checks what the component viewer's table models show for the wall. The
 * identification table reads the wall's label and the type's code. The thickness is formatted
 * through the length format of the unit settings. The property table is built from
 * PropertyValueAndInheritanceUtils, which sets the wall's own set against its type's set and gives
 * one row per property with an inheritance state.
 */
package com.renlerex.saf.plugins.componentviewerplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SDefinesByType;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.componentviewerplugin.PropertyValueAndInheritance.InheritanceState;
import com.renlerex.saf.plugins.componentviewerplugin.ui.ComponentViewTableModel;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.componentviewerplugin.ui.InfoViewTableModel;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The component viewer's tables: identification rows and property sets compared with the type's. */
public class ComponentViewerTest
{
	/**
	 * Creates an empty property set and attaches it to the owner as "Pset_WallCommon", then fills
	 * it from name and value pairs. A Boolean value becomes a BooleanProperty and any other value
	 * a StringProperty.
	 */
	private static PropertySet pset(Entity owner, Object[][] values)
	{
		PropertySet pset = new PropertySet(null);
		owner.addExtensionProperty("Pset_WallCommon", pset);
		for (Object[] value : values) {
			pset.setValue((String) value[0], value[1] instanceof Boolean ? BooleanProperty.class : StringProperty.class,
				value[1], false);
		}
		return pset;
	}

	@Test
	public void propertyTablesShowTheComponentsValuesAgainstItsType()
	{
		SModel model = new SModel("Viewer");
		SWall wall = new SWall();
		model.add(wall);
		wall.label.setValue("Exterior wall");
		wall.thickness.setValue(300.0, true);
		SType type = new SType();
		model.add(type);
		type.code.setValue("W300");
		// The test expects the type's property values to appear beside the wall's, and this
		// relation is what ties the wall to the type.
		type.relate(SDefinesByType.class, wall);
		pset(type, new Object[][] { { "FireRating", "EI60" }, { "IsExternal", Boolean.FALSE } });
		// Compared with the type's set, FireRating is equal, IsExternal differs and AcousticRating
		// exists only on the wall, so there is one property for each inheritance state asserted
		// below.
		PropertySet own = pset(wall, new Object[][] { { "FireRating", "EI60" }, { "IsExternal", Boolean.TRUE },
			{ "AcousticRating", "45 dB" } });

		ComponentViewTableModel identification = new ComponentViewTableModel(wall,
			new IdentificationType[] { IdentificationType.NAME, IdentificationType.CONSTRUCTION_TYPE_NAME });
		assertEquals("Exterior wall", identification.getValueAt(0, ComponentViewTableModel.VALUE_COLUMN));
		assertEquals("W300", identification.getValueAt(1, ComponentViewTableModel.VALUE_COLUMN));
		// The expected text comes from the same length format, so the assertion holds whatever
		// unit the settings hold.
		assertEquals(UnitSettingPlugin.getInstance().getLengthFormat().format(300.0),
			ComponentViewerUtils.formatPropertyValue(wall.thickness, wall.thickness.getValue()));

		InfoViewTableModel properties = new InfoViewTableModel(
			new PropertyValueAndInheritanceUtils(wall, own).getPropertiesAndInheritances());
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < properties.getRowCount(); row++) {
			// Column 1 holds the PropertyValueAndInheritance. Its string form gives the wall's
			// value, and the type's value is appended after " / " only when the type has that
			// property.
			PropertyValueAndInheritance value = (PropertyValueAndInheritance) properties.getValueAt(row, 1);
			rows.add(value.getProperty().getName() + " " + value.getState() + " " + value
				+ (value.getTypeProperty() != null ? " / " + value.getTypeProperty().getValue() : ""));
		}
		// The rows are sorted by name so that the assertion does not depend on row order. The
		// expected states: AcousticRating exists only on the wall (Instance), FireRating is EI60
		// on both (Type), and IsExternal is true on the wall against false on the type
		// (Overridden).
		rows.sort(null);
		assertEquals(Arrays.asList("AcousticRating " + InheritanceState.Instance + " 45 dB",
			"FireRating " + InheritanceState.Type + " EI60 / EI60", "IsExternal " + InheritanceState.Overridden + " true / false"),
			rows);
	}
}
