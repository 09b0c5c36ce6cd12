/*
 * Joins the Swing Action and PluginReactiveComponent contracts into one type that declares no
 * members of its own.
 */
package com.renlerex.saf.core;

import javax.swing.Action;

public interface PluginAction extends Action, PluginReactiveComponent
{
}
