/*
 * Builds the Swing editor for the role plugin's current role. It has a header with the role name,
 * an HTML description, the root path and the default layout set, then three resource tables for
 * rule sets, classifications and ITOs, and finally Save, Save As and Revert buttons. The panel
 * never keeps a Role of its own: each method rereads plugin.getCurrentRole(), and update() plus
 * updateRolesPanel() copy that role back into the widgets after an open, save or revert. User
 * edits go through setRevertAndSaveActions(true), which enables the buttons and marks the role
 * modified; completed opens, saves and reverts call it with false. DefaultPlugIn.isSMCMainUser()
 * switches between a read-only name field with open, Save As and chooser buttons, and a dropdown
 * of role resources.
 */
package com.renlerex.saf.plugins.roleplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.FileAndPathRenderer;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;
import com.renlerex.saf.plugins.layoutsettingsplugin.actions.RemoveDefaultLayoutSetAction;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.roleplugin.RolePluginStateChangedEvent;
import com.renlerex.saf.plugins.roleplugin.RoleUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The panel is named "ROLES". Every widget reflects whichever role plugin.getCurrentRole() returns
 * at the moment a method runs.
 */
public final class RolesPanel
	extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LoggerFactory.getLogger(RolesPanel.class);
	
	/**
	 * A single plugin reference is shared by the outer panel and by the static nested renderer,
	 * which reads its icon paths and tooltips through it.
	 */
	private static final RolePlugin plugin = RolePlugin.getInstance();
	
	/**
	 * Created only in the non-main-user branch of createNameAndPathPanel and stays null for main
	 * users. Every use is guarded by the same isSMCMainUser() test.
	 */
	private JComboBox              nameDropDown;
	/**
	 * Assigned in createNameAndPathPanel for every user, but added to the layout only for main
	 * users.
	 */
	private JButton                openButton;

	private final JTextField nameTextField = new JTextField();
	private final HtmlEditorPanel descriptionField =
		new HtmlEditorPanel(DefaultPlugIn.isSMCMainUser());

	/**
	 * Field initializers run before the constructor body, so these actions already exist when
	 * createNameAndPathPanel and createButtonPanel wire them to buttons. openRoleAction also
	 * serves as the dropdown's action listener.
	 */
	private final OpenRoleAction openRoleAction   = new OpenRoleAction();
	private final SaveAction     saveAction       = new SaveAction();
	private final SaveAsAction   saveAsAction     = new SaveAsAction();
	private final RevertAction   revertAction     = new RevertAction();
	/**
	 * Holds the FileChooserPanel built in createNameAndPathPanel. Its own inner text field is also
	 * called pathField, hence the pathField.pathField accesses.
	 */
	private FileChooserPanel pathField;
	/**
	 * Built during field initialization. Its LayoutFileChooserAction reads the current role's root
	 * path at construction, so a current role must exist before a RolesPanel is created.
	 */
	private LayoutFileChooserPanel defaultLayoutsetPanel = new LayoutFileChooserPanel(); 

	/**
	 * One renderer is shared by all three tables. It picks an icon per file filter, registered in
	 * the constructor.
	 */
	private final FileAndPathRenderer fileAndPathRenderer;

	private final ResourceTablePanel rulesetPanel;
	private final ResourceTablePanel classificationPanel;
	private final ResourceTablePanel itoPanel;
	
	/**
	 * Kept in a field so update() can detach it while loading text and attach it again afterwards.
	 */
	private DocumentListener descriptionListener;
	/**
	 * The remove action belongs to LayoutSettingsPlugin. This panel only toggles its enabled state
	 * through enableRemoveDefaultLayoutSetAction as a default layout set appears or is cleared.
	 */
	private final RemoveDefaultLayoutSetAction removeDefaultLayoutSetAction =
		new RemoveDefaultLayoutSetAction(LayoutSettingsPlugin.getInstance());
	private final ToolBarButton removeLayoutSetButton = new ToolBarButton(removeDefaultLayoutSetAction);
	
	/**
	 * Deliberately uncached: after Role.openRole, the next call returns whatever role the plugin
	 * now reports.
	 */
	private Role getRole()
	{
		return plugin.getCurrentRole(); 
	}
	
	public RemoveDefaultLayoutSetAction getRemoveDefaultLayoutSetAction()
	{
		return this.removeDefaultLayoutSetAction; 
	}

	public LayoutFileChooserPanel getLayoutFileChooserPanel()
	{
		return this.defaultLayoutsetPanel; 
	}

	public void enableRemoveDefaultLayoutSetAction(boolean status) {
		this.getRemoveDefaultLayoutSetAction().setEnabled(status);
	}
	
	/**
	 * Lays out three rows: the name/path header, the three tables, and then the separator and
	 * buttons. The panel is sized from the application frame.
	 */
	public RolesPanel()
	{

		plugin.getRoleFolder();

		this.setName("ROLES");
		this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.VIEW_BORDER_COLOR));
		this.setLayout(new GridBagLayout());

		// The top row has no vertical weight, so the header keeps its preferred height.
		GridBagConstraints top = new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 15, 0), 0, 0);
		// The center row has weighty 1 and absorbs all extra height. The tables get 20 pixels of
		// left inset.
		GridBagConstraints center = new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 20, 10, 10), 0, 0);
		GridBagConstraints bottom = new GridBagConstraints(0, 2, 1, 1, 1, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.EAST,
				new Insets(30, 0, 20, 70), 0, 0);

		JPanel tablePanel = new JPanel(new GridLayout(1, 3, 10, 10));		
		this.fileAndPathRenderer = new FileAndPathRenderer();
		// Each table cell is matched to one of these filters to choose its 32x32 icon. Rule sets,
		// classifications and ITOs each get a distinct icon.
		this.fileAndPathRenderer.addIcon(CheckingPlugin.RULE_SET_FILTER,
				Icons.getIcon("/icons/file/constraint_set_32x32.png"));
		this.fileAndPathRenderer.addIcon(ClassificationPlugin.CLASSIFICATION_FILTER,
				Icons.getIcon("/icons/file/classification_32x32.png"));
		this.fileAndPathRenderer.addIcon(ItoPlugin.ITO_FILE_FILTER, 
				Icons.getIcon("/icons/file/ito_32x32.png"));
		
		// Each table starts from the current role's list. Later role changes reload the tables
		// through setRows rather than by rebuilding the panels.
		rulesetPanel = new ResourceTablePanel(
			getRole().getRulesets(false),
			ResourceTablePanel.ResourceType.RULESETS,
			this.fileAndPathRenderer,
			BooleanStarRenderer.instance,
			ResourceTablePanel.DialogType.ROLES_PANEL);
		classificationPanel = new ResourceTablePanel(
			getRole().getClassifications(false),
			ResourceTablePanel.ResourceType.CLASSIFICATIONS,
			this.fileAndPathRenderer,
			BooleanStarRenderer.instance,
			ResourceTablePanel.DialogType.ROLES_PANEL);
		itoPanel = new ResourceTablePanel(
			getRole().getItos(false),
			ResourceTablePanel.ResourceType.ITOS,
			this.fileAndPathRenderer,
			BooleanStarRenderer.instance,
			ResourceTablePanel.DialogType.ROLES_PANEL);

		rulesetPanel.addRolesPanelMouseListener();
		classificationPanel.addRolesPanelMouseListener();
		itoPanel.addRolesPanelMouseListener();

		// Every insert, remove or attribute change copies the whole HTML text into the role and
		// marks it modified. Loading text programmatically therefore marks the role modified
		// unless the listener is detached or the flag is reset afterwards.
		descriptionListener = new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e) {
				getRole().setDesription(descriptionField.getText());
				setRevertAndSaveActions(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				getRole().setDesription(descriptionField.getText());
				setRevertAndSaveActions(true);
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				getRole().setDesription(descriptionField.getText());
				setRevertAndSaveActions(true);
			}
		};
		descriptionField.addDocumentListener(descriptionListener);
		
		// Rule sets column
		tablePanel.add(rulesetPanel);

		// Classifications column
		tablePanel.add(classificationPanel);
		
		// ITO column
		tablePanel.add(itoPanel);

		// Order of add calls does not matter for GridBagLayout; placement comes from each
		// constraint's gridx and gridy.
		this.add(createNameAndPathPanel(), top);
		this.add(tablePanel, center);
		// The center constraints are reused one row below the tables for the separator. Zero
		// vertical weight keeps the separator from taking the extra height the tables should get.
		center.gridy++;
		center.weighty = 0;
		this.add(new JSeparator(JSeparator.HORIZONTAL), center);
		this.add(createButtonPanel(), bottom);

		// Size the RolesPanel to take up most of the window size
		Dimension windowSize = Application.getApplication().getFrame().getSize();
		// Example: a 1280x800 frame gives a 1230x750 panel.
		this.setSize(windowSize.width - 50, windowSize.height - 50);
	}

	/**
	 * Uses a grid of labels in column 0 and editors in column 1, which gets all horizontal weight.
	 * Column 2 holds extra buttons. Rows are 0 name, 1 description, 2 root path and 3 default
	 * layout set.
	 */
	private JPanel createNameAndPathPanel()
	{
		JPanel nameAndPathPanel = new JPanel(new GridBagLayout());

		JLabel nameLabel = new JLabel(plugin.getString("RolesPanel.RoleName.Name"));
		nameLabel.setToolTipText(plugin.getString("RolesPanel.RoleName.Tooltip"));
		JLabel pathLabel = new JLabel(plugin.getString("RolesPanel.RootPath.Name"));
		pathLabel.setToolTipText(plugin.getString("RolesPanel.RootPath.Tooltip"));
		JLabel desciptionLabel = new JLabel(plugin.getString("RolesPanel.Desciption.Name"));
		desciptionLabel.setToolTipText(plugin.getString("RolesPanel.Desciption.Tooltip"));
		JLabel defaultLayoutSetLabel = new JLabel(plugin.getString("RolesPanel.DefaultLayoutSet.Name"));
		defaultLayoutSetLabel.setToolTipText(plugin.getString("RolesPanel.DefaultLayoutSet.Tooltip"));
		
		// Name(dropdown / text)
		Role role = getRole();
		// Main users see the role name as read-only text and open roles with a button. Everyone
		// else picks a role from the dropdown, whose selection itself opens the role.
		if (DefaultPlugIn.isSMCMainUser())
		{
			setNameField(role);
			nameTextField.setEditable(false);
		}
		else
		{
			createCombobox(role);
		}

		// Path to role files
		pathField = new FileChooserPanel();

		// The labels share one constraints object, advanced row by row. The description label is
		// anchored NORTHWEST so it lines up with the top of the taller editor.
		GridBagConstraints nameGbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(20, 20, 0, 0), 0, 0);
		nameAndPathPanel.add(nameLabel, nameGbc);
		nameGbc.gridy++;
		nameGbc.anchor = GridBagConstraints.NORTHWEST;
		nameGbc.insets = new Insets(15, 20, 0, 0);
		nameAndPathPanel.add(desciptionLabel, nameGbc);
		nameGbc.gridy++;
		nameGbc.anchor = GridBagConstraints.WEST;
		nameAndPathPanel.add(pathLabel, nameGbc);
		nameGbc.gridy++;
		nameGbc.anchor = GridBagConstraints.WEST;
		nameAndPathPanel.add(defaultLayoutSetLabel, nameGbc);

		// Rewinds to row 0, column 1 for the editors, which stretch horizontally.
		nameGbc.gridy = 0;
		nameGbc.gridx = 1;
		nameGbc.weightx = 1.0;
		nameGbc.insets = new Insets(20, 15, 0, 0);
		nameAndPathPanel.add(DefaultPlugIn.isSMCMainUser() ? nameTextField : nameDropDown, nameGbc);
		nameGbc.gridy++;
		nameGbc.insets = new Insets(10, 15, 0, 0);
		descriptionField.setPromptText(SaeRes.getString("Default.Description"));
		nameAndPathPanel.add(descriptionField, nameGbc);
		nameGbc.gridy++;
		nameAndPathPanel.add(pathField, nameGbc);
		nameGbc.gridy++;
		nameAndPathPanel.add(defaultLayoutsetPanel, nameGbc);
		nameGbc.gridx++;
		// Clears the button text so the remove button shows only its action's icon.
		removeLayoutSetButton.setText(null);
		// Column 2, row 0 holds the open button for main users. Other users get an empty JPanel in
		// that cell.
		nameGbc.gridy = 0;
		nameGbc.gridx = 2;
		nameGbc.fill = GridBagConstraints.VERTICAL;
		nameGbc.insets = new Insets(20, 5, 0, 0);
		openButton = new JButton(openRoleAction);
		nameAndPathPanel.add(DefaultPlugIn.isSMCMainUser() ? openButton : new JPanel(), nameGbc);
		// Row 3, column 2 puts the remove-layout button beside the layout field, for main users
		// only.
		nameGbc.gridy=3;
		nameGbc.insets = new Insets(15, 5, 0, 0);
		nameGbc.weightx = 0;
		nameGbc.fill = GridBagConstraints.NONE;
		if(DefaultPlugIn.isSMCMainUser()){
			nameAndPathPanel.add(removeLayoutSetButton, nameGbc);
		}
		descriptionField.setMinimumSize(new Dimension(100, 100));
		// The root path is shown absolute. This assumes the current role always reports a non-null
		// root path.
		pathField.pathField.setText(getRole().getRootPath().getAbsolutePath());
		return nameAndPathPanel;
	}

	/**
	 * When no previous role path is stored in the user preferences (missing or empty), the
	 * dropdown gets a leading null entry meaning "no role". The listener is added only after
	 * setCB, so the selection made while filling the model reaches no listener and opens nothing
	 * during construction.
	 */
	private void createCombobox(Role role)
	{
		nameDropDown = new JComboBox();
		nameDropDown.setRenderer(new ComboboxFileRenderer());
		String previousRolePath = plugin.getUserPref().get("role-v9.8", null);
		setCB(previousRolePath == null || previousRolePath.length() == 0, role);
		nameDropDown.addActionListener(openRoleAction);
	}

	/**
	 * Shows Resource entries by their resource name, with location plus file name as the tooltip.
	 * The leading null entry falls through to DefaultListCellRenderer, which draws it as an empty
	 * row. The tooltip is set on the whole list each time a cell is rendered.
	 */
	private final class ComboboxFileRenderer
		extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String tooltip = null;
			if (value instanceof Resource) {
				Resource resource = (Resource)value;
				value = ResourceUtils.getNameFromResource(resource);
				tooltip = ResourceUtils.getPrettyLocation(resource) + resource.getName();
			}

			list.setToolTipText(tooltip);

			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * A single shared instance renders boolean cells as stars: TRUE gives the yellow star with its
	 * tooltip, and FALSE the gray star with its tooltip. Any other value, including null, leaves
	 * the cell blank with no tooltip. Cell text is always cleared, so only the icon shows.
	 */
	private static final class BooleanStarRenderer
		extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		private ImageIcon yellowStarIcon;
		private ImageIcon grayStarIcon;

		/**
		 * Created when the nested class is first used, inside RolesPanel's constructor. By then
		 * the outer static plugin field is already set.
		 */
		private static BooleanStarRenderer instance = new BooleanStarRenderer();

		private BooleanStarRenderer()
		{
			String yellowStarPath = plugin.getString("RolesPanel.BooleanStarRenderer.YellowStar");
			String grayStarPath = plugin.getString("RolesPanel.BooleanStarRenderer.GrayStar");
			yellowStarIcon = getIcon(yellowStarPath);
			grayStarIcon = getIcon(grayStarPath);
		}

		/**
		 * Resolves the path against the class's resources. A missing resource yields a null icon,
		 * so that star state renders as an empty cell instead of failing.
		 */
		private ImageIcon getIcon(String path)
		{
			URL resource = getClass().getResource(path);
			if (resource != null) {
				return new ImageIcon(resource);
			}

			return null;
		}

		@Override
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
		{
			// The superclass call applies selection and focus colors. The text it sets from the
			// value is then replaced by an empty string.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setText("");

			if (Boolean.TRUE.equals(value)) {

				setIcon(yellowStarIcon);
				setToolTipText(plugin.getString("RolesPanel.BooleanStarRenderer.YellowStar.Tooltip"));
			} else if (Boolean.FALSE.equals(value)) {

				setIcon(grayStarIcon);
				setToolTipText(plugin.getString("RolesPanel.BooleanStarRenderer.GrayStar.Tooltip"));
			} else {

				setIcon(null);
				setToolTipText(null);
			}

			return this;
		}
	}

	/**
	 * Shows the role root path in a read-only field. Only main users get a button next to it that
	 * opens a directory chooser through FileChooserAction, so the path changes only through code.
	 */
	private final class FileChooserPanel
		extends JPanel
	{
		private static final long serialVersionUID = 1L;
		private final JTextField pathField;

		private FileChooserPanel()
		{
			pathField = new JTextField();

			this.setLayout(new GridBagLayout());

			FileChooserAction fileChooserAction = new FileChooserAction(pathField);

			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0), 0, 0);
			this.add(pathField, gbc);

			if (DefaultPlugIn.isSMCMainUser())
			{
				gbc.gridx++;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(5, 5, 0, 0);
				ToolBarButton fileChooserButton = new ToolBarButton(fileChooserAction);
				fileChooserButton.setBorderPainted(true);
				this.add(fileChooserButton, gbc);
			}

			pathField.setEditable(false);
		}
	}

	/**
	 * Places Save, then Save As for main users only, then Revert, left to right. The closing call
	 * disables Save and Revert and also clears the current role's modified flag, so a freshly
	 * built panel starts with the role marked unmodified.
	 */
	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		GridBagConstraints buttonGbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0);

		buttonPanel.add(new JButton(this.saveAction), buttonGbc);
		buttonGbc.gridx++;
		
		if (DefaultPlugIn.isSMCMainUser())
		{
			buttonPanel.add(new JButton(this.saveAsAction), buttonGbc);
			buttonGbc.gridx++;
		}
		buttonPanel.add(new JButton(this.revertAction), buttonGbc);

		setRevertAndSaveActions(false);

		return buttonPanel;
	}

	/**
	 * @param state
	 *            True enables "Revert", and "Save" for main users or for
	 *            roles stored as files, and marks the role modified
	 */
	public void setRevertAndSaveActions(final boolean state)
	{
		// Save needs both state and a saveable role. Example: a non-main user whose role came from
		// a ResourceFile gets Save enabled. The same user with no resource or a non-file resource
		// gets only Revert. The modified flag follows state whether or not Save is enabled.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				revertAction.setEnabled(state);
				Role role = getRole();
				Resource roleResource = role.getRoleResource();
				saveAction.setEnabled(state && (DefaultPlugIn.isSMCMainUser() || roleResource instanceof ResourceFile));
				
				role.setModified(state);
			}
		};

		// On the event thread the change applies immediately, so callers that run next, such as
		// the end of RevertAction, see the updated flags. From other threads it is queued.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * After a yes/no confirmation, reloads the role from its resource, or clears a role that has
	 * no resource. The panel is then refreshed and the role ends up unmodified.
	 */
	private final class RevertAction
			extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private RevertAction()
		{
			super("RevertAction", plugin.getResources(), 1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			Role role = getRole();

			String message = plugin.getString("RolesPanel.DoYouWantToRevert", role.getName());
			int result = JOptionPane.showConfirmDialog(Application.getApplication().getFrame(), message, "", JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				// Turned off so that dropdown reselection during update(), which fires
				// openRoleAction, does not prompt to save the very changes being discarded.
				openRoleAction.setAskSaving(false);
				Resource roleFile = role.getRoleResource();
				if (roleFile != null) {
					// If reopening fails, the prompt flag is restored and a warning is queued. The
					// panel and the modified flag stay as they were.
					role = Role.openRole(roleFile, true);
					if (role == null) {
						openRoleAction.setAskSaving(true);
						openRoleAction.warnFileNotExists(roleFile);
						return;
					}

					rulesetPanel.setRows(role, false, false);
					classificationPanel.setRows(role, false, false);
					itoPanel.setRows(role, false, false);

					pathField.pathField.setText(role.getRootPath().getAbsolutePath());
					// Setting the text here fires the description listener and marks the role
					// modified. The setRevertAndSaveActions(false) at the end clears that again.
					descriptionField.setText(role.getDesription());
					// The layout field and the remove action change only when the layout resource
					// opens. A file is shown relative to the root path, or empty if it no longer
					// exists. Other resources show their location plus name. A failed open leaves
					// both untouched.
					if(role.getLayoutFile() != null) {
						StatefulResource layoutFile = role.getLayoutFile();
						Resource resource = layoutFile.getResource();
						if(resource != null) {
							boolean success = false;
							success = RoleUtils.openLayoutResource(resource,
																	LOG);
							if(success) {
								if (resource instanceof ResourceFile) {
									File resourceFile =
										((ResourceFile)resource).getFile();
									defaultLayoutsetPanel.layoutFileNameField
										.setText((resourceFile != null &&
												  resourceFile.exists()) ?
												 Utils.getRelativePath(
													 resourceFile,
													 role.getRootPath()) : "");
								}
								else {
									defaultLayoutsetPanel.layoutFileNameField
										.setText(
											ResourceUtils.getPrettyLocation(resource) +
											resource.getName());
								}
							enableRemoveDefaultLayoutSetAction(true);
							}
						}
						
					} 
					else
					{
						// The role has no default layout, so the field is cleared and the remove
						// action disabled.
						defaultLayoutsetPanel.layoutFileNameField.setText("");
						enableRemoveDefaultLayoutSetAction(false);
					}
				} else {
					// If opened role is "new role", for example, let's get rid of data
					role.clearRoleResources();

					rulesetPanel.setRows(role, false, false);
					classificationPanel.setRows(role, false, false);
					itoPanel.setRows(role, false, false);

					// Passing null hands the choice of root path to the role. Whatever path it
					// reports afterwards is displayed.
					changeRootPath(null);
					File newRootPath = role.getRootPath();
					pathField.pathField.setText(newRootPath.getAbsolutePath());
					role.setDesription("");
					descriptionField.setText("");
					defaultLayoutsetPanel.layoutFileNameField.setText("");
				}

				// update() runs before the flags are reset. Any modification triggered while
				// refreshing the widgets is therefore cleared by the next line.
				update();

				setRevertAndSaveActions(false);
				openRoleAction.setAskSaving(true);
			}
		}
	}

	/**
	 * Opens a directories-only chooser at the role's root path. On approval the directory becomes
	 * both the role's root path and the plugin's role folder, and the tables are reloaded. The
	 * path field is updated and the role is marked modified. Cancelling changes nothing.
	 */
	private final class FileChooserAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		private final JTextField  path;

		private FileChooserAction(JTextField pathField)
		{
			super("FileChooserAction", plugin.getResources(), 1);
			this.path = pathField;
			this.setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			final JFileChooser fileChooser = new JFileChooser();

			Role role = getRole();
			fileChooser.setCurrentDirectory(role.getRootPath());
			fileChooser.setDialogTitle(plugin.getString("RolesPanel.RootPathFileChooserTitle"));
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);

			final int result = fileChooser.showOpenDialog(Application.getApplication().getFrame());
			if (result == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// The Role fetched before the chooser opened is the one changed and then handed to
				// setRows.
				changeRootPath(file);
				plugin.setRoleFolder(file);

				rulesetPanel.setRows(role, false, false);
				classificationPanel.setRows(role, false, false);
				itoPanel.setRows(role, false, false);

				this.path.setText(file.getAbsolutePath());
				setRevertAndSaveActions(true);
			}
		}
	}
	
	/**
	 * Lets the user pick a layout set for the role. chooserDir remembers where the dialog should
	 * start when its own current directory is unsuitable; it is set to the role root path when the
	 * action is built.
	 */
	private final class LayoutFileChooserAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		private final JTextField layoutFileNameField;
		private File chooserDir;

		private LayoutFileChooserAction(JTextField pathField)
		{
			super("LayoutFileChooserAction", plugin.getResources(), 1);
			this.layoutFileNameField = pathField;
			this.setEnabled(true);
			chooserDir = plugin.getCurrentRole().getRootPath();
		}
		
		@Override
		public void performAction(ActionEvent e)
		{
			// Limits the dialog to the "layout" file type. The override only delegates to the
			// superclass.
			FileTypeFilter LAYOUT_FILE_FILTER = new FileTypeFilter("layout", SaeRes.getString("FileTypeFilter.LAYOUT"))
			{
				@Override
				public boolean accept(File f)
				{
					return super.accept(f);
				}
			};
			
			LayoutSettingsPlugin layoutSettingsPlugin = LayoutSettingsPlugin.getInstance();
			Icon layoutSetIcon = Icons.getIcon("/icons/file/layout_set_icon_16x16.png");
			final SafOpenDialog dialog = new SafOpenDialog(Application.getApplication().getFrame(),
												plugin.getString("RolesPanel.LayoutFileChooserTitle"), ResourceType.LayoutSets.name(), LAYOUT_FILE_FILTER);
			// Registers the small layout-set icon for ".layout" entries on every invocation,
			// before the dialog is shown.
			SafOpenDialog.registerIcon(".layout", layoutSetIcon);
			
			selectLayoutFileAndSetDirectory(dialog);
			
			final int result = dialog.showOpenDialog();

			if (result == JFileChooser.APPROVE_OPTION) {
				Resource layoutResourceFile = dialog.getSelectedResource();
				if(layoutResourceFile != null) {
					// File resources outside the root path produce a warning dialog inside the
					// check and are then ignored by OpenLayoutResourceFile.
					boolean isFileunderRootPath = checkIsFileUnderRootPath(layoutResourceFile);
					OpenLayoutResourceFile(layoutSettingsPlugin, layoutResourceFile, isFileunderRootPath);
					// Runs after any approved selection, whatever OpenLayoutResourceFile decided.
					setRevertAndSaveActions(true);
				}
			}
		}
			
		/**
		 * Accepts the resource only when it lies under the root path, is readable, exists and has
		 * a name ending in ".layout". On a successful open, the same StatefulResource becomes both
		 * the role's layout and default layout, and LayoutSettingsPlugin gets the resource. A
		 * failed open clears the field and shows the plugin's "open" message. A resource under the
		 * root that fails the preconditions only gets that message.
		 */
		private void OpenLayoutResourceFile(
			LayoutSettingsPlugin layoutSettingsPlugin, 
			Resource layoutResourceFile,
			boolean isFileunderRootPath) {
			
			// Only file-backed resources have their readability checked. Any other resource counts
			// as readable.
			boolean canBeRead = layoutResourceFile instanceof ResourceFile ? ((ResourceFile) layoutResourceFile).getFile().canRead(): true;
			if (isFileunderRootPath && canBeRead && layoutResourceFile.exists()
					&& layoutResourceFile.getName().endsWith(".layout")){
				StatefulResource layoutStatefulResource = new StatefulResource(layoutResourceFile, true);
				Role role = plugin.getCurrentRole();
				boolean success = false;
				if (role != null) {
					success = RoleUtils.openLayoutResource(layoutResourceFile, RolesPanel.LOG);
					if (success == true) {
						// Readable files are shown relative to the role root path, for example
						// root /r and file /r/sets/a.layout give "sets/a.layout". Other resources
						// show their pretty location followed by the name.
						layoutFileNameField.setText(
						  	(canBeRead && layoutResourceFile instanceof ResourceFile) ? 
  							   Utils.getRelativePath(((ResourceFile)layoutResourceFile).getFile(), role.getRootPath()) :
  							   ResourceUtils.getPrettyLocation(layoutResourceFile) + layoutResourceFile.getName());
						
						role.setLayoutFile(layoutStatefulResource);
						role.setDefaultLayoutFile(layoutStatefulResource);
						enableRemoveDefaultLayoutSetAction(true);
						layoutSettingsPlugin.setLayoutResource(layoutResourceFile);
					} else {
						layoutFileNameField.setText("");
						enableRemoveDefaultLayoutSetAction(false);
						layoutSettingsPlugin.showMessageDialog("open", null, layoutResourceFile);
					}
				}
			} else if(isFileunderRootPath){
				layoutSettingsPlugin.showMessageDialog("open", null, layoutResourceFile);
			} 
		}
		/**
		 * Points the chooser at its current directory if that lies under the role root path,
		 * otherwise at the last chooser directory.
		 * */
		private void selectLayoutFileAndSetDirectory(SafOpenDialog dialog) {
			
			// chooserDir is first reset to the root path if its absolute path no longer starts
			// with the root's. For example, with root /r, /r/sets is kept while /x is replaced by
			// /r.
			File roleRootPath = plugin.getCurrentRole().getRootPath();
			String absoluteRootPath = roleRootPath.getAbsolutePath();
			chooserDir = chooserDir.getAbsolutePath().startsWith(absoluteRootPath) ? chooserDir : roleRootPath;

			JFileChooser fileChooser = dialog.getFileChooser();
			File currentDirectory = fileChooser.getCurrentDirectory();
			// A dialog directory that exists and is the root or inside it is kept. Otherwise, a
			// null directory or one outside chooserDir is replaced by chooserDir. A directory
			// inside chooserDir but outside the root is left unchanged.
			if (currentDirectory != null && currentDirectory.exists() 
					// Check that the current directory is the root path or one of its children
					&& (Utils.isAncestorOf(roleRootPath, currentDirectory) || roleRootPath.equals(currentDirectory))) {
				fileChooser.setCurrentDirectory(currentDirectory);
			}
			else if(currentDirectory == null || !Utils.isAncestorOf(chooserDir, currentDirectory)) {
				fileChooser.setCurrentDirectory(chooserDir);
			}
		}
	}
	
	/**
	 * Check whether the selected layout file is under the root path of role
	 * @param layoutResource
	 * @return boolean whether the selected layout file under root path or not
	 */
	private boolean checkIsFileUnderRootPath(Resource layoutResource) {
		// Only file-backed resources have a disk location to compare, so every other resource
		// passes without a dialog.
		if (layoutResource instanceof ResourceFile) {
			File layoutFile = ((ResourceFile) layoutResource).getFile();
			String warningKey = null;
			File rootPath = plugin.getCurrentRole().getRootPath();
			if (!Utils.isAncestorOf(rootPath, layoutFile)) {
				warningKey = "RolesPanel.FileNotUnderRootPath"; //$NON-NLS-1$
			}
			if (warningKey != null) {
				// The message receives the file name, the file's absolute path and the root's
				// absolute path, in that order.
				Object args[] = new Object[] { layoutFile.getName(), layoutFile.getAbsolutePath(), rootPath.getAbsolutePath() };
				String message = plugin.getString(warningKey, args);
				JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, "", JOptionPane.WARNING_MESSAGE);
			}

			return warningKey == null;
		}

		return true;
	}
	
	/**
	 * Public so other code can reach the layout name field through getLayoutFileNameField. The
	 * field is read-only, and only main users get the chooser button.
	 */
	public final class LayoutFileChooserPanel
		extends JPanel
	{
		private static final long serialVersionUID = 1L;
		private final JTextField layoutFileNameField;
		
		public JTextField getLayoutFileNameField() 
		{
			return this.layoutFileNameField;
		}
		
		private LayoutFileChooserPanel()
		{
			layoutFileNameField = new JTextField();
			
			this.setLayout(new GridBagLayout());
			
			// Built here, so its chooserDir starts at the current role's root path when this panel
			// is constructed.
			LayoutFileChooserAction layoutFileChooserAction = new LayoutFileChooserAction(layoutFileNameField);
			
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0), 0, 0);
			
			Role role = getRole();
			if(role != null) {
				if(role.getLayoutFile() != null) {
					layoutFileNameField.setText(null);
				}
			}
			
			this.add(layoutFileNameField, gbc);
			
			if (DefaultPlugIn.isSMCMainUser())
			{
				gbc.gridx++;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.insets = new Insets(5, 5, 0, 0);
				ToolBarButton layoutFileChooserButton = new ToolBarButton(layoutFileChooserAction);
				layoutFileChooserButton.setBorderPainted(true);
				this.add(layoutFileChooserButton, gbc);
			}
			
			layoutFileNameField.setEditable(false);
		}
	}

	/**
	 * Updates the current rootPath of the role/task
	 *
	 * @param newRootPath the new rootPath to set, or null
	 */
	private void changeRootPath(File newRootPath)
	{
		getRole().setRootPath(newRootPath);
	}

	/**
	 * Updates the state of the roles panel based on the current role of the plug-in
	 */
	public void update()
	{
		Role role = getRole();
		if (DefaultPlugIn.isSMCMainUser())
		{
			setNameField(role);
		}
		else
		{
			// For non-main users, the result of plugin.isRole() decides whether the rebuilt
			// dropdown gets a leading empty entry.
			setCB(plugin.isRole(), role);
		}
		updateStatusBar();

		File rootPath = role.getRootPath();
		this.pathField.pathField.setText(rootPath.getAbsolutePath());
		
		// The listener is detached so loading the stored description does not write it back into
		// the role and mark it modified.
		descriptionField.removeDocumentListener(descriptionListener);
		descriptionField.setText(role.getDesription());
		descriptionField.addDocumentListener(descriptionListener);
		
		rulesetPanel.setRows(role, false, false);
		classificationPanel.setRows(role, false, false);
		itoPanel.setRows(role, false, false);
	}
	
	/**
	 * Does nothing for non-main users, who have no name text field. The tooltip shows location
	 * plus resource name, or none when the role has no resource.
	 */
	private void setNameField(Role role)
	{
		if (DefaultPlugIn.isSMCMainUser())
		{
			Resource roleResource = role.getRoleResource();
			this.nameTextField.setText(role.getName());

			String tooltip = null;
			if (roleResource != null)
			{
				tooltip = ResourceUtils.getPrettyLocation(roleResource) + roleResource.getName();
			}
			this.nameTextField.setToolTipText(tooltip);
		}
	}
	
	/**
	 * Rebuilds the dropdown from the plugin's filtered role resources, sorted with
	 * Resource.RESOURCE_COMPARATOR. Example: three resources with addEmptyRole true give [null,
	 * r1, r2, r3]; with false they give [r1, r2, r3]. A null or empty list leaves the dropdown as
	 * it was.
	 */
	private void setCB(boolean addEmptyRole, Role role)
	{
		if (!DefaultPlugIn.isSMCMainUser())
		{
			ArrayList<Resource> roleResources = plugin.filterRoleFiles(plugin.getRoleResources());

			if (roleResources != null && roleResources.size() > 0) {
				Collections.sort(roleResources, Resource.RESOURCE_COMPARATOR);
				int index = 0;
				Resource[] roleNames;
				if (addEmptyRole) {
					roleNames = new Resource[roleResources.size() + 1];
					roleNames[index++] = null;
				} else {
					roleNames = new Resource[roleResources.size()];
				}
				for (Resource resource : roleResources) {
					roleNames[index] = resource;
					index++;
				}

				nameDropDown.setModel(new DefaultComboBoxModel<Resource>(roleNames));

				// A new DefaultComboBoxModel selects its first element, so this is the empty entry
				// or the first sorted resource, not necessarily the current role.
				Object selectedRoleResource = nameDropDown.getSelectedItem();		
				Resource newResource = null;
				if (role != null)
					newResource = role.getRoleResource();
				// setSelectedItem fires openRoleAction. When an empty entry exists, the save
				// prompt is suspended around that call and then turned back on.
				if (selectedRoleResource == null || !selectedRoleResource.equals(newResource))
				{
					if (addEmptyRole)
						openRoleAction.setAskSaving(false);
					nameDropDown.setSelectedItem(newResource);
					if (addEmptyRole)
						openRoleAction.setAskSaving(true);
				}	
				
				String tooltip = null;
				if (nameDropDown.getSelectedItem() instanceof Resource) {
					Resource selectedItem = (Resource)nameDropDown.getSelectedItem();
					tooltip = ResourceUtils.getPrettyLocation(selectedItem) + selectedItem.getName();
				}
				
				nameDropDown.setToolTipText(tooltip);
			}
		}
	}
	
	/**
	 * Handles two sources: a dropdown selection and the open button's dialog. askSaving lets other
	 * code suppress the unsaved-changes prompt while it changes selections or reverts.
	 */
	private final class OpenRoleAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;
		private boolean askSaving = true;

		private OpenRoleAction()
		{
			super("OpenRoleAction", plugin.getResources(), 1);
			setEnabled(true);
			updateStatusBar();
		}

		private void setAskSaving(boolean state)
		{
			this.askSaving = state;
		}

		@Override
		public void performAction(ActionEvent e)
		{
			Resource roleResource = null;

			// combo box listener (action event from nameDropDown)
			if (e.getSource() == nameDropDown) {
				roleResource = (Resource)nameDropDown.getSelectedItem(); // null or valid resource, never file

				nameDropDown.transferFocus();
				
				Role currentRole = getRole();
				Resource currentResource = currentRole.getRoleResource();

				if(askSaveIfEdited() &&
					(currentRole == null || currentResource == null || !currentResource.equals(roleResource)))
				{
					openRole(roleResource);
				}
			} else {
				// After the save prompt, listeners get a RoleAboutToBeClosed event and can veto
				// it. Otherwise the dialog starts in the plugin's role folder, and the parent
				// folder of a chosen existing file becomes the new role folder.
				if(askSaveIfEdited()) {
					RolePluginStateChangedEvent permissionToCloseEvent =
						new RolePluginStateChangedEvent(this, plugin, RolePluginStateChangedEvent.Type.RoleAboutToBeClosed);
					plugin.firePlugInStateChangedEvent(permissionToCloseEvent);
					if (!permissionToCloseEvent.isCanceled()) {

						String title = plugin.getString("RolesPanel.RoleFileChooserTitle");
						final SafOpenDialog dialog = new SafOpenDialog(
								Application.getApplication().getFrame(), title, ResourceType.Role.name(), RolePlugin.ROLE_FILTER);

						File roleFolder = plugin.getRoleFolder();
						dialog.setCurrentDirectory(roleFolder);

						final int result = dialog.showOpenDialog();
						if (result == JFileChooser.APPROVE_OPTION) {
							Resource resource = dialog.getSelectedResource();
							if(resource != null) {
								roleResource = resource;
								if (roleResource instanceof ResourceFile) {
									final File file = ((ResourceFile)roleResource).getFile();
									if (file != null && file.exists()) {
										plugin.setRoleFolder(file.getParentFile());
									}
								}
								openRole(roleResource);
							}

						}
					} // end if not canceled
				}
			}
		}

		/**
		 * Prompts only for a modified role while askSaving is on, and only when the role could be
		 * saved by the Save button's test. Yes saves and proceeds, and No proceeds without saving.
		 * Cancel or closing the dialog refreshes the panel, which puts the dropdown back on the
		 * current role, and returns false.
		 */
		private boolean askSaveIfEdited()
		{
			boolean openRole = true;
			Role role = getRole();
			if (role.isModified() && this.askSaving && 
				(DefaultPlugIn.isSMCMainUser() || role.getRoleResource() instanceof ResourceFile))
			{
				String title = plugin.getString("RolePlugin.RoleNotSavedTitle");
				String message = plugin.getString("RolePlugin.RoleNotSaved", role.getName());
				int option = JOptionPane.showConfirmDialog(Application.getApplication().getFrame(), message, title,
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
					plugin.saveChangedRole();
				} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
					RolesPanel.this.update();
					openRole = false;
				}
			}
			return openRole;
		}

		/**
		 * A non-null resource is opened. On success the widgets and default layout are refreshed
		 * from the returned role, which is then marked unmodified. When opening yields no role,
		 * non-main users get a rebuilt dropdown with an empty entry, and a warning is queued.
		 * Exceptions are only logged. The null "no role" entry only resets the flags.
		 */
		private void openRole(Resource roleResource)
		{
			if (roleResource != null) {
				try { 
					Role role = Role.openRole(roleResource, true);
					if (role != null) {
						update();
						updateRolesPanel(role);
						setRevertAndSaveActions(false);
						RolePlugin.setShowTaskSelectionDialogState(false);
					} else {
						if (!DefaultPlugIn.isSMCMainUser())
						{
							setCB(true, getRole());
						}

						warnFileNotExists(roleResource);
					}
				} catch (Exception e) {
					LOG.error("Error in reading role: " + roleResource.getLocation() + "\n" + e.getMessage(), e);
				}
			} else { // "<no task>"
				setRevertAndSaveActions(false);
			}
			
		}

		private void warnFileNotExists(final Resource  roleResource)
		{
			// Must be launched after closing the combo-box dropdown.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					final String name = ResourceUtils.getNameFromResource(roleResource);
					// The message receives the resource's display name and its location.
					Object args[] = { name, roleResource.getLocation() }; 
					String message = plugin.getString("RolesPanel.RoleFileNotExists", args);
					JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, "",
							JOptionPane.WARNING_MESSAGE);
				}
			});
		}
	}

	/**
	 * A role with a resource is saved through the plugin and, on success, marked unmodified. A
	 * main user's role without a resource is handed to Save As; a non-main user's is not saved. In
	 * every branch the status bar and the panel are refreshed afterwards.
	 */
	private final class SaveAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private SaveAction()
		{
			super("SaveAction", plugin.getResources(), 1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			Resource roleResource = getRole().getRoleResource();

			if (roleResource != null) {
				if (plugin.saveChangedRole()) {
					setRevertAndSaveActions(false);
					RolePlugin.setShowTaskSelectionDialogState(false);
				}
			} else if (DefaultPlugIn.isSMCMainUser()) {
				// Role has no resource yet, so "Save as..." is invoked
				saveAsAction.actionPerformed(e);
			}

			updateStatusBar();
			update();
		}
	}

	/**
	 * Delegates to the role's own save-as with the triggering event. Success marks the role
	 * unmodified. The name field and status bar are refreshed either way, since the resource may
	 * have changed.
	 */
	private final class SaveAsAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private SaveAsAction()
		{
			super("SaveAsAction", plugin.getResources(), 1);
			this.setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			Role role = getRole();
			if (role.saveRoleAs(e)) {
				setRevertAndSaveActions(false);
				RolePlugin.setShowTaskSelectionDialogState(false);
			}

			setNameField(role);
			updateStatusBar();
		}
	}
	
	/**
	 * Sets the "Task" indicator to the formatted role name when the role has a resource, and
	 * clears it otherwise, including when there is no current role.
	 */
	private void updateStatusBar()
	{
		PerspectiveStatus status = Application.getApplication().getStatus();

		Role role = getRole();
		if (role != null && role.getRoleResource() != null) {
			String newRoleName = role.getName();
			String text = plugin.getString("NewRoleName", newRoleName);
			status.updateIndicator("Task", text);
		}
		else {
			status.updateIndicator("Task", "");
		}
	}

	/**
	 * Updates the default layout set of the RolesPanel for the given role
	 * @param role
	 */
	public void updateRolesPanel(Role role) {
		// With a layout file, the role's default layout is set first and the resource is opened.
		// Success shows it, tells LayoutSettingsPlugin and enables removal. A failed open clears
		// every layout reference and shows the "open" message. A stateful layout with a null
		// resource changes nothing else. A role with no layout file has all references cleared.
		StatefulResource statefulLayoutFile = role.getLayoutFile();
		LayoutSettingsPlugin layoutSettingsPlugin = LayoutSettingsPlugin.getInstance();
		if(statefulLayoutFile != null) {
			role.setDefaultLayoutFile(statefulLayoutFile);
			Resource resource = statefulLayoutFile.getResource();
			boolean success = false;
			if (resource != null) {
				success = RoleUtils.openLayoutResource(resource, LOG);
				if (success) {
					if (resource instanceof ResourceFile) {
						File resourceFile = ((ResourceFile)resource).getFile();
						getLayoutFileChooserPanel().getLayoutFileNameField()
							.setText((resourceFile != null &&
									  resourceFile.exists()) ?
								Utils.getRelativePath(resourceFile, role.getRootPath()) : "");
					}
					else {
						getLayoutFileChooserPanel().getLayoutFileNameField()
							.setText(ResourceUtils.getPrettyLocation(resource) + resource.getName());
					}
					layoutSettingsPlugin.setLayoutResource(resource);
					role.setDefaultLayoutFile(statefulLayoutFile);
					enableRemoveDefaultLayoutSetAction(true);
				} else {
					setLayoutFileReferralsToNull(role, layoutSettingsPlugin);
					layoutSettingsPlugin.showMessageDialog("open", null, resource);
				}
			}
		} else {
			setLayoutFileReferralsToNull(role, layoutSettingsPlugin);		
		}
	}
	
	/**
	 * Clears the layout in all three places at once: LayoutSettingsPlugin, the role's layout and
	 * default layout, and the panel field. The remove action is disabled, so no stale reference
	 * survives in any one of them.
	 */
	private void setLayoutFileReferralsToNull(Role role, LayoutSettingsPlugin layoutSettingsPlugin)
	{
		layoutSettingsPlugin.setLayoutResource(null);
		role.setLayoutFile(null);
		role.setDefaultLayoutFile(null);
		getLayoutFileChooserPanel().getLayoutFileNameField().setText("");
		enableRemoveDefaultLayoutSetAction(false);
	}
}
