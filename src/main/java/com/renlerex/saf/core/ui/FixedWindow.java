package com.renlerex.saf.core.ui;

/**
 * Marks a window that stays visible when the perspective switches to another layout.
 */
public interface FixedWindow
{
}
