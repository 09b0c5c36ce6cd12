/*
 * Holds, as properties owned by this object, what identifies a component in the database: its
 * construction type, its type string, the names of properties to store, a database-component flag
 * and a location.
 */
package com.renlerex.sae.renlerex.construction.database;

import com.renlerex.sae.database.DatabaseProperties;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.StringProperty;

import java.util.List;
import java.util.Vector;

/**
 * Holds the necessary database properties to identify a component uniquely in the database.
 *
 */
public class SComponentDatabaseProperties extends DatabaseProperties {
    
    static final long                   serialVersionUID = 3239992329744352054L;
    
    public ObjectProperty<Enum<?>>      componentConstructionType;
    
    /**
     * ComponentDatabaseTypeFilter compares this value with its own type, ignoring case.
     */
    public StringProperty               componentType;
    
    public ObjectProperty<List<String>> propertiesToBeStored;
    
    public BooleanProperty              isDatabaseComponent;
    
    public ObjectProperty<Object>       myLocation;
    
    {
        // Each instance gets its own properties, all owned by this object; the list default is a
        // fresh Vector per instance, so lists are not shared.
        componentConstructionType = new ObjectProperty<Enum<?>>(this, null);
        componentType = new StringProperty(this, "");
        propertiesToBeStored = new ObjectProperty<List<String>>(this, new Vector<String>());
        // Components count as database components unless this is cleared.
        isDatabaseComponent = new BooleanProperty(this, true);
        myLocation = new ObjectProperty<Object>(this, null);
    }
}
