package com.renlerex.modelchecker.core;

import java.awt.im.InputContext;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

public enum Language
{
	/**
	 * Each bit is a single flag so masks combine, e.g. langs=5 (0x01|0x04) shows English, Finnish
	 * and Japanese; English has no bit and is always shown.
	 */
	English("en", 0x00),
	Finnish("fi", 0x01),
	German("de", 0x02),
	Japanese("ja", 0x04),
	French("fr", 0x08);

	private Language(String iso639, int bit)
	{
		this.iso639 = iso639;
		this.bit = bit;
	}

	public String getIso639()
	{
		return this.iso639;
	}

	public int getBit()
	{
		return this.bit;
	}

	@Override
	public String toString()
	{
		ResourceBundle bundle = ModelChecker.getResources();
		return bundle.getString("Settings.language." + this.name() + ".NAME");
	}

	/**
	 * English is always available; other languages only when their bit is set in the given mask.
	 */
	private boolean isAvailable(int visibleLanguages)
	{
		if (English == this) return true;
		return (visibleLanguages & getBit()) != 0;
	}

	/**
	 * Determine default language via the current input locale. The current
	 * default locale is used if no input locale is available.
	 * 
	 * @return valid language from enumeration
	 */
	static Language getDefault()
	{
		Locale inputLocale = InputContext.getInstance().getLocale();
		if (inputLocale == null) inputLocale = Locale.getDefault();

		// Default to English
		Language defaultLanguage = English;
		// Locales must match exactly: plain "fi" with no country, or de_AT, falls back to English;
		// French accepts only fr_FR and fr_CA.
		if (new Locale("fi", "FI").equals(inputLocale)) defaultLanguage = Finnish;

		else if (new Locale("de", "DE").equals(inputLocale)) defaultLanguage = German;

		else if (new Locale("ja", "JP").equals(inputLocale)) defaultLanguage = Japanese;

		else if (Locale.FRANCE.equals(inputLocale) || Locale.CANADA_FRENCH.equals(inputLocale))
			defaultLanguage = French;

		return defaultLanguage;
	}

	/**
	 * Use system property "langs" as a decimal bit mask to select the languages
	 * to be shown. See {@link Language#getBit()}. A value of 0 shows all languages.
	 * 
	 * @return the visible languages
	 */
	static Language[] getVisibleLanguages()
	{
		Language[] values = Language.values();
		// A value that is not a decimal integer throws NumberFormatException here.
		int visibleLanguages = Integer.parseInt(System.getProperty("langs", "0"));
		// A mask with no known bits, e.g. 16, is not 0 and yields English alone.
		if (visibleLanguages == 0) return values;

		ArrayList<Language> temp = new ArrayList<>();
		for (Language lang : values)
		{
			if (lang.isAvailable(visibleLanguages)) temp.add(lang);
		}
		return temp.toArray(new Language[temp.size()]);
	}

	private final String iso639;
	private final int bit;
}
