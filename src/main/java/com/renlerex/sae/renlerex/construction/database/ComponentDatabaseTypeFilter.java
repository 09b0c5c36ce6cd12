/*
 * Filters entities by the component type stored in their component database properties, optionally
 * limited to one host. accept fetches the entity's database properties, rejects anything that is
 * not SComponentDatabaseProperties, then, if a host was given, rejects entities whose SContains
 * relations do not include it, and finally compares component types ignoring case.
 */
package com.renlerex.sae.renlerex.construction.database;

import com.renlerex.sae.database.DatabaseProperties;
import com.renlerex.sae.database.DatabaseUtils;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.WithClassFilter;
import com.renlerex.sae.renlerex.SContains;

import java.util.SortedSet;

/**
 * Filter used by modules interacting with SAE Database. Accepts entities whose component database
 * type matches the given type and, if a host entity is given, that are related to that host.
 *
 */
public class ComponentDatabaseTypeFilter extends WithClassFilter<Entity> {
    
    static final long serialVersionUID = 2227080494734931156L;
    
    /**
     * Matched ignoring case, so "wall" accepts a stored "WALL"; a null type accepts nothing,
     * because equalsIgnoreCase returns false for null.
     */
    private String  myCompType;
    
    /**
     * Null means no containment check is made.
     */
    private Entity  myHostEntity = null;
    
    public ComponentDatabaseTypeFilter(String componentType) {
        super(Entity.class);
        myCompType = componentType;
    }
    
    public ComponentDatabaseTypeFilter(String componentType, Entity hostEntity) {
        super(Entity.class);
        myCompType = componentType;
        myHostEntity = hostEntity;
    }
    
    @Override
    public boolean accept(Entity entity) {
        DatabaseProperties prop = DatabaseUtils.getDataBaseProperties(entity);
        if (prop != null && prop instanceof SComponentDatabaseProperties) {
            if (myHostEntity != null) {
                // The lookup uses SContains with false and the host's runtime class, so only
                // related entities of that class can satisfy the check.
                SortedSet comps = entity.getRelated(SContains.class, false, myHostEntity.getClass());
                if (!comps.contains(myHostEntity)) {
                    return false;
                }
            }
            // Reached only when the host check passed or there is no host.
            if (((SComponentDatabaseProperties) prop).componentType.getStringValue().equalsIgnoreCase(myCompType)) {
                return true;
            }
        }
        return false;
    }
}
