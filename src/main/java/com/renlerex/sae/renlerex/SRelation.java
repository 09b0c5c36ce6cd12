/*
 * Base for this package's undirected relations, giving each a display name from Res keyed by its
 * simple class name.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.renlerex.res.Res;

import java.util.MissingResourceException;

public class SRelation extends com.renlerex.sae.redox.Relation
{
	static final long serialVersionUID = 671636949923275202L;

	protected String getLocalizedClassName()
	{
		
        String clsName = getClass().getName();
        int start = Math.max(0, clsName.lastIndexOf(".")+1);
        clsName = clsName.substring(start);
        
        String name = null;
        try {
            // A missing key is caught and the simple class name is shown instead, so a new
            // relation subclass works without a resource entry.
            name = Res.getString(clsName);
            
        } catch (MissingResourceException exception) {
            //It is perfectly legal to have no localization available. 
        }
        
        if (name != null) {
            return name;
        }
        return clsName;
	}
	
	@Override
	public String getDisplayName()
    {
        return getLocalizedClassName();
    }
}
