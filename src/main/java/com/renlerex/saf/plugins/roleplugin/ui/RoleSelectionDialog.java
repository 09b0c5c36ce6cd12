/*
 * A Swing dialog that lets the user choose a role and then the rule set or ITO files to open, or
 * in resource mode only the files. In role mode a CardLayout holds two cards: role radio buttons
 * beside a description pane, and a resource table beside a file description pane. The
 * cancel-button slot holds Next on the first card and Ready on the second, while the ok-button
 * slot holds Back. Next opens a copy of the chosen role into cloneRole, which fills the table;
 * Ready opens the chosen files that are not open yet and, in role mode, opens the role and
 * refreshes the roles panel. Most widgets are built lazily by getters, so whichever getter runs
 * first creates them.
 */
package com.renlerex.saf.plugins.roleplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.SafCheckBox;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This dialog is used for selecting a role and one or more resource files (ITOs or rule sets.). If the dialog
 * is instantiated with {@link ResourceTablePanel.DialogType#RESOURCE_SELECTION_DIALOG} parameter
 * only components relevant to selecting files are displayed. If the parameter is
 * {@link ResourceTablePanel.DialogType#ROLE_SELECTION_DIALOG} then role specific components are displayed.
 */
public final class RoleSelectionDialog extends OkCancelDialog {
	private static final long serialVersionUID = 1L;
	private static final int MIN_WIDTH = 575;
	private static final int MIN_HEIGHT = 400;
	private static final String RESOURCE_SELECTION_DIALOG = "ResourceSelectionDialog";
	private static final String ROLE_SELECTION_DIALOG = "RoleSelectionDialog";
	/**
	 * Derived once at class load from a default button font, in bold and two points larger; a 12
	 * point button font gives 14 points.
	 */
	private static final Font BOLD_FONT;

	static {
		Font tmp = new JButton().getFont();
		BOLD_FONT = tmp.deriveFont(Font.BOLD, tmp.getSize() + 2);
	}

	/**
	 * The plugin and all three titles are read once when the class loads and are shared by every
	 * dialog instance.
	 */
	private static final RolePlugin rolePlugin = RolePlugin.getInstance();
	private static final String ITO_SELECTION_DIALOG_TITLE = rolePlugin.getString("ResourceSelectionDialog.Title.Itos");
	private static final String RULESET_SELECTION_DIALOG_TITLE = rolePlugin.getString("ResourceSelectionDialog.Title.Rulesets");
	private static final String ROLE_DIALOG_TITLE = rolePlugin.getString("RoleSelectionDialog.Title");

	/**
	 * Index i in this list matches index i in buttons; RadioButtonListener maps a selected button
	 * back to its role through this pairing.
	 */
	private Vector<Role> roles;
	/**
	 * Set in the constructor when the current role is valid for the plugin; otherwise
	 * createRadioButtonPanel falls back to the first role.
	 */
	private Role selectedRole = null;
	/**
	 * Filled only by NextAction; in role mode updateResourceTable and ReadyAction read it, so it
	 * stays null until Next succeeds.
	 */
	private Role cloneRole;
	private final boolean isRoleSelectionDialog;
	private JRadioButton[] buttons;
	private SafCheckBox roleCB;
	private final RadioButtonListener radioButtonListener = new RadioButtonListener();
	private final ModelHandlingPlugin<?> modelHandlingPlugin;
	private JPanel cardPanel;
	private final NextAction nextAction = new NextAction();
	private final BackAction backAction = new BackAction();
	private final ReadyAction readyAction;
	private JButton okButton;
	private JButton cancelButton;
	private ResourceTablePanel resourceTablePanel;
	private HtmlEditorPanel resourceDescriptionPanel;
	private HtmlEditorPanel roleDescriptionPanel;

	/**
	 * Pixel width of the widest role name, measured in createRadioButtonPanel and used to place
	 * the role split-pane divider.
	 */
	private int longestName = 0;

	/**
	 * Because the parameter is varargs, a call with no extra arguments stores an empty array; only
	 * an explicit null selects the fixed resources.
	 */
	private Resource[] recommendedFiles;

	/**
	 * Instantiates a new instance of this dialog.
	 *
	 * @param plugin
	 *            the plugin to get the files for
	 * @param dialogType
	 *            type of the dialog, currently available types {@link ResourceTablePanel.DialogType#ROLE_SELECTION_DIALOG} or
	 *            {@link ResourceTablePanel.DialogType#RESOURCE_SELECTION_DIALOG}
	 * @param recommendedFiles
	 *            the files to select initially, if <code>null</code> the fixed resources will be selected
	 */
	public RoleSelectionDialog(ModelHandlingPlugin<?> plugin, ResourceTablePanel.DialogType dialogType, Resource... recommendedFiles) {
		// Role mode uses the role title; otherwise the rule set title is used only for the
		// CheckingPlugin instance and the ITO title for any other plugin.
		super(dialogType == ResourceTablePanel.DialogType.ROLE_SELECTION_DIALOG ? ROLE_DIALOG_TITLE : (plugin == CheckingPlugin.getInstance() ? RULESET_SELECTION_DIALOG_TITLE : ITO_SELECTION_DIALOG_TITLE));

		this.recommendedFiles = recommendedFiles;
		isRoleSelectionDialog = dialogType == ResourceTablePanel.DialogType.ROLE_SELECTION_DIALOG;

		// Only roles valid for this plugin are candidates, so a current role of another file type
		// leaves selectedRole null.
		List<Role> validRoles = rolePlugin.getValidRoles(plugin);

		// check if the current role is compatible with the file type, and if so use it
		if (rolePlugin.getCurrentRole() != null) {
			for (Role role : validRoles) {
				// Matching is by role resource, and the match is reopened from that resource; if
				// openRole returns null the loop keeps looking.
				if (role.getRoleResource().equals(rolePlugin.getCurrentRole().getRoleResource())) {
					selectedRole = Role.openRole(role.getRoleResource(), false);

					if (selectedRole != null) {
						break;
					}
				}
			}
		}

		// modelHandlingPlugin, readyAction and selectedRole are read by the layout and button
		// getters, so they are set before initialize().
		modelHandlingPlugin = plugin;
		readyAction = new ReadyAction();

		initialize();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				TipManager.showNextCallout(RoleSelectionDialog.this, false);
			}
		});

		// Width is clamped to the range 575 to 900 while height stays at 400; a width of 1000
		// gives 900 and a width of 400 gives 575.
		int w = Math.min(900, Math.max(getWidth(), MIN_WIDTH));
		Dimension size = new Dimension(w, MIN_HEIGHT);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	/**
	 * Only meaningful in role mode, since cardPanel is created only there.
	 */
	private void showCard(String card) {
		CardLayout layout = (CardLayout) cardPanel.getLayout();
		layout.show(cardPanel, card);
	}

	@Override
	protected JComponent getCustomComponent() {
		if (isRoleSelectionDialog) {
			// The role card is added first, so CardLayout shows it when the dialog opens.
			cardPanel = new JPanel(new CardLayout());
			cardPanel.add(createRoleSelectionPanel(), ROLE_SELECTION_DIALOG);
			cardPanel.add(createResourceSelectionPanel(), RESOURCE_SELECTION_DIALOG);

			return cardPanel;
		} else {
			return createResourceSelectionPanel();
		}
	}

	/**
	 * The label takes one row and the resource table takes all the extra height below it, five
	 * pixels lower.
	 */
	private JPanel createFilePanel(JLabel descriptionLabel) {
		JPanel filePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		filePanel.add(descriptionLabel, gbc);
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.insets.top = 5;
		filePanel.add(getResourceTablePanel(), gbc);
		filePanel.setPreferredSize(new Dimension(300, 400));

		return filePanel;
	}

	private JPanel createResourceSelectionPanel() {
		JLabel resourceLabel = null;
		String description = null;

		// Only the CheckingPlugin and ItoPlugin instances get a label and description text; for
		// other plugins both stay null.
		if (modelHandlingPlugin == CheckingPlugin.getInstance()) {
			description = rolePlugin.getString("RoleSelectionDialog.Description.Rulesets");
			resourceLabel = new JLabel(rolePlugin.getString("RULESETS.Name"));
			resourceLabel.setToolTipText(rolePlugin.getString("RULESETS.Tooltip"));
		} else if (modelHandlingPlugin == ItoPlugin.getInstance()) {
			description = rolePlugin.getString("RoleSelectionDialog.Description.Ito");
			resourceLabel = new JLabel(rolePlugin.getString("ITOS.Name"));
			resourceLabel.setToolTipText(rolePlugin.getString("ITOS.Tooltip"));
		}
		if (resourceLabel != null) {
			resourceLabel.setFont(BOLD_FONT);
		}

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0);
		panel.add(new JLabel(description), gbc);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, createFilePanel(resourceLabel), createResourceInformationPanel());
		// The divider ignores any border given to it, so no border is drawn around it.
		splitPane.setUI(new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					private static final long serialVersionUID = 1L;

					@Override
					public void setBorder(Border b) {
					}
				};
			}
		});
		// With no split-pane border and a ten pixel divider, the two halves are separated only by
		// empty space.
		splitPane.setBorder(null);
		splitPane.setDividerSize(10);
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.insets.bottom = 0;
		panel.add(splitPane, gbc);

		Dimension size = new Dimension(MIN_WIDTH, MIN_HEIGHT);
		panel.setPreferredSize(size);
		panel.setMinimumSize(size);

		return panel;
	}

	private JPanel createRoleSelectionPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		JLabel label = new JLabel(rolePlugin.getString("RoleSelectionDialog.Description"));
		panel.add(label, BorderLayout.NORTH);

		// Java evaluates the arguments left to right, so the radio panel is built first. That sets
		// selectedRole and longestName before the information panel reads selectedRole and before
		// the divider is placed.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, createRadioButtonPanel(), createRoleInformationPanel());
		splitPane.setUI(new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					private static final long serialVersionUID = 1L;

					@Override
					public void setBorder(Border b) {
					}
				};
			}
		});
		splitPane.setBorder(null);
		splitPane.setDividerSize(10);
		// The divider goes at the widest name plus 60 pixels, kept between 150 and 300; a 120
		// pixel name gives 180, and a 50 pixel name gives 150.
		splitPane.setDividerLocation(Math.max(150, Math.min(longestName + 60, 300)));
		panel.add(splitPane, BorderLayout.CENTER);

		Dimension size = new Dimension(MIN_WIDTH, MIN_HEIGHT);
		panel.setPreferredSize(size);
		panel.setMinimumSize(size);
		return panel;
	}

	private JPanel createRadioButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0);
		JLabel label = new JLabel(rolePlugin.getString("RoleSelectionDialog.Roles"));
		label.setToolTipText(rolePlugin.getString("RoleSelectionDialog.Roles.Tooltip"));
		label.setFont(BOLD_FONT);
		panel.add(label, gbc);
		gbc.gridy++;
		gbc.insets.left = 0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		GridBagConstraints buttonGbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		// The role list is fetched again here; the constructor's list was used only to find the
		// preselected role.
		roles = rolePlugin.getValidRoles(modelHandlingPlugin);

		// Collection of all the radio buttons
		ButtonGroup buttonGroup = new ButtonGroup();

		// Array of all the radio buttons
		buttons = new JRadioButton[roles.size()];

		FontMetrics fm = null;

		for (int i = 0; i < roles.size(); i++) {
			Role role = roles.get(i);
			String name = role.getName();

			JRadioButton button = new JRadioButton(name);
			buttonGroup.add(button);
			buttons[i] = button;
			button.setFocusPainted(false);

			// if the current role matches with current button, then set it as selected
			if (selectedRole != null && role.getRoleResource().equals(selectedRole.getRoleResource())) {
				button.setSelected(true);
			}

			button.addActionListener(radioButtonListener);
			// Only the last button gets vertical weight, so it absorbs spare height and the
			// buttons stay packed at the top.
			if (i == roles.size() - 1) {
				buttonGbc.weighty = 1.0;
			}
			buttonPanel.add(button, buttonGbc);
			buttonGbc.gridy++;

			// Metrics come from the first button only, and every name is measured with them.
			if (fm == null) {
				fm = button.getFontMetrics(button.getFont());
			}

			// remember the longest name and enquire its length
			longestName = Math.max(longestName, SwingUtilities.computeStringWidth(fm, name));
		}

		// select first one if no role was loaded
		if (selectedRole == null) {
			buttons[0].setSelected(true);
			selectedRole = roles.get(0);
		}

		JScrollPane scrollPane = new JScrollPane(buttonPanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		panel.add(scrollPane, gbc);
		panel.setMinimumSize(new Dimension(50, 50));

		return panel;
	}

	private JPanel createRoleInformationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		JLabel label = new JLabel(rolePlugin.getString("RoleSelectionDialog.Desciprition.Name"));
		label.setToolTipText(rolePlugin.getString("RoleSelectionDialog.Desciprition.Tooltip"));
		label.setFont(BOLD_FONT);
		panel.add(label, gbc);
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.insets.top = 5;
		panel.add(getRoleDescriptionPanel(), gbc);
		return panel;
	}

	/**
	 * Needs selectedRole to be set on first call; createRoleSelectionPanel guarantees this by
	 * building the radio panel first.
	 */
	private HtmlEditorPanel getRoleDescriptionPanel() {
		if (roleDescriptionPanel == null) {
			roleDescriptionPanel = new HtmlEditorPanel(false);
			Dimension size = new Dimension(50, 50);
			roleDescriptionPanel.setMinimumSize(size);
			roleDescriptionPanel.setPreferredSize(size);

			getRoleDescriptionPanel().setText(selectedRole.getDesription());
		}

		return roleDescriptionPanel;
	}

	private final JCheckBox getRoleCB() {
		if (roleCB == null) {
			roleCB = new SafCheckBox("RoleSelectionDialog.SaveRole", rolePlugin.getResources());
		}

		return roleCB;
	}

	@Override
	protected JButton getOkButton() {
		// In role mode this slot holds Back, hidden on the first card. Otherwise it holds Ready,
		// enabled only while table rows are selected.
		if (okButton == null) {
			okButton = isRoleSelectionDialog ? new JButton(backAction) : new JButton(readyAction);
			okButton.setVisible(!isRoleSelectionDialog);

			if (!isRoleSelectionDialog) {
				okButton.setEnabled(getResourceTablePanel().hasSelectedRows());
			}
		}

		return okButton;
	}

	@Override
	protected JButton getCancelButton() {
		// In role mode the cancel slot carries Next; later NextAction and BackAction swap its
		// action.
		if (cancelButton == null) {
			cancelButton = isRoleSelectionDialog ? new JButton(nextAction) : super.getCancelButton();
		}

		return cancelButton;
	}

	@Override
	protected JPanel getButtonPanel() {
		Vector<JButton> buttons = getButtons();
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		// The save-role checkbox sits on the left and is shown only in role mode; the buttons go
		// on the right in one row with five pixel gaps.
		panel.add(getRoleCB(), gbc);
		getRoleCB().setVisible(isRoleSelectionDialog);

		JPanel eastPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));
		for (int i = 0; i < buttons.size(); i++) {
			JButton button = buttons.get(i);
			eastPanel.add(button);
		}
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.weightx = 1.0;
		gbc.gridx++;
		panel.add(eastPanel, gbc);

		return panel;
	}

	/**
	 * Finds the first selected radio button and makes the role at the same index current,
	 * refreshing the description pane.
	 */
	private final class RadioButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isSelected()) {
					selectedRole = roles.get(i);
					getRoleDescriptionPanel().setText(selectedRole.getDesription());
					break;
				}
			}
		}
	}

	private JPanel createResourceInformationPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		JLabel label = new JLabel(rolePlugin.getString("RoleSelectionDialog.Desciprition.Name"));
		label.setFont(BOLD_FONT);
		panel.add(label, gbc);
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.insets.top = 5;
		panel.add(getResourceDescriptionPanel(), gbc);

		return panel;
	}

	private HtmlEditorPanel getResourceDescriptionPanel() {
		if (resourceDescriptionPanel == null) {
			resourceDescriptionPanel = new HtmlEditorPanel(false);
			resourceDescriptionPanel.setMinimumSize(new Dimension(50, 50));
		}

		return resourceDescriptionPanel;
	}

	/**
	 * Builds the table once, from the plugin's recommended files, with an icon and resource type
	 * chosen by plugin; other plugins leave both null.
	 */
	private ResourceTablePanel getResourceTablePanel() {
		if (resourceTablePanel == null) {
			List<StatefulResource> files = modelHandlingPlugin.getOpenRecommendedAction().findRecommendedFiles(false);
			ResourceTablePanel.ResourceType resourceType = null;
			Icon icon = null;
			if (modelHandlingPlugin == CheckingPlugin.getInstance()) {
				icon = Icons.getIcon("/icons/toolbar/constraint_set_16x16.png");
				resourceType = ResourceTablePanel.ResourceType.RULESETS;
			} else if (modelHandlingPlugin == ItoPlugin.getInstance()) {
				icon = Icons.getIcon("/icons/file/information_takeoff_16x16.png");
				resourceType = ResourceTablePanel.ResourceType.ITOS;
			}

			resourceTablePanel = new ResourceTablePanel(files, resourceType, icon, isRoleSelectionDialog ? ResourceTablePanel.DialogType.ROLE_SELECTION_DIALOG : ResourceTablePanel.DialogType.RESOURCE_SELECTION_DIALOG);
			GridBagConstraints left = new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
					0);

			// The add toolbar goes in grid row 3, spanning two columns. It is added for the ITO
			// plugin, or for any plugin when isSMCMainUser() is true.
			if (DefaultPlugIn.isSMCMainUser() || modelHandlingPlugin == ItoPlugin.getInstance()) {
				DefaultViewToolBar toolbar = new DefaultViewToolBar("toolbar");
				toolbar.setBackground(Color.WHITE);
				toolbar.setOpaque(true);
				toolbar.add(resourceTablePanel.getAddAction());
				resourceTablePanel.add(toolbar, left);
			}

			resourceTablePanel.setBorder(BorderFactory.createLineBorder(PerspectivePanel.VIEW_BORDER_COLOR));
			resourceTablePanel.addListSelectionListener(new ResourceSelectionListener());

			// resourceTablePanel is already assigned, so the getter calls inside
			// updateResourceTable return it instead of recursing. In role mode cloneRole is still
			// null here, so nothing changes until Next.
			updateResourceTable();
		}

		return resourceTablePanel;
	}

	private void updateResourceTable() {
		// In role mode the rows are rebuilt from the cloned role; in resource mode the rows are
		// left as loaded, and only the selection is applied using the current role.
		Role role = isRoleSelectionDialog ? cloneRole : rolePlugin.getCurrentRole();

		if (role != null) {
			if (isRoleSelectionDialog) {
				getResourceTablePanel().setRows(role, true, true);
			}

			// A null array selects the fixed resources; otherwise only the given files are
			// selected.
			if (recommendedFiles == null) {
				getResourceTablePanel().setFixedResourcesSelected();
			} else {
				getResourceTablePanel().setFilesSelected(recommendedFiles);
			}

			getResourceTablePanel().repaint();
		}
	}

	/**
	 * Moves from the role card to the resource card. It rebuilds the table for the chosen role,
	 * then turns the Next button into Ready and shows Back in the ok slot.
	 */
	private final class NextAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private NextAction() {
			super("RoleSelectionDialog.Next", rolePlugin.getResources(), 1);

			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			setTitle(modelHandlingPlugin == CheckingPlugin.getInstance() ? RULESET_SELECTION_DIALOG_TITLE : ITO_SELECTION_DIALOG_TITLE);
			// The role is reopened from its resource and the table works on a copy. If opening
			// fails, cloneRole keeps its previous value, which may be null.
			Role role = Role.openRole(selectedRole.getRoleResource(), false);
			if (role != null) {
				cloneRole = role.createCopy();
			}

			updateResourceTable();

			showCard(RESOURCE_SELECTION_DIALOG);
			// Ready's enabled state is set right away from the current selection; afterwards
			// ResourceSelectionListener keeps it in step.
			getCancelButton().setAction(readyAction);
			getCancelButton().setEnabled(getResourceTablePanel().hasSelectedRows());
			getOkButton().setVisible(true);
			getRoleCB().setVisible(false);
			TipManager.showNextCallout(RoleSelectionDialog.this, false);
		}
	}

	/**
	 * Undoes the card and button changes made by Next. cloneRole and the table contents are kept
	 * until Next runs again.
	 */
	private final class BackAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private BackAction() {
			super("ResourceSelectionDialog.Back", rolePlugin.getResources(), 1);

			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			showCard(ROLE_SELECTION_DIALOG);
			setTitle(ROLE_DIALOG_TITLE);
			getCancelButton().setAction(nextAction);
			getOkButton().setVisible(false);
			getRoleCB().setVisible(true);
			TipManager.showNextCallout(RoleSelectionDialog.this, false);
		}
	}

	private final class ReadyAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

		private ReadyAction() {
			super("ResourceSelectionDialog.OK", rolePlugin.getResources(), 1);

			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			// okPressed() runs first, then the files are opened, then the role is handled.
			okPressed();

			// In role mode the copy made by Next is used; in resource mode it is the plugin's
			// current role, which may be null, skipping the role steps.
			Role role = isRoleSelectionDialog ? cloneRole : rolePlugin.getCurrentRole();

			openSelectedFiles();

			if (role != null) {
				// The checkbox is visible only in role mode; when ticked, the task selection
				// dialog is switched off.
				if (getRoleCB().isSelected()) {
					// Turn the role dialog off if the user chose to save the role
					RolePlugin.setShowTaskSelectionDialogState(false);
				}

				openRoleIfRequired(role);
				rolePlugin.getRolesPanel().updateRolesPanel(role);
			}
		}

		private void openRoleIfRequired(Role role) {
			if (isRoleSelectionDialog) {
				Resource roleResource = role.getRoleResource();
				if (roleResource != null) {
					// Opens the role from its resource with the true flag;
					// setRevertAndSaveActions(false) is called again after update() so the revert
					// and save actions end disabled whatever update() sets.
					Role.openRole(roleResource, true);

					RolesPanel rolesPanel = rolePlugin.getRolesPanel();
					rolesPanel.setRevertAndSaveActions(false);
					rolesPanel.update();
					rolesPanel.setRevertAndSaveActions(false);
				}
			}
		}

		private void openSelectedFiles() {
			// Null entries are skipped, as are files that do not exist or are already in the
			// plugin's opened set, so no model is opened twice.
			Vector<StatefulResource> selectedFiles = getResourceTablePanel().getSelectedFiles(true);
			HashSet<Resource> openedFiles = modelHandlingPlugin.getOpenRecommendedAction().getOpenedResources();

			for (StatefulResource sFile : selectedFiles) {
				if (sFile != null) {
					Resource resource = sFile.getResource();
					if (resource.exists() && !openedFiles.contains(resource)) {
						modelHandlingPlugin.getOpenAction().openModel(resource);
					}
				}
			}
		}
	}

	private final class ResourceSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// A null event is accepted for direct calls, and events are ignored while the
			// selection is still adjusting.
			if (e == null || !e.getValueIsAdjusting()) {
				String description = getResourceTablePanel().getSelectedFileDescription();
				getResourceDescriptionPanel().setText(description);
				if (isRoleSelectionDialog) {
					// In role mode Ready sits in the cancel slot, so that button is toggled; in
					// resource mode it is the ok button.
					getCancelButton().setEnabled(getResourceTablePanel().hasSelectedRows());
				} else {
					getOkButton().setEnabled(getResourceTablePanel().hasSelectedRows());
				}
			}
		}
	}
}
