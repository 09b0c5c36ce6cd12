package com.renlerex.saf.core;

import com.renlerex.sae.ui.CommitablePanel;

import java.awt.Component;
import java.util.Vector;

/**
 * Plug-in whose modified files the user is asked about before they are closed.
 */
public interface AskBeforeClosingPlugin
{
	/**
	 * @param applicationClosing True if the whole application is closing.
	 * @return Panel listing what can be saved, or null if nothing is modified.
	 */
	public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing);

	public Vector<?> getModifiedFiles();

	/**
	 * @return False if the user cancelled.
	 */
	public boolean launchSavingDialog(Vector<?> files, Component parent);
}
