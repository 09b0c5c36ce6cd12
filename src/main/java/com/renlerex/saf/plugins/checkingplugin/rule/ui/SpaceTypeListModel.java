/*
 * Combo-box panel model over SSpace objects that lists each space's value from getType(true).
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;

public class SpaceTypeListModel extends AbstractComboBoxPanelModel
{
	private static final long serialVersionUID = 1L;

	protected Class getInfoClass()
	{
		return SSpace.class;
	}

	protected Object getInfoValue(Object object)
	{
		return ((SSpace)object).getType(true);
	}
}
