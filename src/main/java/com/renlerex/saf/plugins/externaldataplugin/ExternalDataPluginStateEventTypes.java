/*
 * Kinds of external data state change: a solution created, updated or removed, or a requirement
 * selected.
 */
package com.renlerex.saf.plugins.externaldataplugin;

/**
 * Kinds of ExternalDataPluginStateChangedEvent.
 */
public enum ExternalDataPluginStateEventTypes
{
  DATA_SOURCE_SOLUTION_CREATED, DATA_SOURCE_SOLUTION_UPDATED, DATA_SOURCE_SOLUTION_REMOVED,
  DATA_SOURCE_REQUIREMENT_SELECTED
}
