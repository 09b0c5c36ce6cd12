package com.renlerex.csm;

import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginFactory;

/**
 * Plug-ins of the Ruleset Manager. It works with the rule set plug-ins the application already
 * installs, so it adds none of its own.
 */
public class CSMPluginFactory implements PluginFactory
{
    @Override
    public PlugInInterface[] getPlugins()
    {
        return new PlugInInterface[0];
    }
}
