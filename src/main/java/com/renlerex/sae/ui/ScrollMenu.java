package com.renlerex.sae.ui;

import javax.swing.JMenu;

/**
 * Menu whose items scroll with the mouse wheel when they do not fit on the screen.
 */
public class ScrollMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public ScrollMenu(String name) {
		super(name);
		ScrollPopupMenu.install(getPopupMenu());
	}
}
