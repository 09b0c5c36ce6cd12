/*
 * A directed relation whose display name is the localized GROUPING resource string.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.res.SaeRes;

import java.util.MissingResourceException;

public class Groups extends DirectedRelation
{

	static final long serialVersionUID = -3506097958942451060L;

	@Override
	public String getDisplayName()
	{
		try
		{
			return SaeRes.getString("GROUPING");
		}
		catch (MissingResourceException e)
		{
			// Without that resource the simple class name is shown, e.g.
			// "com.renlerex.sae.redox.Groups" becomes "Groups"; with no dot, -1 + 1 starts at 0.
			String s = getClass().getName();
			int beg = Math.max(0, s.lastIndexOf(".") + 1);
			return s.substring(beg);
		}
	}
}
