package com.renlerex.saf.plugins.presentationplugin;

/**
 * Chooses the slides of a presentation.
 */
public interface SlideFilterInterface
{
    boolean accept(Slide slide);
}
