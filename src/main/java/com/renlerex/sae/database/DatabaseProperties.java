/*
 * An Entity subclass whose calculator setup only delegates to the inherited Entity implementation.
 */
package com.renlerex.sae.database;

import com.renlerex.sae.redox.Entity;

public class DatabaseProperties extends Entity {
    
    static final long serialVersionUID = 8230811542426494724L;

    public void setCalculators() {
        super.setCalculators();        
    }
}
