package com.renlerex.saf.plugins.classificationplugin;

/**
 * Utility class for handling methods frequently used in Classification package.
 */
public class ClassificationUtils
{
	/**
	 * Get complexity. Where we value any non wildcard character 1 and wildcard characters
	 * 0 for complexity.
	 *
	 * @param string String.
	 *
	 * @return Complexity of the string.
	 */
	public static int getComplexity(String string)
	{
		int c = 0;
		if (string != null)
		{
			for (int i = 0, e = string.length(); i < e; i++)
			{
				char h = string.charAt(i);
				// '*' and '?' add nothing, e.g. "AB*?" gives 2; a null string gives 0.
				if (h != '*' && h != '?')
				{
					c++;
				}
			}
		}
		return c;
	}
}
