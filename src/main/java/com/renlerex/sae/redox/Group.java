/*
 * An entity that shows its name property as its display name, falling back to the inherited name
 * when unnamed or deleted.
 */
package com.renlerex.sae.redox;

public class Group extends Entity
{

	static final long serialVersionUID = -1024251915341455378L;
	public StringProperty name = new StringProperty(this);

	@Override
	public String getDisplayName()
	{
		if (isDeleted())
			return super.getDisplayName();

		Object o = name.getValue();
		return (o != null) ? o.toString() : super.getDisplayName();
	}
}
