/*
 * Five settings of different kinds share this package's preferences node. Values are planted in
 * the node, loaded within each setting's limits, then reset to defaults and committed through a
 * SettingsPanel whose listener saves each committed setting. Afterwards the keys are removed and
 * the node flushed.
 */
package com.renlerex.saf.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renlerex.saf.core.settings.ui.SettingsPanel;

import java.awt.Color;
import java.util.ListResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

/**
 * A plug-in's settings are loaded from the preferences within their limits; restoring the defaults
 * in its settings panel and committing stores them through the plug-in's commit listener.
 */
public class PreferencesSettingsTest
{
	private static final Preferences NODE = Preferences.userNodeForPackage(PreferencesSettingsTest.class);

	/**
	 * The key is shared with EnumSettingTest, since both classes use the same package node.
	 */
	private final IntSetting size = new IntSetting("framework-test-size", 3, 1, 5);
	private final DoubleSetting scale = new DoubleSetting("framework-test-scale", 1.5);
	private final BooleanSetting flag = new BooleanSetting("framework-test-flag", true);
	private final ColorSetting color = new ColorSetting("framework-test-color", Color.RED);
	private final StringSetting user = new StringSetting("framework-test-user", "", 50, true);

	@After
	public void clear() throws BackingStoreException
	{
		for (Setting setting : new Setting[] { size, scale, flag, color, user })
			NODE.remove(setting.getKey().toString());
		NODE.flush();
	}

	@Test
	public void storedValuesLoadAndPanelDefaultsAreSaved()
	{
		NODE.putInt("framework-test-size", 9);
		NODE.putDouble("framework-test-scale", 2.5);
		NODE.putBoolean("framework-test-flag", false);
		// Colours are stored as the int from getRGB.
		NODE.putInt("framework-test-color", Color.BLUE.getRGB());
		NODE.put("framework-test-user", "stored");

		final Settings settings = new PreferencesSettings(PreferencesSettingsTest.class);
		settings.addSettingGroup(new SettingGroup("group", size, scale, flag, color, user));
		settings.load();
		// The stored 9 is above this setting's limit and loads as 5.
		assertEquals(5, (int)size.getValue());
		assertEquals(2.5, scale.getValue(), 0);
		assertFalse(flag.getValue());
		assertEquals(Color.BLUE, color.getValue());
		// The user setting keeps its empty default although "stored" is in the node, and the node
		// still holds "stored" after the commit below: this setting is neither read from nor
		// written to the node here.
		assertEquals("", user.getValue());

		settings.addSettingChangeListener(new SettingChangeListener()
		{
			public void valueCommited(Setting setting)
			{
				// Saves only the setting that was committed.
				settings.save(setting);
			}

			public void valueReseted(Setting setting)
			{
			}

			public void valueEdited(Setting setting)
			{
			}
		});
		// An empty bundle with the "Settings." prefix is passed; labels are not under test.
		SettingsPanel panel = new SettingsPanel(settings.getSettingGroup("group"), new ListResourceBundle()
		{
			protected Object[][] getContents()
			{
				return new Object[0][];
			}
		}, "Settings.");
		// reset restores each default, and commit then fires valueCommited, so the listener writes
		// the defaults to the node.
		panel.reset();
		panel.commit();
		assertEquals(3, NODE.getInt("framework-test-size", 0));
		assertEquals(1.5, NODE.getDouble("framework-test-scale", 0), 0);
		assertEquals(true, NODE.getBoolean("framework-test-flag", false));
		assertEquals(Color.RED.getRGB(), NODE.getInt("framework-test-color", 0));
		assertEquals("stored", NODE.get("framework-test-user", null));
	}

	@Test
	public void aStoredTranslucentColorLoadsWithItsAlpha()
	{
		Color translucent = new Color(0, 0, 255, 128);
		// getRGB carries alpha in its top byte, and the loaded colour must keep alpha 128.
		NODE.putInt("framework-test-color", translucent.getRGB());

		// Constructing with the setting loads it from the node.
		new PreferencesSettings(PreferencesSettingsTest.class, color);
		assertEquals(translucent.getRGB(), color.getValue().getRGB());
	}
}
