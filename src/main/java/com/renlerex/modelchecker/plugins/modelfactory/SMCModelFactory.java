/*
 * Product model factory whose setCalculators is a no-op, so components it handles get no
 * calculators assigned.
 */
package com.renlerex.modelchecker.plugins.modelfactory;

import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.sai.pmi.IComponent;

public class SMCModelFactory extends ProductModelFactory {
    
    @Override
    public void setCalculators(IComponent component) {
        // No calculators are assigned
    }
}
