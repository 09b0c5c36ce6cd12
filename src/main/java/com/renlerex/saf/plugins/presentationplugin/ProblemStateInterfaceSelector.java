package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * A view where issues are selected. When several are shown, the one with the lowest priority
 * gives the issues to the details view.
 */
public interface ProblemStateInterfaceSelector
{
    ProblemStateInterface[] getSelectedPsis();

    int getPriority();

    void update(PluginStateChangedEvent event);
}
