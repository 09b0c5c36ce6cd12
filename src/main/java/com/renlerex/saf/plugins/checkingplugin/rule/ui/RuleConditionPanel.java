/*
 * Editor panel whose subclasses return a RuleCondition built from its input.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import javax.swing.JPanel;

public abstract class RuleConditionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public abstract RuleCondition getRuleCondition();
}
