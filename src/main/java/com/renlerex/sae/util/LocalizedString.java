package com.renlerex.sae.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for holding a string with specified different values for different
 * languages. This way, if property tables are (or other parts) are translated
 * one would need to do the translation only once for each word.
 */
public class LocalizedString extends HashMap<String,String>
{
	static final long serialVersionUID = 5579625325680392496L;
	private static final Logger LOG = LoggerFactory.getLogger(LocalizedString.class);
	
	private static final HashSet<String> ISO_LANGUAGES;
	static
	{
		String[] allLanguages	= Locale.getISOLanguages();	
		// Double capacity keeps the set below the default 0.75 load factor.
		ISO_LANGUAGES = new HashSet<String>(allLanguages.length * 2);
		ISO_LANGUAGES.addAll(Arrays.asList(allLanguages));
	}

	private final String defaultLanguage;

	public LocalizedString(String defaultLang, String defaultValue)
	{
		this.defaultLanguage = defaultLang;
		// The default language must be an ISO 639 code, or construction throws
		// IllegalArgumentException.
		addValue(defaultLang, defaultValue);
	}

	public String getValue(String language)
	{
		if (language == null)
		{
			return getValue();
		}
		else
		{
			// An explicit language has no fallback and returns null when missing.
			return get(language);
		}
	}

	/**
	 * Looks up the JVM default locale's language first, then "en", then any stored value in
	 * HashMap order. An empty map gives null.
	 */
	public String getValue()
	{
		String language = Locale.getDefault().getLanguage();
		String value = get(language);
		if (value == null && (!isEmpty()))
		{
			value = getValue("en");
			if (value == null)
			{
				Collection<String> values = values();
				value = values.iterator().next();
			}
		}
		return value;
	}

	/**
	 * Adds a value with an explicit language argument. The language needs to be
	 * in the same form as Locale.getLanguage() (ISO639).
	 * 
	 * @param language
	 * @param value
	 * @throws IllegalArgumentException
	 *             if the language is not a ISO639 code
	 */
	public void addValue(String language, String value)
	{
		if (!ISO_LANGUAGES.contains(language))
		{
			throw new IllegalArgumentException("The language needs to be in the ISO 639 code form " + "(2 letters)");
		}
		put(language, value);
	}

	public void addValue(String value)
	{
		// Unlike addValue(language, value), this does not check the language code.
		String language = Locale.getDefault().getLanguage();
		put(language, value);
	}

	@Override
	public String toString()
	{
		return getValue();
	}

	/**
	 * Replacing values of existing keys is not a structural change, so the keySet iteration is not
	 * disrupted.
	 */
	public void fixLongDescriptions()
	{
		for(String key : keySet())
		{
			String value = get(key);
			int length = value.trim().length();
			// Only values longer than 1000 characters after trimming are cleaned.
			if(length > 1000)
			{
				value = StringUtils.removeHtmlComments(value);
				value = value.trim();
				if(length != value.length())
				{
					LOG.info("Removed html comments from description. Old size = " + length + " new size = " + value.length());
				}
				put(key, value);
			}
		}
		
	}
}
