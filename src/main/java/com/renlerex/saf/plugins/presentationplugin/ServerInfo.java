package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.Entity;

/**
 * Information on the BCF server a presentation was read from, related to the presentation through
 * HasInfo.
 */
public class ServerInfo extends Entity
{
    private static final long serialVersionUID = 1L;
}
