/*
 * Lets the user pick a set of responsibility names for a problem. The buttons show the sorted
 * union of all known responsibilities and those already on the problem's source coordination, and
 * a button is selected when its name is in the working set. Toggling a button adds or removes its
 * name, and every change rebuilds the whole button panel. A trailing add button opens a small text
 * dialog whose OK adds a typed name. getResponsibilities returns a copy of the working set.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalToggleButtonUI;

import org.jdesktop.swingx.WrapLayout;

public final class EditResponsibilitiesDialog extends OkCancelDialog
{

	private static final long serialVersionUID = 1L;

	ProblemStateInterface psi;
	/**
	 * The working set of chosen names, seeded from the source problem's coordination.
	 */
	HashSet<String> responsibilities = new HashSet<>();
	/**
	 * The sorted display list, rebuilt on each refresh. Its ordering is case-sensitive.
	 */
	TreeSet<String> responsibilityList = new TreeSet<>();
	ToolBarButton addResponsibilityButton = new ToolBarButton(new AddPartyAction(this));

	JPanel panel = new JPanel();

	/**
	 * Constructs a new EditResponsibilitiesDialog
	 *
	 * @param psi problem state with the responsibilities to be edited
	 */
	public EditResponsibilitiesDialog(ProblemStateInterface psi)
	{
		super(PresentationPlugin.getInstance().getResources().getString("ResponsiblesEditDialogBox.TITLE"));
		if (psi != null)
			this.psi = Problem.getSourceProblem(psi);
		responsibilities.addAll(Problem.getSourceProblem(psi).getCoordination().getResponsibilities());

		initialize();
	}

	@Override
	protected JComponent getCustomComponent()
	{
		addResponsibilityButton.setFocusable(true);
		refreshUI();
		return panel;
	}

	private void refreshUI()
	{
		// Rebuilds every button from scratch, so a toggle's own button is replaced by a new one.
		// The panel width is then set to 300 so WrapLayout can wrap the buttons.
		panel.removeAll();
		List<String> allResponsibilities = Arrays.asList(PresentationUtils.getAllResponsibilities());
		responsibilityList.clear();
		responsibilityList.addAll(allResponsibilities);
		responsibilityList.addAll(responsibilities);

		panel.setLayout(new WrapLayout(WrapLayout.LEADING, 4, 4));
		for (String r : responsibilityList)
		{
			if (responsibilities.contains(r))
			{
				panel.add(new SimpleResponsibilitiesToggleButton(r, true));
			}
			else
			{
				panel.add(new SimpleResponsibilitiesToggleButton(r, false));
			}
		}
		panel.add(addResponsibilityButton);
		panel.revalidate();
		pack();

		panel.setSize(new Dimension(300, 1));
	}

	/**
	 * Blank input and names already chosen (ignoring case) are ignored. A name that matches a
	 * known entry ignoring case takes that entry's spelling; for example, "qa" becomes "QA" when
	 * "QA" is listed.
	 */
	private void addResponsibility(String resp)
	{
		if (resp.trim().isEmpty())
		{
			return;
		}
		if (responsibilityFoundInList(resp, responsibilities))
		{
			return;
		}
		for (String r : responsibilityList)
		{
			if (r.toLowerCase().equals(resp.toLowerCase()))
			{
				resp = r;
				break;
			}
		}
		responsibilities.add(resp);
		refreshUI();
	}

	private boolean responsibilityFoundInList(String text, Collection<String> responsibilities)
	{
		for (String r : responsibilities)
		{
			if (r.equalsIgnoreCase(text))
			{
				return true;
			}
		}
		return false;
	}

	private void removeResponsibility(String resp)
	{
		if (responsibilities.contains(resp))
		{
			responsibilities.remove(resp);
		}
		refreshUI();
	}

	List<String> getResponsibilities()
	{
		// A new list is returned, so changes by callers do not affect the dialog's set.
		return new ArrayList<>(responsibilities);
	}

	final class AddPartyAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		private Container panel;

		/**
		 * Creates the AddPartyAction
		 *
		 * @param p Container for the dialog
		 */
		public AddPartyAction(Container p)
		{
			super("CoordinationPanel.AddPartyAction", PresentationPlugin.getInstance().getResources(), 1);
			this.panel = p;
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent event)
		{
			AddResponsibilitiesDialog dialog = new AddResponsibilitiesDialog();
			Ui.centerInContainer(dialog, panel);
			dialog.setVisible(true);
		}

		private class  AddResponsibilitiesDialog extends OkCancelDialog
		{
			private static final long serialVersionUID = 1L;
			private final JTextField text = new JTextField();

			public AddResponsibilitiesDialog()
			{
				// The title comes from the action's short description.
				super((String)getValue("ShortDescription"));

				initialize();
				text.setColumns(15);
				setFocusComponent(text);
				// Pressing Enter in the field acts like OK.
				text.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						okPressed();
					}
				});
			}

			@Override
			protected JComponent getCustomComponent()
			{
				return text;
			}

			@Override
			protected void okPressed()
			{
				// The base OK handling runs first, then the trimmed text is added and the panel is
				// rebuilt.
				super.okPressed();
				addResponsibility(text.getText().trim());
			}
		}
	}

	class SimpleResponsibilitiesToggleButton extends JToggleButton
	{
		private static final long serialVersionUID = 1L;

		public SimpleResponsibilitiesToggleButton(final String party, boolean selected)
		{
			// The button shows an abbreviation of the name, with the full name as its tooltip.
			super(Utils.createAbbreviation(party), null, selected);

			addItemListener(new ItemListener()
			{

				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						addResponsibility(party);
						SimpleResponsibilitiesToggleButton.this.setBorderPainted(true);
					}
					else if (e.getStateChange() == ItemEvent.DESELECTED)
					{
						removeResponsibility(party);
						SimpleResponsibilitiesToggleButton.this.setBorderPainted(false);
					}
				}

			});

			setUI(new MetalToggleButtonUI()
			{
				@Override
				protected Color getSelectColor()
				{
					// The selected color is derived from the name, so the same responsibility
					// always gets the same color.
					return ResponsibilitiesAndLabelsPanel.getColorForString(party);
				}

				@Override
				protected Color getFocusColor()
				{
					return Color.GRAY;
				}
			});

			setForeground(Color.WHITE);
			setBackground(Color.LIGHT_GRAY);
			CompoundBorder border =
				new CompoundBorder(new LineBorder(Color.BLACK, 2), new EmptyBorder(2, 4, 2, 4));
			setBorder(border);
			setFocusPainted(true);
			// The black border is painted only while the button is selected, and the item listener
			// keeps it in sync.
			setBorderPainted(isSelected());

			setToolTipText(party);
			setFont(getFont().deriveFont(Font.BOLD));
		}
	}
}
