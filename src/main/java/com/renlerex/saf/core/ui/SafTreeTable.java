/*
 * Tree table that carries tip text, priority and location for TipInterface. The three are set
 * together through setTip and stay null or 0 until then.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.IObjectTreeTable;
import com.renlerex.sae.ui.IObjectTreeTableModel;
import com.renlerex.saf.core.TipInterface;

import java.awt.Point;

public class SafTreeTable
extends IObjectTreeTable
implements TipInterface {

	private static final long serialVersionUID = 1L;

	private String tip = null;
	private int tipPriority = 0;
	private Point tipLocation = null;

	//////////////////////////////////////////////////////////////////

	public SafTreeTable(IObjectTreeTableModel model) {
		super(model);
		initSafDefaults();
	}

	public SafTreeTable() {
		initSafDefaults();
	}

	/**
	 * Empty hook run by both constructors. Because it runs during construction, an override
	 * executes before the subclass's own field initializers.
	 */
	protected void initSafDefaults() {
	}

	//////////////////////////////////////////////////////////////////

	@Override
	public String getTip() { return tip; }

	@Override
	public int getTipPriority() { return tipPriority; }

	@Override
	public Point getTipLocation() { return tipLocation; }

	public void setTip(String tip, int tipPriority, Point tipLocation) {
		this.tip = tip;
		this.tipPriority = tipPriority;
		this.tipLocation = tipLocation;
	}
}
