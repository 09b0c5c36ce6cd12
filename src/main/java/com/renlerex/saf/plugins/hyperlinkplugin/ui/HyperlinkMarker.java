package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;

import java.util.Collection;

/**
 * A tree node that shows whether hyperlinks are attached to it or below it.
 */
public interface HyperlinkMarker
{
    /**
     * @return true if the node itself carries hyperlinks
     */
    public boolean hasHyperlinks();

    /**
     * @return true if any of the given hyperlinks or templates applies to the node or its children
     */
    public boolean containsHyperlinksRecursive(Collection<Hyperlink> links, Collection<HyperlinkTemplate> templates);
}
