/*
 * A directed relation type, used to link an entity to its DatabaseProperties, whose relation name
 * is the name given at construction.
 */
package com.renlerex.sae.database;

import com.renlerex.sae.redox.DirectedRelation;

public class HasDatabaseProperties extends DirectedRelation {
    static final long serialVersionUID = 2921785188534259227L;
    
    public HasDatabaseProperties(String name) {
        setName(name);
    }
    
    public String getRelationName() {
        return getName();
    }

}
