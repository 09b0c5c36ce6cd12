package com.renlerex.saf.plugins.reportsettingplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlerex.saf.plugins.reportsettingplugin.ReportSettingPlugin;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The report settings panel shows the report's own default character set, so accepting it
 * unchanged keeps that default, and accepting it unchanged saves the font its chooser shows.
 */
public class ReportSettingPanelTest
{
	@Test
	public void acceptingTheUnchangedPanelKeepsTheDefaultCharacterSet() throws Exception
	{
		withSavedSettings(() -> {
			new ReportSettingPanel(ReportSettingPlugin.getInstance()).commit();
			assertEquals("Identity-H", ReportSettingPlugin.getInstance().getCharacterSet());
			assertEquals("Identity-H", ReportSettingPlugin.getInstance().getUserPref().get("charset", null));
		});
	}

	@Test
	public void acceptingTheUnchangedPanelSavesTheFontTheChooserShows() throws Exception
	{
		withSavedSettings(() -> {
			ReportSettingPlugin plugin = ReportSettingPlugin.getInstance();
			plugin.setFontName("No Such Font");
			ReportSettingPanel panel = new ReportSettingPanel(plugin);
			for (int i = 0; i < 600 && panel.fontName.getItemCount() == 0; i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(panel.fontName.getItemCount() > 0);
			panel.commit();
			assertEquals(panel.fontName.getSelectedItem(), plugin.getFontName());
		});
	}

	private interface Body
	{
		void run() throws Exception;
	}

	/** Runs the body with the report settings removed, and puts the user's settings back after. */
	private static void withSavedSettings(Body body) throws Exception
	{
		ReportSettingPlugin plugin = ReportSettingPlugin.getInstance();
		Preferences prefs = plugin.getUserPref();
		String font = prefs.get("ReportFont", null);
		String charset = prefs.get("charset", null);
		try
		{
			prefs.remove("ReportFont");
			prefs.remove("charset");
			plugin.loadSettings();
			body.run();
		}
		finally
		{
			prefs.remove("ReportFont");
			prefs.remove("charset");
			if (font != null)
				prefs.put("ReportFont", font);
			if (charset != null)
				prefs.put("charset", charset);
			plugin.loadSettings();
		}
	}
}
