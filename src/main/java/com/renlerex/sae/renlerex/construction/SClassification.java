package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.StringProperty;

/**
 * Classifications tell about the classification
 * references.
 */
public class SClassification extends Entity {
    
    /**
     * Persistence
     */
    private static final long serialVersionUID = 6574939244184004688L;
    
    /**
     * Notation attribute for the classification. It is used to hold short identification for classification, e. g. "UDK".
     */
    public StringProperty notation = new StringProperty(this);    

    /**
     * Source attribute for the classification. An external source reference, typically the internet address where the classification can be found.
     */
    public StringProperty source = new StringProperty(this);    
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public String toString(){
        // Delegates to getDisplayName, so both always return the same text.
        return getDisplayName();
    }

    /**
     * @return displayName
     */
    @Override
    public String getDisplayName(){
        // The source comes first, then the notation, separated by a comma and a space.
        return source.getStringValue() + ", " + notation.getStringValue();
    }
}
