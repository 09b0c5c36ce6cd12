package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelfactory.ModelFactoryPlugin;
import com.renlerex.sai.pmi.IComponent;

/**
 * Plug-in that customizes how itemModels are produced by specific modelReaderPlugins that produce
 * models of ItoSettings type
 */
public class ItoModelFactory extends ModelFactoryPlugin<ItoSettings>
{

    /**
     * @see ModelFactoryPlugin#createModel()
     */
    @Override
    public ItoSettings createModel()
    {
        // Each call returns a new, empty settings model. This factory attaches no calculators to
        // components and has nothing to release on exit.
        return new ItoSettings();
    }

    /**
     * @see ModelFactoryPlugin#setCalculators(IComponent)
     */
    @Override
    public void setCalculators(IComponent component)
    {
    }

    /**
     * @see com.renlerex.saf.core.InitializablePlugIn#exit()
     */
    @Override
    public void exit() throws PlugInExitException
    {
    }

    /**
     * @see com.renlerex.saf.core.PlugInObserver#update(com.renlerex.saf.core.PluginStateChangedEvent)
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
    }

}
