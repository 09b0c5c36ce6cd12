/*
 * Accepts entities whose model's id is among the stored ids; entities with no model are rejected.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;

class MultiModelFilter extends MultiEntityFilter
{
	private static final long serialVersionUID = -8649193177073401452L;

	@Override
	public boolean accept(Entity entity)
	{
		Model model = entity.getModel();
		return model != null ? super.accept(model) : false;
	}

}
