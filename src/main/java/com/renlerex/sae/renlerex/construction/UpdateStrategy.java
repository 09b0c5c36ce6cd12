package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.construction.res.ConstructionRes;

/**
 * How a model follows changes of its source file. Models store the ordinal, so constants are only
 * added at the end.
 */
public enum UpdateStrategy
{
	UPDATE, AUTOMATIC, PROMPT_FOR_UPDATE, DONT_UPDATE;

	/**
	 * Returns localized text keyed e.g. "UpdateStrategy.AUTOMATIC".
	 */
	@Override
	public String toString()
	{
		return ConstructionRes.getString("UpdateStrategy." + name());
	}

	public String getToolTip()
	{
		return ConstructionRes.getString("UpdateStrategy." + name() + ".TOOLTIP");
	}
}
