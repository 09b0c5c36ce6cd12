/*
 * Organization entity with id, name and description string properties; its display name is the
 * name when set, otherwise the inherited entity name.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.StringProperty;

public class SOrganization extends Entity
{
	private static final long serialVersionUID = -3571795468634419724L;

	public StringProperty id = new StringProperty(this);
	public StringProperty name = new StringProperty(this);
	public StringProperty description = new StringProperty(this);

	@Override
	public String getDisplayName()
	{
		if (name.isValue()) {
			return name.getValue();
		}

		return super.getDisplayName();
	}
}
