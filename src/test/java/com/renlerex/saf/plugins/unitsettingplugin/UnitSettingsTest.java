/*
 * Checks that choices made in the units settings panels reach the plug-in's shared formats and its
 * preferences node. Each test selects items in a panel's combo boxes through choose, which commits
 * the panel, then formats or parses values through the getters of UnitSettingPlugin. Before a
 * test, openSettings records the preferences and every combo selection. Afterwards, restore
 * commits those selections again and rewrites the node, so the single plug-in instance and the
 * user preferences are left as they were found.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.redox.DateProperty;
import com.renlerex.saf.core.PluginSettingsPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Units, decimals and the date format chosen in the units settings are stored and used by the
 * plug-in's shared formats for lengths, areas, volumes, percentages, angles and dates.
 */
public class UnitSettingsTest
{
	/**
	 * User preferences node of the plug-in's package, which the units settings write to; the
	 * length choice is read back from it.
	 */
	private static final Preferences NODE = Preferences.userNodeForPackage(UnitSettingPlugin.class);
	/**
	 * Selected item of each combo box before the test, panel after panel, in the order combos
	 * finds them.
	 */
	private final List<Object> original = new ArrayList<>();
	/**
	 * Key and value pairs of the node before the test, put back by restore.
	 */
	private final List<String[]> stored = new ArrayList<>();
	private PluginSettingsPanel[] panels;

	/**
	 * Collects the combo boxes under container depth first, in component order. The JComboBox test
	 * comes before the Container one because a combo box is itself a Container, so its own
	 * children are never searched.
	 */
	private static void combos(Container container, List<JComboBox<?>> result)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof JComboBox)
				result.add((JComboBox<?>)component);
			else if (component instanceof Container)
				combos((Container)component, result);
		}
	}

	/** Chooses the items in the panel's boxes in order, as the user would, and presses OK. */
	private void choose(int panel, Object... items)
	{
		// The boxes keep that same order, so items[i] goes to the i-th box; fewer items than boxes
		// leave the later boxes as they are.
		List<JComboBox<?>> boxes = new ArrayList<>();
		combos(panels[panel], boxes);
		for (int i = 0; i < items.length; i++)
			boxes.get(i).setSelectedItem(items[i]);
		// Without commit the selections stay in the panel and no format changes.
		panels[panel].commit();
	}

	@Before
	public void openSettings() throws Exception
	{
		for (String key : NODE.keys())
			stored.add(new String[] { key, NODE.get(key, null) });
		// The panels come from the first settings action of the plug-in.
		panels = UnitSettingPlugin.getInstance().getShowSettingsActions()[0].getSettingsPanels();
		for (PluginSettingsPanel panel : panels)
		{
			List<JComboBox<?>> boxes = new ArrayList<>();
			combos(panel, boxes);
			for (JComboBox<?> box : boxes)
				original.add(box.getSelectedItem());
		}
	}

	@After
	public void restore() throws Exception
	{
		// The panels are fetched again rather than taken from the field. Each panel gets a slice
		// of original as long as its box count, which assumes the same panels and boxes that
		// openSettings saw.
		panels = UnitSettingPlugin.getInstance().getShowSettingsActions()[0].getSettingsPanels();
		int i = 0;
		for (int panel = 0; panel < panels.length; panel++)
		{
			List<JComboBox<?>> boxes = new ArrayList<>();
			combos(panels[panel], boxes);
			choose(panel, original.subList(i, i + boxes.size()).toArray());
			i += boxes.size();
		}
		// Committing may have written keys that were absent before, so the node is cleared before
		// the saved pairs go back.
		NODE.clear();
		for (String[] entry : stored)
			NODE.put(entry[0], entry[1]);
	}

	@Test
	public void chosenUnitsFormatValuesAndAreStored() throws Exception
	{
		UnitSettingPlugin plugin = UnitSettingPlugin.getInstance();
		choose(0, LengthUnitType.METER_OR_MILLIMETER, DecimalType.DECIMAL_2);
		choose(1, AreaUnitType.SQUARE_FEET, DecimalType.DECIMAL_1);
		choose(2, VolumeUnitType.CUBIC_METER_OR_LITER, DecimalType.DECIMAL_3);
		choose(3, DecimalType.DECIMAL_1);
		choose(4, DecimalType.DECIMAL_1);
		choose(5, DateFormatTypes.FORMATS[11]);

		// With two decimals, 1234.5 mm is shown as 1.23 m, while 999.4 mm, below a metre, is shown
		// as whole millimetres. The rounded internal value is 1.23 m turned back into millimetres,
		// 1230.
		assertEquals("1.23 m", plugin.getLengthFormat().format(1234.5));
		assertEquals("999 mm", plugin.getLengthFormat().format(999.4));
		assertEquals(1230.0, LengthUnitType.METER_OR_MILLIMETER.getRoundedInternalValue(1234.5), 1e-9);
		// One square metre is about 10.76 sq ft, shown with the one decimal chosen.
		assertEquals("10.8 sq ft", plugin.getAreaFormat().format(1.0));
		// 0.25 m3 is shown as 250 litres, while 2.5 m3 is shown in cubic metres with the three
		// decimals chosen.
		assertEquals("250 l", plugin.getVolumeFormat().format(0.25));
		assertEquals("2.500 m3", plugin.getVolumeFormat().format(2.5));
		assertEquals("12.5%", plugin.getPercentFormat().format(0.125));
		assertEquals("180.0 \u00b0", plugin.getAngleFormat().format(Math.PI));
		assertEquals(2, NODE.getInt("length-unit", -1));

		// Months in GregorianCalendar count from zero, so 2 is March.
		Date date = new GregorianCalendar(2015, 2, 14, 13, 30, 55).getTime();
		assertEquals("14.03.2015 13:30:55", plugin.getDateFormat().format(date));
		Date day = new GregorianCalendar(2015, 2, 14).getTime();
		assertEquals("14.03.2015", plugin.getDateFormat().format(day));
		// a date typed in another of the offered forms is still read
		assertEquals(day, plugin.getDateFormat().parse("2015-03-14"));

		choose(0, LengthUnitType.FEET_AND_FRACTIONAL_INCHES, DecimalType.DECIMAL_2, FractionType.FRACTION_8);
		// 1828.7 mm lies 0.1 mm under six feet and is shown as 6'. Next, 332.74 mm is 13.1 inches,
		// that is one foot and 1.1 inches, and the nearest eighth to 1.1 is 1 1/8.
		assertEquals("6'", plugin.getLengthFormat().format(6 * 304.8 - 0.1));
		assertEquals("1'-1 1/8\"", plugin.getLengthFormat().format(25.4 * 13.1));
	}

	/** The date a date property shows in the chosen format is taken back when it is committed. */
	@Test
	public void aDatePropertyTakesBackTheDateItShows()
	{
		choose(5, DateFormatTypes.FORMATS[11]);
		Date dayAndTime = new GregorianCalendar(2015, 2, 14, 13, 30, 55).getTime();
		DateProperty property = new DateProperty(null, dayAndTime);

		// The shown text is set back as the value. The test expects the original date back,
		// seconds included, so the chosen format must keep every field.
		property.setValue(property.getStringValue(), true);

		assertEquals(dayAndTime, property.getDateValue());
	}
}
