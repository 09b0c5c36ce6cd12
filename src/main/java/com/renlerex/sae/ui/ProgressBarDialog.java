package com.renlerex.sae.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * ProgressMonitor whose dialog the caller takes with getDialog and shows itself. Its progress bar
 * is reachable, e.g. to make it indeterminate. The Cancel button cancels.
 */
public class ProgressBarDialog extends ProgressMonitor {

	private final Component parent;
	private final JProgressBar progressBar;
	private final JLabel noteLabel;
	private final JOptionPane pane;
	private JDialog dialog = null;

	public ProgressBarDialog(Component parent, Object message, String note, int min, int max) {
		super(parent, message, note, min, max);
		this.parent = parent;
		progressBar = new JProgressBar(min, max);
		noteLabel = new JLabel(note);
		pane = new JOptionPane(new Object[] { message, noteLabel, progressBar },
				JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				new Object[] { UIManager.getString("OptionPane.cancelButtonText") });
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @param closeOperation What closing the window does, a WindowConstants value.
	 * @return The dialog, made on the first call.
	 */
	public JDialog getDialog(int closeOperation) {
		if (dialog == null) {
			dialog = pane.createDialog(parent, UIManager.getString("ProgressMonitor.progressText"));
			dialog.setDefaultCloseOperation(closeOperation);
		}
		return dialog;
	}

	@Override
	public boolean isCanceled() {
		Object value = pane.getValue();
		return value != null && value != JOptionPane.UNINITIALIZED_VALUE;
	}

	@Override
	public void setNote(final String note) {
		super.setNote(note);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				noteLabel.setText(note);
			}
		});
	}

	@Override
	public void setProgress(final int nv) {
		if (nv >= getMaximum()) {
			close();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(nv);
			}
		});
	}

	/**
	 * Closes the dialog on the event thread, after it has been shown if its showing is pending.
	 */
	@Override
	public void close() {
		super.close();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dispose();
				}
			}
		});
	}
}
