/*
 * Serializable item filter that also supplies a display name, an icon and an editor panel for
 * editing rules.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import com.renlerex.sae.redox.ItemFilter;

import java.io.Serializable;

import javax.swing.Icon;

public interface RuleCondition extends Serializable, ItemFilter
{
	public String getName();

	public Icon getIcon();

	public RuleConditionPanel getEditorPanel();

	public String toString();
}
