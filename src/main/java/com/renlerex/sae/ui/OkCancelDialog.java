/*
 * An abstract modal dialog that shows a subclass-supplied component above a right-aligned row of
 * buttons and reports which button closed it. The constructors do not call initialize, so a
 * subclass calls it once getCustomComponent can answer; initialize installs the content panel,
 * sizes the window and turns a window close into a cancel. The OK, Cancel and Close buttons each
 * set the button field and hide the dialog. Because the dialog is modal, setVisible(true) returns
 * only after that, and the caller then reads getButton.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class OkCancelDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final int CANCEL_BUTTON = 0;

	public static final int OK_BUTTON = 1;

	/**
	 * Result of the last showing; it is reset to CANCEL_BUTTON every time the dialog is shown, so
	 * only okPressed leaves OK_BUTTON here.
	 */
	protected int button = CANCEL_BUTTON;

	/**
	 * Cap in pixels on the dialog height computed in initialize; a subclass must change it before
	 * initialize runs for it to take effect.
	 */
	protected int maximumHeight = 1500;

	private JPanel contentPanel = null;

	private JPanel buttonPanel = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JButton closeButton = null;

	private JComponent focusComponent = null;

	public OkCancelDialog(String title) {
		// Owned by the application's main frame; the true flag makes it modal.
		super(Application.getApplication().getFrame(), title, true);
	}

	public OkCancelDialog(Window owner, String title) {
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is open.
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
	}

	public int getButton() {
		return button;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			button = CANCEL_BUTTON;

			// Falls back to the OK button only if getOkButton has already created it; otherwise
			// both are null and no focus request is made.
			focusComponent = focusComponent != null ? focusComponent : okButton;

			if (focusComponent != null && focusComponent.isEnabled()) {
				focusComponent.requestFocusInWindow();
			}
		}

		// For a modal dialog this call blocks on show until okPressed, cancelPressed or a window
		// close hides it again.
		super.setVisible(b);
	}

	public void setFocusComponent(JComponent focusComponent) {
		this.focusComponent = focusComponent;
	}

	protected void initialize() {
		setContentPane(getContentPanel());
		pack();

		// resize the dialog
		Dimension size = new Dimension();
		Rectangle screenSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		// A floor of 400 pixels keeps very small reported screen bounds from squeezing the dialog.
		screenSize.height = Math.max(screenSize.height, 400);

		// Example on a non-Mac system: a packed height of 1700 gives min(1700, 1500) = 1500, and a
		// 1050-pixel screen then cuts it to 1050; on a Mac, 20 pixels are added before the cap.
		size.height = Math.min(getHeight() + (Utils.isMac ? 20 : 0), maximumHeight);
		size.height = Math.min(size.height, screenSize.height);

		FontMetrics fontMetrics = getFontMetrics(getFont());

		// Reserves 160 pixels beyond the title text so the title is not clipped; for example, a
		// packed width of 300 and a 200-pixel title give max(300, 360) = 360.
		size.width = Math.max(this.getWidth(), 160 + fontMetrics.stringWidth(getTitle()));
		// The 50-pixel margin is added only when the packed width, not the widened one, is below
		// the screen width.
		size.width += getWidth() < screenSize.width ? 50 : 0;

		setSize(size);
		// Using the same value as the minimum stops the user from shrinking the dialog below its
		// computed size.
		setMinimumSize(size);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing from the window frame counts as Cancel, so getButton reports
				// CANCEL_BUTTON.
				cancelPressed();
			}
		});
	}

	/**
	 * Built once and then cached, so getCustomComponent is consulted only on the first call.
	 */
	protected JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());

			final GridBagConstraints gbcTop = new GridBagConstraints();
			gbcTop.gridy = 0;
			gbcTop.gridx = 0;
			// The content cell takes all extra space in both directions, while the button row
			// below has no vertical weight and keeps its preferred height.
			gbcTop.weighty = 1.0;
			gbcTop.weightx = 1.0;
			gbcTop.insets = new Insets(10, 10, 0, 10);
			gbcTop.fill = java.awt.GridBagConstraints.BOTH;
			gbcTop.anchor = java.awt.GridBagConstraints.NORTHWEST;

			final JComponent customComponent = getCustomComponent();

			JScrollPane scrollPane = null;
			// A component that is already a scroll pane is used as it is, to avoid nesting one
			// scroll pane inside another.
			if (customComponent instanceof JScrollPane) {
				scrollPane = (JScrollPane) customComponent;
			} else {
				scrollPane = new JScrollPane(customComponent);
				scrollPane.setBorder(null);
			}
			scrollPane.getVerticalScrollBar().setAutoscrolls(true);

			contentPanel.add(scrollPane, gbcTop);

			final GridBagConstraints gbcBottom = new GridBagConstraints();
			gbcBottom.gridx = 0;
			gbcBottom.gridy = 1;
			gbcBottom.weightx = 1.0;
			gbcBottom.insets = new Insets(10, 10, 10, 10);
			gbcBottom.anchor = java.awt.GridBagConstraints.SOUTHEAST;
			gbcBottom.fill = java.awt.GridBagConstraints.HORIZONTAL;

			contentPanel.add(getButtonPanel(), gbcBottom);
		}

		return contentPanel;
	}

	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			final Vector<JButton> buttons = getButtons();

			// One row with as many equal-width columns as buttons, separated by 5-pixel gaps.
			final JPanel eastPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));

			for (int i = 0; i < buttons.size(); i++) {
				final JButton button = buttons.get(i);
				eastPanel.add(button);
			}

			buttonPanel = new JPanel(new BorderLayout());
			// Placing the grid at EAST keeps the buttons at their preferred width and against the
			// right edge.
			buttonPanel.add(eastPanel, BorderLayout.EAST);
		}

		return buttonPanel;
	}

	protected JButton getOkButton() {
		if (okButton == null) {
			// Created lazily, with its single listener attached only at creation, so repeated
			// calls never stack listeners.
			okButton = new JButton(SaeRes.getString("OK"));
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					okPressed();
				}
			});
		}

		return okButton;
	}

	protected JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(SaeRes.getString("CANCEL"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancelPressed();
				}
			});
		}

		return cancelButton;
	}

	protected JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(SaeRes.getString("CLOSE"));
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Close reports the same result as Cancel.
					cancelPressed();
				}
			});
		}

		return closeButton;
	}

	/**
	 * Default row is OK then Cancel; a subclass overrides this to change the set of buttons or
	 * their order.
	 */
	protected Vector<JButton> getButtons() {
		final Vector<JButton> buttons = new Vector<>();
		buttons.add(getOkButton());
		buttons.add(getCancelButton());

		return buttons;
	}

	protected void okPressed() {
		button = OK_BUTTON;
		setVisible(false);
	}

	protected void cancelPressed() {
		button = CANCEL_BUTTON;
		setVisible(false);
	}

	protected abstract JComponent getCustomComponent();
}
