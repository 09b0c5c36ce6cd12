/*
 * Keeps one SModel factory per program: the first subclass instance stores itself in a static
 * field, any later construction throws, and getInstance returns that stored instance, or null
 * before one exists.
 */
package com.renlerex.saf.plugins.modelfactory;

import com.renlerex.sae.renlerex.construction.SModel;

/**
 * Model factory that creates a public model {@link SModel}.
 */
public abstract class ProductModelFactory extends DefaultModelFactory<SModel>
{
    private static ProductModelFactory pmFactory = null;

    public ProductModelFactory()
    {
        super(SModel.class);

        // The field is only ever assigned here and never reset, so a second construction fails
        // even if the first factory is no longer used.
        if(pmFactory != null) {
            throw new RuntimeException("Only one instance of ProductModelFactory can be created!");
        } else {
            pmFactory = this;
        }
    }

    public static ProductModelFactory getInstance()
    {
        return pmFactory;
    }
}
