/*
 * Plugin event that pairs the CadPlugin source with a type from the fixed CadPluginStateEventTypes
 * set and an untyped parameter array.
 */
package com.renlerex.saf.plugins.cadplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

public class CadPluginStateChangedEvent extends PluginStateChangedEvent {

    private static final long serialVersionUID = 1L;

    private Object[] params;
    private CadPluginStateEventTypes type;
    /**
     * Not set by the constructor, so it stays false until setIsFreshModel is called.
     */
    private boolean isFreshModel;

    public CadPluginStateChangedEvent(Object source, CadPlugin cadPlugin,
            CadPluginStateEventTypes type, Object[] params) {
        super(source, cadPlugin);
        this.type = type;
        // The array reference is kept as passed, so later changes by the caller show through
        // getParams.
        this.params = params;
    }

    public Object[] getParams() {
        return params;
    }

    public CadPluginStateEventTypes getType() {
        return type;
    }
    
    public void setIsFreshModel(boolean isFreshModel) {
        this.isFreshModel = isFreshModel;
    }
    
    public boolean isFreshModel() {
        return isFreshModel;
    }
}
