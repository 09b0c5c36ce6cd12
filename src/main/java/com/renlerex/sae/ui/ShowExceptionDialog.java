package com.renlerex.sae.ui;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.ui.res.Messages;
import com.renlerex.saf.core.Application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StreamCorruptedException;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;

/**
 * Shows a dialog informing the user that an exception happened. It can be used if an error occurs during the
 * reading of a file for example. It can be positioned with {@code Ui.centerInContainer}. It has a details toggle
 * button and a close button. The details button expands it to show the exceptions stack trace. For missing
 * extensions the error message is slightly different. 
 */
public class ShowExceptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Throwable throwable;

	/**
	 * Constructor. Don't call directly, use {@code show} instead.
	 *
	 * @param owner dialog owner
	 * @param title title of the dialog
	 * @param descriptiveText what the user did when this error occurred. This text is shown at the top of the dialog.
	 * @param e throwable of the error
	 */
	public ShowExceptionDialog(Component owner, String title, String descriptiveText, Throwable e) {
		// The owner is reduced to its frame, which the modal dialog is attached to.
		super(JOptionPane.getFrameForComponent(owner), title, true);
		throwable = e;

		getContentPane().setLayout(new BorderLayout());

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JToggleButton(new ShowExceptionAction()));
		buttonPanel.add(new JButton(new CloseAction()));
		// May span several lines. They are split on newline below.
		final String numbers = Messages.getString("ShowExceptionDialog.BuildNumber",
				new String[] {Application.getBuildNumber(), Model.getLastZipComment()});

		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		sb.append(descriptiveText);
		sb.append("<br><br>");
		// Each line is ended by its own <br>, since the HTML label ignores raw newlines.
		StringTokenizer t = new StringTokenizer(numbers, "\n");
		while (t.hasMoreTokens()) {
			sb.append(t.nextToken());
			sb.append("<br>");
		}
		sb.append("</body></html>");
		JLabel textLabel = new JLabel(sb.toString());
		infoPanel.add(textLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
		infoPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
		getContentPane().add(infoPanel, BorderLayout.NORTH);
		pack();
	}

	public static void show(Component owner, String title, String descriptiveText, Throwable e) {
		// getFrameForComponent always returns a Frame, so the Container cast below cannot fail.
		owner = JOptionPane.getFrameForComponent(owner);
		ShowExceptionDialog d = new ShowExceptionDialog(owner, title, descriptiveText, e);
		Ui.centerInContainer(d, (Container) owner);
		d.setVisible(true);
	}

	/**
	 * Parallel to EXTENSION_NAMES. Index i pairs a package prefix with its display name, so keep
	 * length and order the same.
	 */
	private static final String[] EXTENSION_PACKAGES =
			new String[] {"gov.gsa.smc", "skanska", "gov.gsa.rules", "org.iccsafe"};

	private static final String[] EXTENSION_NAMES = new String[] {"GSA", "Skanska", "GA Tech", "IECC"};

	private class ShowExceptionAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		JComponent exceptionComponent = null;

		ShowExceptionAction() {
			putValue(NAME, Messages.getString("ShowExceptionDialog.Details"));
		}

		/**
		 * Built once and reused on every toggle.
		 */
		JComponent getExceptionComponent() {
			if (exceptionComponent == null) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				PrintStream printStream = new PrintStream(byteStream, false); // printStackTrace defaults to default charset
				throwable.printStackTrace(printStream);
				String stackTrace = byteStream.toString(); // toString defaults to default charset, too

				JTextArea textArea = new JTextArea();
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);

				final String numbers = "\n\n" + Messages.getString("ShowExceptionDialog.BuildNumber",
						new String[] {Application.getBuildNumber(), Model.getLastZipComment()});
				String text = "";
				if (throwable instanceof ClassNotFoundException) {
					for (int i = 0; i < EXTENSION_PACKAGES.length; i++) {
						// The first listed package found anywhere in the trace wins, so array
						// order decides when several appear.
						if (stackTrace.indexOf(EXTENSION_PACKAGES[i]) > -1) {
							text = Messages.getString("ShowExceptionDialog.MissingExtension",
									new String[] {EXTENSION_NAMES[i]}) + numbers;
							break;
						}
					}
					if (text.length() == 0) { // Either no extension package is mentioned or it is not known.
						text = Messages.getString("ShowExceptionDialog.ClassNotFound") + numbers;
						// Only an unknown missing class shows the trace. The known-extension,
						// corrupt-stream and out-of-memory cases show the message alone.
						text += "\n\n" + stackTrace;
					}
				} else if (throwable instanceof StreamCorruptedException) {
					text = Messages.getString("ShowExceptionDialog.StreamCorrupted") + numbers;
				} else if (throwable instanceof OutOfMemoryError) {
					text = Messages.getString("ShowExceptionDialog.OutOfMemory") + numbers;
				} else {
					text = Messages.getString("ShowExceptionDialog.BuildNumber",
							new String[] {Application.getBuildNumber(), Model.getLastZipComment()})
							+ "\n\n" + stackTrace;
				}
				textArea.setText(text);
				textArea.setEditable(false);
				// Opens the text at its start rather than its end.
				textArea.setCaretPosition(0);

				JScrollPane scrollPane = new JScrollPane(textArea);
				scrollPane.setPreferredSize(new Dimension(600, 200));
				exceptionComponent = scrollPane;
			}
			return exceptionComponent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JToggleButton button = (JToggleButton) e.getSource();
			boolean selected = button.isSelected();
			if (selected) {
				JComponent component = getExceptionComponent();
				// The same component is reused, so its border is set again on each show.
				component.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10),
						BorderFactory.createEtchedBorder()));
				getContentPane().add(component, BorderLayout.CENTER);
			} else {
				// JDialog forwards remove to its content pane, matching the add above.
				remove(getExceptionComponent());
			}
			// Repacks so the dialog grows or shrinks with the details area.
			pack();
		}
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		CloseAction() {
			putValue(NAME, Messages.getString("ShowExceptionDialog.Close"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Hides the dialog without disposing it.
			setVisible(false);
		}
	}
}
