/*
 * Project database properties whose setCalculators adds nothing and only calls the superclass
 * version, so projects keep the inherited calculators.
 */
package com.renlerex.sae.renlerex.construction.database;

import com.renlerex.sae.database.DatabaseProperties;

/**
 * Database properties class for projects.
 *
 */
public class SProjectDatabaseProperties extends DatabaseProperties {
    
    /**
     * SerialVersionUID
     */
    static final long serialVersionUID = -307258845593695278L;
    
    /**
     *{@inheritDoc}
     */
    @Override
    public void setCalculators() {
        super.setCalculators();
    }
    
}
