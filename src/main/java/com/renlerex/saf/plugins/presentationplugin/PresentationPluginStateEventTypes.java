/*
 * Kinds of change the presentation plugin announces, each sent by its own PresentationUtils fire
 * method.
 */
package com.renlerex.saf.plugins.presentationplugin;

/**
 * Kinds of PresentationPluginStateChangedEvent.
 */
public enum PresentationPluginStateEventTypes
{
    SLIDE_ADDED, SLIDE_DATA_CHANGED, SLIDE_SELECTION_CHANGED, SLIDE_MARKING_CHANGED, PRESENTATION_RENAMED, COMMENT_ADDED
}
