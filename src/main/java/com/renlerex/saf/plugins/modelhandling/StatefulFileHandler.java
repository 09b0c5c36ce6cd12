package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.saf.core.AskBeforeClosingPlugin;

import java.util.Collection;

/**
 * AskBeforeClosingPlugin whose files can also be recommended for opening.
 */
public interface StatefulFileHandler extends AskBeforeClosingPlugin
{
    public Collection<StatefulResource> getRecommendedFiles();
}
