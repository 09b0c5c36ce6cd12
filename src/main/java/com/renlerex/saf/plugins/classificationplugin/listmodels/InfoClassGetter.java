package com.renlerex.saf.plugins.classificationplugin.listmodels;

/**
 * This interface defines the interface for some panel that defines the class with which this model can operate.
 *
 */
public interface InfoClassGetter
{
    /**
     * Returns the currently defined class.
     *
     * @return Class.
     */
    Class getInfoClass( );
}
