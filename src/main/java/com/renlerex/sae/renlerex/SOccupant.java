/*
 * Actor that adds an occupant role, chosen from a fixed enum, as an object property.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.renlerex.construction.res.ConstructionRes;

public class SOccupant extends SActor
{
    private static final long serialVersionUID = -4460070715354388102L;
    
    
    public enum OccupantType
    {
    	ASSIGNEE, ASSIGNOR, LESSEE, LESSOR, LETTINGAGENT, OWNER, TENANT, USERDEFINED, NOTDEFINED;

    	public String toString()
    	{
    		// The label comes from ConstructionRes under a key such as
    		// SOccupant.OccupantType.TENANT, while name() still gives the bare constant.
    		return ConstructionRes.getString("SOccupant.OccupantType." + name());
    	}
    	
    };
    public ObjectProperty<OccupantType> occupantType = new ObjectProperty<OccupantType>(this);
    
}
