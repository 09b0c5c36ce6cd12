package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.sae.redox.Hyperlink;

import java.util.Collection;

/**
 * An object that holds hyperlinks of its own.
 */
public interface HyperlinkContainer
{
    public Collection<Hyperlink> getHyperlinks();
}
