package com.renlerex.sae.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringUtils
{
	private static final Comparator<Object> TO_STRING_COMPARATOR = new Comparator<Object>()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
		}
	};

	private static final Comparator<Object[]> TO_STRING_ARRAY_COMPARATOR = new Comparator<Object[]>()
	{
		@Override
		public int compare(Object[] a1, Object[] a2)
		{
			for (int i = 0; i < a1.length && i < a2.length; i++)
			{
				int result = TO_STRING_COMPARATOR.compare(a1[i], a2[i]);
				if (result != 0)
				{
					return result;
				}
			}
			return a1.length - a2.length;
		}
	};

	/**
	 * Compares objects by their string forms, ignoring case.
	 */
	public static Comparator<Object> getToStringComparator()
	{
		return TO_STRING_COMPARATOR;
	}

	/**
	 * Compares arrays element by element by their string forms, ignoring case.
	 */
	public static Comparator<Object[]> getToStringArrayComparator()
	{
		return TO_STRING_ARRAY_COMPARATOR;
	}

	/**
	 * @return the string forms of the elements joined with the delimiter
	 */
	public static String toString(Collection<?> collection, String delimiter)
	{
		StringBuilder sb = new StringBuilder();
		for (Object o : collection)
		{
			if (sb.length() > 0)
			{
				sb.append(delimiter);
			}
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * @return the sorted string forms of the elements joined with ", "
	 */
	public static String createSortedAndCommaAppendedString(Collection<?> collection)
	{
		List<String> strings = new ArrayList<String>(collection.size());
		for (Object o : collection)
		{
			strings.add(String.valueOf(o));
		}
		Collections.sort(strings, TO_STRING_COMPARATOR);
		return toString(strings, ", ");
	}

	/**
	 * @return the trimmed strings, without the empty ones when skipEmpty is set
	 */
	public static List<String> getTrimmedListFromArray(String[] array, boolean skipEmpty)
	{
		List<String> list = new ArrayList<String>(array.length);
		for (String s : array)
		{
			s = s.trim();
			if (!skipEmpty || !s.isEmpty())
			{
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * Escapes the HTML special characters. As HTML (for Swing labels and table cells) line feeds
	 * become line breaks and the text is put in html tags.
	 */
	public static String getHtmlEscapedString(String text, boolean asHtml)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		if (asHtml)
		{
			sb.append("<html>");
		}
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append(asHtml ? "<br>" : "\n"); break;
				default: sb.append(c);
			}
		}
		if (asHtml)
		{
			sb.append("</html>");
		}
		return sb.toString();
	}

	/**
	 * @return the title in bold above the description as HTML, or null when both are empty
	 */
	public static String getHtmlFormattedDescription(String title, String description)
	{
		boolean hasTitle = title != null && !title.trim().isEmpty();
		boolean hasDescription = description != null && !description.trim().isEmpty();
		if (!hasTitle && !hasDescription)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder("<html>");
		if (hasTitle)
		{
			sb.append("<b>").append(getHtmlEscapedString(title.trim(), false)).append("</b>");
		}
		if (hasTitle && hasDescription)
		{
			sb.append("<br>");
		}
		if (hasDescription)
		{
			sb.append(getHtmlEscapedString(description.trim(), false).replace("\n", "<br>"));
		}
		return sb.append("</html>").toString();
	}

	public static String removeHtmlComments(String html)
	{
		return html.replaceAll("(?s)<!--.*?-->", "");
	}

	/**
	 * Compares strings made of parts split by the delimiter patterns, e.g. "A.10" after "A.9":
	 * parts that are both integers compare by value, others as text.
	 */
	public static int compareDelimetedStringWithIntegers(String s1, String s2, boolean ignoreCase,
		String... delimiters)
	{
		String regex = String.join("|", delimiters);
		String[] parts1 = s1.split(regex);
		String[] parts2 = s2.split(regex);
		for (int i = 0; i < parts1.length && i < parts2.length; i++)
		{
			int result;
			try
			{
				result = Long.compare(Long.parseLong(parts1[i]), Long.parseLong(parts2[i]));
			}
			catch (NumberFormatException e)
			{
				result = ignoreCase ? parts1[i].compareToIgnoreCase(parts2[i]) : parts1[i].compareTo(parts2[i]);
			}
			if (result != 0)
			{
				return result;
			}
		}
		return parts1.length - parts2.length;
	}
}
