package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

/**
 * An editor panel that can be shown highlighted.
 */
public interface Highlightable
{
    void setHighlighted(boolean highlighted);
}
