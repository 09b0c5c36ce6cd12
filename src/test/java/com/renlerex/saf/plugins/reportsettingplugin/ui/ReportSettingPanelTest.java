package com.renlerex.saf.plugins.reportsettingplugin.ui;

import static org.junit.Assert.assertEquals;

import com.renlerex.saf.plugins.reportsettingplugin.ReportSettingPlugin;

import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * The report settings panel shows the report's own default character set, so accepting it
 * unchanged keeps that default.
 */
public class ReportSettingPanelTest
{
	@Test
	public void acceptingTheUnchangedPanelKeepsTheDefaultCharacterSet() throws Exception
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
			new ReportSettingPanel(plugin).commit();
			assertEquals("Identity-H", plugin.getCharacterSet());
			assertEquals("Identity-H", prefs.get("charset", null));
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
