package com.renlerex.sae.renlerex.construction.database;

import com.renlerex.sae.database.DatabaseProperties;
import com.renlerex.sae.renlerex.SNests;

/**
 * This is a database properties class that is typically bound to a SLocation.
 * Location properties form a tree-like structure through nesting relations.
 */
public class SLocationDatabaseProperties extends DatabaseProperties
{

    static final long serialVersionUID = -1225748139763802872L;

    /**
     * Returns the parent database properties.
     *
     * @return First parent DatabaseProperties, or null if there is none
     */
    public SLocationDatabaseProperties getParentLocation()
    {
        SLocationDatabaseProperties parent = null;
        // If several locations nest this one, the first in the set's ordering becomes the parent.
        // An empty set yields null.
        if (getRelated(SNests.class, false,SLocationDatabaseProperties.class).size() > 0) 
            parent = getRelated(SNests.class, false,SLocationDatabaseProperties.class).first();
        return parent;
    }

}
