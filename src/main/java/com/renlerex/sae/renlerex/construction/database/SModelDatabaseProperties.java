/*
 * Model database properties that only delegate setCalculators to the superclass, so models keep
 * the inherited calculators.
 */
package com.renlerex.sae.renlerex.construction.database;

import com.renlerex.sae.database.DatabaseProperties;

/**
 * A database properties object for models.
 *
 */
public class SModelDatabaseProperties extends DatabaseProperties {
    
    static final long serialVersionUID = 1183455897837842023L;
    
    /**
     *{@inheritDoc}
     */
    @Override
    public void setCalculators() {
        super.setCalculators();
    }
}
