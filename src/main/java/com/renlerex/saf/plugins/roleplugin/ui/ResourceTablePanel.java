/*
 * Swing panel that lists the rulesets, classifications or information takeoffs of a role in a
 * sorted table and lets the user add and remove them. The ResourceType constant given to the
 * constructor supplies the per-kind behaviour: which Role methods list, add and remove entries,
 * the file filter, the action keys and the open-dialog type name. FileTableModel wraps each
 * StatefulResource in a ResourceFile row that caches its display name, description and tooltip,
 * and re-sorts after every change. AddAction opens a multi-select open dialog, checks each chosen
 * resource, updates the role or the table and then selects the new rows. RemoveAction deletes the
 * selected rows, or the last row when nothing is selected, from both the role and the table. In
 * the roles panel, changes also mark the plugin's roles panel for save and revert and refresh it.
 */
package com.renlerex.saf.plugins.roleplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.HighlightPredicate;

public final class ResourceTablePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The context the panel is shown in; ROLES_PANEL gets a title label, a second Boolean column
     * for the fixed state and save/revert handling, while the two selection dialogs show a single
     * column of names read from the resource files themselves.
     */
    public static enum DialogType {
        ROLE_SELECTION_DIALOG, RESOURCE_SELECTION_DIALOG, ROLES_PANEL
    }

    /**
     * Each constant acts as a strategy binding one kind of resource to its Role methods, file
     * filter, action keys and core resource type, so the panel code never switches on the kind
     * except when reading display names in ResourceFile.
     */
    public enum ResourceType {
        RULESETS {
            @Override
            RemoveAction getRemoveAction(ResourceTablePanel panel) {
                return new RemoveAction(panel, "RemoveRulesetAction", this);
            }

            @Override
            void remove(Role role, StatefulResource file) {
                role.removeRuleset(file);
            }

            @Override
            AddAction getAddAction(ResourceTablePanel panel, FileTypeFilter filter,
                    RemoveAction action) {
                return new AddAction(panel, "AddRulesetAction", filter, this, action);
            }

            @Override
            boolean add(Role role, StatefulResource sf) {
                return role.addRuleset(sf);
            }

            @Override
            FileTypeFilter getFileFilter() {
                return CheckingPlugin.RULE_SET_FILTER;
            }

            @Override
            List<StatefulResource> getCurrentResourceFiles(Role role, boolean absolute) {
                return role.getRulesets(absolute);
            }

            @Override
            com.renlerex.saf.core.ui.ResourceType getResourceType() {
                return com.renlerex.saf.core.ui.ResourceType.Ruleset;
            }
        },
        CLASSIFICATIONS {
            @Override
            RemoveAction getRemoveAction(ResourceTablePanel panel) {
                return new RemoveAction(panel, "RemoveClassificationAction", this);
            }

            @Override
            void remove(Role role, StatefulResource file) {
                role.removeClassification(file);
            }

            @Override
            AddAction getAddAction(ResourceTablePanel panel, FileTypeFilter filter,
                    RemoveAction action) {
                return new AddAction(panel, "AddClassificationAction", filter, this, action);
            }

            @Override
            boolean add(Role role, StatefulResource sf) {
                return role.addClassification(sf);
            }

            @Override
            FileTypeFilter getFileFilter() {
                return ClassificationPlugin.CLASSIFICATION_FILTER;
            }

            @Override
            List<StatefulResource> getCurrentResourceFiles(Role role, boolean absolute) {
                return role.getClassifications(absolute);
            }

            @Override
            com.renlerex.saf.core.ui.ResourceType getResourceType() {
                return com.renlerex.saf.core.ui.ResourceType.Classification;
            }
        },
        ITOS {
            @Override
            RemoveAction getRemoveAction(ResourceTablePanel panel) {
                return new RemoveAction(panel, "RemoveITOAction", this);
            }

            @Override
            void remove(Role role, StatefulResource file) {
                role.removeITO(file);
            }

            @Override
            AddAction getAddAction(ResourceTablePanel panel, FileTypeFilter filter,
                    RemoveAction action) {
                return new AddAction(panel, "AddITOAction", filter, this, action);
            }

            @Override
            boolean add(Role role, StatefulResource sf) {
                return role.addITO(sf);
            }

            @Override
            FileTypeFilter getFileFilter() {
                return ItoPlugin.ITO_FILE_FILTER;
            }

            @Override
            List<StatefulResource> getCurrentResourceFiles(Role role, boolean absolute) {
                return role.getItos(absolute);
            }

            @Override
            com.renlerex.saf.core.ui.ResourceType getResourceType() {
                return com.renlerex.saf.core.ui.ResourceType.InformationTakeoff;
            }
        };

        /**
         * Enum constants are singletons, so this folder is shared by every panel of the same kind;
         * AddAction writes it after each accepted file.
         */
        private File lastFolder = null;

        /**
         * Its name() is passed to SafOpenDialog and used as the type of the relative ResourceFile
         * built in AddAction.
         */
        abstract com.renlerex.saf.core.ui.ResourceType getResourceType();

        abstract RemoveAction getRemoveAction(ResourceTablePanel panel);

        abstract AddAction getAddAction(ResourceTablePanel panel, FileTypeFilter filter,
                RemoveAction action);

        abstract FileTypeFilter getFileFilter();

        /**
         * The absolute flag is handed straight to the Role getter; the panel passes false when
         * comparing against table rows and the caller's choice in setRows.
         */
        abstract List<StatefulResource> getCurrentResourceFiles(Role role, boolean absolute);

        abstract void remove(Role role, StatefulResource file);

        abstract boolean add(Role role, StatefulResource sf);

        /**
         * Builds the model for this kind; the model constructor already loads and, outside the
         * roles panel, sorts the given files.
         */
        private ResourceTablePanel.FileTableModel createFileTableModel(
                Collection<StatefulResource> files, ResourceType resourceType, DialogType dialogType) {
            return new FileTableModel(files, resourceType, dialogType);
        }
    }

    /**
     * Fetched once when the class is initialised and used by every panel and action for strings,
     * resources and the roles panel.
     */
    private static final RolePlugin plugin = RolePlugin.getInstance();
    private RemoveAction removeAction;
    private AddAction addAction;
    private FileTableModel tableModel;
    /**
     * Filled only by AddAction in the selection dialogs, with resources accepted although they lie
     * outside the role's root path; getResourcesForRole subtracts them from the table contents.
     */
    private Vector<StatefulResource> filesNotUnderRootPath = new Vector<StatefulResource>();
    private final SafTable table;
    /**
     * Keeps the remove action's enabled state in step with the table selection for as long as the
     * panel exists.
     */
    private ListSelectionListener selectionListener = new FilterTableSelectionListener();
    /**
     * Taken from the plugin when the panel is built; setRows replaces it, and AddAction reads it
     * for root-path checks and the chooser folder.
     */
    private Role role = plugin.getCurrentRole();

    // getters
    private FileTableModel getTableModel() {
        return tableModel;
    }

    private SafTable getTable() {
        return table;
    }

    public AddAction getAddAction() {
        return addAction;
    }

    public RemoveAction getRemoveAction() {
        return removeAction;
    }

    private Role getRole() {
        return role;
    }

    private Vector<StatefulResource> getFilesNotUnderRootPath() {
        return filesNotUnderRootPath;
    }

    public ResourceTablePanel(Collection<StatefulResource> files, ResourceType resourceType,
            Icon icon, DialogType dialogType) {
        // Delegates with a ResourceRenderer for the name column and no Boolean renderer, so it is
        // meant for callers that do not need a custom renderer for the fixed column.
        this(files, resourceType, new ResourceRenderer(icon), null, dialogType);
    }

    public ResourceTablePanel(Collection<StatefulResource> files, ResourceType resourceType,
            TableCellRenderer fileRenderer, DefaultTableCellRenderer booleanRenderer,
            DialogType dialogType) {
        super(new GridBagLayout());
        // Row 0 spanning both columns is reserved for the title label; the same constraints object
        // is then mutated for the table and buttons below.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0);
        table = new SafTable(HighlightPredicate.ROLLOVER_ROW);
        table.setTableHeader(null);
        table.getSelectionModel().addListSelectionListener(selectionListener);
        tableModel = resourceType.createFileTableModel(files, resourceType, dialogType);
        tableModel.setRows(files);
        table.setModel(tableModel);

        if (dialogType == DialogType.ROLES_PANEL) { // in role dialog the resources table has title
            String typeName = resourceType.toString();
            // Resource keys are built from the enum constant name, for example RULESETS gives the
            // keys "RULESETS.Name" and "RULESETS.Tooltip".
            JLabel label = new JLabel(plugin.getString(typeName + ".Name"));
            label.setToolTipText(plugin.getString(typeName + ".Tooltip"));
            // The title font is a JButton's default font made bold and two points larger, so a
            // 12-point default becomes 14-point bold.
            Font f = new JButton().getFont();
            f = f.deriveFont(java.awt.Font.BOLD, f.getSize() + 2);
            label.setFont(f);
            label.setForeground(PerspectivePanel.VIEW_TEXT_COLOR);
            add(label, gbc);

            // Rows are made 20 pixels taller than the table default to give room for the
            // fixed-state checkbox renderer.
            table.setRowHeight(table.getRowHeight() + 20);
            table.setDefaultRenderer(Boolean.class, booleanRenderer);

            // configure table column width
            int booleanColumnIndex = dialogType == DialogType.ROLES_PANEL ? 1 : 0;
            TableColumn pinnedColumn = table.getColumn(booleanColumnIndex);
            pinnedColumn.setPreferredWidth(28);
            pinnedColumn.setMaxWidth(28);
            pinnedColumn.setResizable(false);
        }
        // Applies to column 0 only, because getColumnClass reports Object for every column except
        // 1.
        table.setDefaultRenderer(Object.class, fileRenderer);
        // The remove action is created first because the add action keeps a reference to it and
        // toggles its enabled state after adding.
        removeAction = resourceType.getRemoveAction(this);
        addAction = resourceType.getAddAction(this, resourceType.getFileFilter(), removeAction);

        // The scroll pane sits in row 1, column 0 and spans two rows so that the add and remove
        // buttons can stack beside it in column 1.
        gbc.gridy++;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        // The visible height requested is the row count capped at 8, so a table with 3 rows asks
        // for 3 and one with 20 rows asks for 8.
        JScrollPane scrollPane = Ui.createScrollPane(table, Math.min(8, table.getRowCount()));
        add(scrollPane, gbc);
        if (dialogType != DialogType.ROLES_PANEL) {
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
        }

        // Toolbar buttons are offered only to main users and only in the roles panel; other
        // contexts rely on the popup menu or nothing.
        if (DefaultPlugIn.isSMCMainUser() && dialogType == DialogType.ROLES_PANEL) {
            ToolBarButton addButton = new ToolBarButton(getAddAction());
            ToolBarButton removeButton = new ToolBarButton(getRemoveAction());
            addButton.setBorderPainted(true);
            removeButton.setBorderPainted(true);

            gbc.insets = new Insets(5, 5, 0, 0);
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridx++;
            gbc.weighty = 0.0;
            gbc.weightx = 0.0;
            gbc.gridheight = 1;
            add(addButton, gbc);
            gbc.gridy++;
            add(removeButton, gbc);
        }

        // The popup menu appears for main users of any kind, and for everyone when the kind is
        // ITOS; its remove item is added only in the roles panel.
        if (DefaultPlugIn.isSMCMainUser() || resourceType == ResourceType.ITOS) {
            //Create the popup menu
            final SafPopupMenu popupMenu = new SafPopupMenu();
            popupMenu.add(getAddAction());
            if (dialogType == DialogType.ROLES_PANEL) {
                popupMenu.add(getRemoveAction());
            }
            table.addMouseListener(new PopupMenuListener() {
                @Override
                public void showPopup(MouseEvent e) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            });
        }
    }

    /**
     * Removes resources from both the role, through the kind's remove method, and the table model.
     */
    private static final class RemoveAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;
        private final ResourceType type;
        private final ResourceTablePanel panel;

        private RemoveAction(ResourceTablePanel panel, String key, ResourceType type) {
            super(key, plugin.getResources(), 1);
            this.panel = panel;
            this.type = type;

            // The starting state comes from the table's selection at construction; afterwards the
            // selection listener and performAction keep it current.
            setEnabled(panel.getTable().getSelectedRow() > 0);
        }

        @Override
        public final void performAction(ActionEvent e) {
            FileTableModel tm = panel.getTableModel();
            // On an empty table there is nothing to remove and the enabled state is left as it is.
            if (tm.getRowCount() == 0) {
                return;
            }
            int[] rows = panel.table.getSelectedRows();
            // When every row is selected the table will be empty afterwards, so the action is
            // disabled up front.
            if (tm.getRowCount() == rows.length) {
                setEnabled(false);
            }
            // With no selection the last row is removed; for a 4-row table row 3 leaves the role,
            // and removeRow(-1) falls through to its last-row branch.
            if (rows.length == 0) {
                int row = tm.getRowCount() - 1;
                StatefulResource file = panel.getRelativeFile(tm.getStatefulFile(row));
                type.remove(panel.getRole(), file);
                tm.removeRow(-1);
            } else {
                // remove from the last selected row backwards
                for (int i = rows.length - 1; i >= 0; i--) {
                    int row = rows[i];
                    StatefulResource file = panel.getRelativeFile(tm.getStatefulFile(row));
                    type.remove(panel.getRole(), file);
                    tm.removeRow(row);
                }
            }
            // Sorting after each removal fires a full data change, which makes JTable clear its
            // selection, so this normally disables the action again.
            setEnabled(panel.hasSelectedRows());
            // saving and reverting
            if (tm.dialogType == DialogType.ROLES_PANEL) {
                plugin.getRolesPanel().setRevertAndSaveActions(true);
                plugin.getRolesPanel().update();
            }
        }
    }

    // returns the resource unchanged
    private StatefulResource getRelativeFile(StatefulResource resource) {
        return resource;
    }

    // adds resources chosen in a file dialog
    private static final class AddAction extends AbstractSafAction {

        private static final long serialVersionUID = 1L;
        private final FileTypeFilter filter;
        /**
         * Folder the next open dialog starts in; it begins at the role's root path and afterwards
         * follows the parent folder of the last accepted file.
         */
        private File chooserDir;
        private final ResourceTablePanel panel;
        private final ResourceType type;
        private final RemoveAction removeAction;

        private AddAction(ResourceTablePanel panel, String key, FileTypeFilter filter,
                ResourceType type, RemoveAction removeAction) {
            super(key, plugin.getResources(), 1);
            this.filter = filter;
            this.panel = panel;
            this.type = type;
            this.removeAction = removeAction;
            // Note: the following causes that the resource dialog always looks under
            // the folder of the currently active role
            chooserDir = panel.role.getRootPath();
            // Adding is always possible, even when the table is empty.
            setEnabled(true);
        }

        // if the name and the existence or permissions of the resource cause a problem
        private boolean checkFile(Resource resource) {
            // Later checks overwrite earlier ones, so a wrong file type is reported in place of a
            // missing or unreadable file and at most one warning is shown per resource; resources
            // that are not ResourceFile instances are checked by name only.
            String warningKey = null;
            if (resource instanceof com.renlerex.resource.ResourceFile) {
                File file = ((com.renlerex.resource.ResourceFile) resource).getFile();
                if (!file.exists()) {
                    warningKey = "RolesPanel.FileNotExists";
                } else if (!file.canRead()) {
                    warningKey = "RolesPanel.FileCannotRead";
                }
            }
            if (!filter.acceptName(resource.getName())) {
                warningKey = "RolesPanel.FileWrongType";
            }
            if (warningKey != null) {
                // Message arguments are the resource name, its location and the role root path, in
                // that order, for the localised warning text.
                Object[] args = new Object[] {resource.getName(), resource.getLocation(),
                        panel.role.getRootPath().getAbsolutePath()};
                String message = plugin.getString(warningKey, args);
                JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, "",
                        JOptionPane.WARNING_MESSAGE);
            }
            return warningKey == null;
        }

        // if resource is not under the root path
        private boolean checkIsFileUnderRootPath(Resource resource) {
            // Resources that are not ResourceFile instances always pass; for files the result is
            // returned in every context, but the warning dialog is shown only in the roles panel.
            String warningKey = null;
            if (resource instanceof com.renlerex.resource.ResourceFile) {
                File file = ((com.renlerex.resource.ResourceFile) resource).getFile();
                if (!Utils.isAncestorOf(panel.role.getRootPath(), file)) {
                    warningKey = "RolesPanel.FileNotUnderRootPath";
                }
                // warning is shown only in the roles panel
                if (panel.tableModel.dialogType == DialogType.ROLES_PANEL && warningKey != null) {
                    Object[] args = new Object[] { file.getName(), file.getAbsolutePath(),
                            panel.role.getRootPath().getAbsolutePath() };
                    String message = plugin.getString(warningKey, args);
                    JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message,
                            "", JOptionPane.WARNING_MESSAGE);
                }
            }
            return warningKey == null;
        }

        @Override
        public void performAction(ActionEvent e) {
            // In the roles panel the chooser folder is kept only when its absolute path string
            // starts with the role root path string, otherwise it resets to the root; a null
            // folder falls back to the root when a role exists.
            if (panel.tableModel.dialogType == DialogType.ROLES_PANEL) {
                if (chooserDir != null) {
                    chooserDir = (chooserDir.getAbsolutePath()
                            .startsWith(panel.role.getRootPath().getAbsolutePath()))
                            ? chooserDir : panel.role.getRootPath();
                } else {
                    if (panel.role != null) {
                        chooserDir = panel.role.getRootPath();
                    }
                }
            }

            String title = plugin.getString("RolesPanel.AddFileChooserTitle");
            SafOpenDialog dialog = new SafOpenDialog(Application.getApplication().getFrame(), title,
                    type.getResourceType().name(), filter);
            dialog.setMultiSelectionEnabled(true);
            
            // The dialog's own current folder is kept when it lies under chooserDir and replaced
            // by chooserDir when it is missing or outside it.
            File currentDirectory = dialog.getCurrentDirectory();
            if (currentDirectory == null || !Utils.isAncestorOf(chooserDir, currentDirectory)) {
                dialog.setCurrentDirectory(chooserDir);
            }

            // Cancelling or closing the dialog leaves the table, the role and chooserDir
            // unchanged.
            if (dialog.showOpenDialog() == JFileChooser.APPROVE_OPTION) {
                List<Resource> selectedResources = dialog.getSelectedResources();
                if (selectedResources != null) {
                    ArrayList<StatefulResource> resources = new ArrayList<StatefulResource>();
                    FileTableModel tm = panel.tableModel;

                    // for all selected resources
                    for (Resource resource : selectedResources) {
                        // A resource that fails the name, existence or permission check is skipped
                        // after its warning, and the loop moves on to the next one.
                        if (checkFile(resource)) {
                            Resource chosen = resource;
                            boolean isFileunderRootPath = checkIsFileUnderRootPath(resource);
                            // In the two selection dialogs the role is not touched: the resource
                            // is shown as fixed, and one outside the root path is remembered so
                            // getResourcesForRole can drop it later.
                            boolean isDialog = tm.dialogType != DialogType.ROLES_PANEL;
                            if (isDialog) {
                                StatefulResource sf = new StatefulResource(resource,
                                        StatefulResource.FixedState.fixed);
                                tm.insertRow(sf);
                                resources.add(sf);
                                if (!isFileunderRootPath && !panel.filesNotUnderRootPath.contains(sf)) {
                                    panel.filesNotUnderRootPath.add(sf);
                                }
                            } else if (!isDialog && isFileunderRootPath) {
                                // The role stores file resources by a path relative to its root,
                                // built from the resource location; a null location or a null
                                // relative path becomes an empty path rather than an exception
                                // here.
                                if (resource instanceof com.renlerex.resource.ResourceFile) {
                                    // Turn the absolute path into a relative path
                                    String location = resource.getLocation();
                                    File resourceFile = new File(location != null ? location : "");
                                    String path = Utils.getRelativePath(resourceFile,
                                            panel.role.getRootPath());
                                    resource = new com.renlerex.resource.ResourceFile(new File(
                                            path != null ? path : ""), type.getResourceType().name());
                                }

                                StatefulResource sf = new StatefulResource(resource,
                                        StatefulResource.FixedState.notFixed);
                                // The row is inserted only when the role accepts the resource; the
                                // remove action becomes enabled once the role holds any resource
                                // of this kind.
                                if (type.add(panel.role, sf)) {
                                    removeAction.setEnabled(!tm.resourceType
                                            .getCurrentResourceFiles(panel.role, false).isEmpty());
                                    // we consider for the dialog only files under root path
                                    tm.insertRow(sf);
                                    resources.add(sf);
                                }
                                // saving and reverting - for roles panel
                                plugin.getRolesPanel().setRevertAndSaveActions(true);
                                plugin.getRolesPanel().update();
                            }

                            // this is the last folder used
                            if (chosen instanceof com.renlerex.resource.ResourceFile) {
                                File file = ((com.renlerex.resource.ResourceFile) chosen).getFile();
                                if (file != null) {
                                    chooserDir = file.getParentFile();
                                    type.lastFolder = chooserDir;
                                }
                            }
                        }
                    }

                    // select added rows
                    panel.table.getSelectionModel().setValueIsAdjusting(true);
                    for (StatefulResource sf : resources) {
                        int index = tm.getFiles().indexOf(sf);
                        if (index >= 0 && index < tm.getRowCount()) {
                            panel.table.getSelectionModel().addSelectionInterval(index, index);
                        }
                    }
                    panel.table.getSelectionModel().setValueIsAdjusting(false);
                }
            }
        }
    }

    /**
     * One table row: the StatefulResource plus display strings computed once at construction and
     * never refreshed, so a changed name shows only after the rows are rebuilt.
     */
    private static final class ResourceFile implements Comparable<ResourceFile> {

        private final StatefulResource statefulResource;
        private String name = null;
        private String description = null;
        private final DialogType dialogType;
        private String tooltip = null;

        private ResourceFile(StatefulResource statefulResource, ResourceType resourceType,
                DialogType dialogType) {
            this.statefulResource = statefulResource;
            this.dialogType = dialogType;
            Resource resource = statefulResource.getResource();
            if (resource != null) {
                // Outside the roles panel the underlying classification, takeoff or ruleset is
                // opened to read its display name and description; any Throwable is printed to
                // standard error and the resource name is used instead.
                if (dialogType != DialogType.ROLES_PANEL) {
                    try {
                        switch (resourceType) {
                            case CLASSIFICATIONS:
                                Classification classification = Classification
                                        .openClassification(resource);
                                if (classification != null) {
                                    name = classification.getDisplayName();
                                    description = classification.getDescription();
                                }
                                break;
                            case ITOS:
                                ItoSettings ito = (ItoSettings) Model.openModel(resource, false);
                                if (ito != null) {
                                    name = ito.getDisplayName();
                                    description = ito.getDescription();
                                }
                                break;
                            case RULESETS:
                                ConstraintModel cm = (ConstraintModel) Model.openModel(resource,
                                        false);
                                if (cm != null) {
                                    name = cm.getDisplayName();
                                    description = cm.getDescription();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        System.err.println(
                                "Error in reading: " + resource.getName() + ", " + e.getMessage());
                    }
                }
                // Falls back to the resource name when no model name was read, which is always the
                // case in the roles panel.
                if (name == null) {
                    name = resource.getName();
                }
                // Tooltip is the pretty location followed by the resource name; it stays null when
                // the resource is null.
                tooltip = ResourceUtils.getPrettyLocation(resource) + resource.getName();
            }
            // Name and description never stay null, so sorting by name and
            // getSelectedFileDescription do not need null checks.
            if (name == null) {
                name = "";
            }
            if (description == null) {
                description = "";
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ResourceFile) {
                ResourceFile other = (ResourceFile) obj;
                return statefulResource != null ? statefulResource.equals(other.statefulResource)
                        : false;
            }
            return false;
        }

        @Override
        public int compareTo(ResourceFile other) {
            // for DialogType.ROLES_PANEL, comparison is done by StatefulResource class
            if (dialogType != DialogType.ROLES_PANEL) {
                return name.compareTo(other.name);
            } else {
                return statefulResource != null ? statefulResource.compareTo(other.statefulResource)
                        : 0;
            }
        }
    }

    /**
     * Draws every row with the same icon, showing the cached display name and tooltip instead of
     * the Resource returned by getValueAt.
     */
    private static final class ResourceRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;
        private final Icon icon;

        private ResourceRenderer(Icon icon) {
            this.icon = icon;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            String tooltip = null;
            FileTableModel tm = (FileTableModel) table.getModel();
            // Outside the model's row range the incoming value and a null tooltip are used
            // unchanged.
            if (row >= 0 && row < tm.getRowCount()) {
                ResourceFile resourceFile = tm.files.get(row);
                value = resourceFile.name;
                tooltip = resourceFile.tooltip;
            }
            Component component = super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            setIcon(icon);
            setToolTipText(tooltip);

            return component;
        }
    }

    /**
     * Keeps rows in a Vector whose order is the table order; every mutation re-sorts and fires a
     * full data change.
     */
    private static class FileTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;
        private final Vector<ResourceFile> files = new Vector<ResourceFile>();
        private final ResourceType resourceType;
        private final DialogType dialogType;

        private FileTableModel(Collection<StatefulResource> statefulFiles, ResourceType resourceType,
                DialogType dialogType) {
            this.resourceType = resourceType;
            this.dialogType = dialogType;

            setRows(statefulFiles);
            if (dialogType != DialogType.ROLES_PANEL) {
                sortRows();
            }
        }

        private Vector<StatefulResource> getFiles() {
            // Returns a new Vector on each call, so callers such as getResourcesForRole can modify
            // it without touching the table.
            Vector<StatefulResource> statefulFiles = new Vector<StatefulResource>(files.size());
            for (ResourceFile rs : files) {
                statefulFiles.add(rs.statefulResource);
            }

            return statefulFiles;
        }

        @Override
        public int getRowCount() {
            return files.size();
        }

        private ResourceType getResourceType() {
            return resourceType;
        }

        @Override
        public int getColumnCount() {
            // The roles panel has a second column for the fixed flag; the selection dialogs show
            // names only.
            return dialogType == DialogType.ROLES_PANEL ? 2 : 1;
        }

        // avoid duplication
        private void insertRow(StatefulResource statefulFile) {
            // Duplicates are detected through ResourceFile.equals; sortRows already fires a full
            // data change, which covers the new row wherever sorting placed it.
            ResourceFile rf = new ResourceFile(statefulFile, resourceType, dialogType);
            if (!files.contains(rf)) {
                files.add(rf);
                sortRows();
                int lastRow = files.size() - 1;
                fireTableRowsInserted(lastRow, lastRow);
            }
        }

        private void removeRow(int rowIndex) {
            // An in-range index removes that row; any other index, such as -1 from RemoveAction,
            // removes the last row, so on a 3-row table removeRow(-1) deletes index 2, and an
            // empty table is left alone.
            if (rowIndex >= 0 && rowIndex < files.size()) {
                files.remove(rowIndex);
                sortRows();
            } else if (files.size() > 0) {
                int last = files.size() - 1;
                files.remove(last);
                sortRows();
                fireTableRowsDeleted(last, last);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 1) {
                return Boolean.class;
            }
            return Object.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows past the end yield null; column 0 gives the Resource and any other column gives
            // the fixed flag.
            ResourceFile rs = rowIndex < files.size() ? files.get(rowIndex) : null;
            if (rs != null) {
                if (columnIndex == 0) {
                    return rs.statefulResource.getResource();
                } else {
                    return (rs.statefulResource.isFixed()) ? Boolean.TRUE : Boolean.FALSE;
                }
            }
            return null;
        }

        private StatefulResource getStatefulFile(int row) {
            // Out-of-range rows yield null, which getSelectedFiles skips.
            return row >= 0 && row < files.size() ? files.get(row).statefulResource : null;
        }

        @Override
        public void setValueAt(Object aValue, int row, int columnIndex) {
            ResourceFile file = row < files.size() ? files.get(row) : null;
            if (file != null) {
                file.statefulResource.setFixed(!file.statefulResource.isFixed());
                // Roles panel and role selection dialog changes mark the roles panel for save and
                // revert; the resource selection dialog does not.
                if (dialogType != DialogType.RESOURCE_SELECTION_DIALOG) {
                    plugin.getRolesPanel().setRevertAndSaveActions(true);
                }
            }
            fireTableDataChanged();
        }

        private void setRows(Collection<StatefulResource> newFiles) {
            // Rebuilds every row, so outside the roles panel each resource file is opened again to
            // read its name.
            files.clear();
            for (StatefulResource statefulResource : newFiles) {
                files.add(new ResourceFile(statefulResource, resourceType, dialogType));
            }
            sortRows();
        }

        // sort rows and notify listeners
        private void sortRows() {
            // A full data change makes JTable clear its selection, which is why callers reselect
            // rows or recompute enabled states after any sort.
            Collections.sort(files);
            fireTableDataChanged();
        }
    }

    public boolean hasSelectedRows() {
        // Used by RemoveAction and setRows to decide whether removal is available.
        return getTable().getSelectedRows().length > 0;
    }

    //select all files in the table which are fixed
    public void setFixedResourcesSelected() {
        // The snapshot from getFiles has the same order as the table, so its index is the row
        // index; if no file is fixed, row 0 is selected instead, and the adjusting flag delivers
        // one event to listeners.
        ListSelectionModel sm = getTable().getSelectionModel();
        sm.setValueIsAdjusting(true);
        Vector<StatefulResource> files = getTableModel().getFiles();
        for (StatefulResource statefulFile : files) {
            if (statefulFile.isFixed()) {
                int index = files.indexOf(statefulFile);
                if (index >= 0 && index < getTableModel().getRowCount()) {
                    sm.addSelectionInterval(index, index);
                }
            }
        }
        if (!hasSelectedRows()) {
            sm.addSelectionInterval(0, 0);
        }
        sm.setValueIsAdjusting(false);
    }

    // select provided files in the table
    public void setFilesSelected(Resource... resources) {
        // Each given resource is compared with every row's Resource using equals, so all matching
        // rows are selected; when none match, row 0 is selected.
        ListSelectionModel sm = getTable().getSelectionModel();
        sm.setValueIsAdjusting(true);
        for (Resource resource : resources) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                StatefulResource sFile = tableModel.getStatefulFile(i);
                if (sFile.getResource().equals(resource)) {
                    sm.addSelectionInterval(i, i);
                }
            }
        }
        if (!hasSelectedRows()) {
            sm.addSelectionInterval(0, 0);
        }
        sm.setValueIsAdjusting(false);
    }

    // returns all selected files
    public Vector<StatefulResource> getSelectedFiles(boolean absolute) {
        // Selected rows that map to no file are skipped, so the result can be shorter than the
        // selection.
        Vector<StatefulResource> files = new Vector<StatefulResource>();
        for (int row : getTable().getSelectedRows()) {
            StatefulResource sf = getTableModel().getStatefulFile(row);
            if (sf != null) {
                files.add(absolute ? sf : getRelativeFile(sf));
            }
        }
        return files;
    }

    /**
     * Returns the files for a given role so that they are in the given root path.
     */
    public Vector<StatefulResource> getResourcesForRole(Role role) {
        // Works on a copy, so the removeAll below does not change the table.
        Vector<StatefulResource> tableFiles = getTableModel().getFiles();
        Vector<StatefulResource> filesNotUnderRootPath = getFilesNotUnderRootPath();
        // remove all files, which are not under the root path
        tableFiles.removeAll(filesNotUnderRootPath);

        // collect relative files
        Vector<StatefulResource> relativeFiles = new Vector<StatefulResource>();
        for (StatefulResource sFile : tableFiles) {
            relativeFiles.add(getRelativeFile(sFile));
        }

        // get current resources, which pertain to this role
        Vector<StatefulResource> currentResourceFiles = new Vector<StatefulResource>(
                getTableModel().getResourceType().getCurrentResourceFiles(role, false));
        for (StatefulResource s : relativeFiles) {
            if (!currentResourceFiles.contains(s)) {
                currentResourceFiles.add(s);
            }
        }
        return currentResourceFiles;
    }

    // enable or disable remove action
    private class FilterTableSelectionListener implements ListSelectionListener {

        /**
         * Enables removal exactly when at least one row is selected.
         */
        public void valueChanged(ListSelectionEvent e) {
            boolean selectedRows = getTable().getSelectedRowCount() > 0;
            getRemoveAction().setEnabled(selectedRows);
        }
    }

    /**
     * Lets owners react to selection changes on the table, for example to show the selected file's
     * description.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        getTable().getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Not installed by the constructor; the roles panel owner must call it to make clicks on the
     * fixed column toggle that flag.
     */
    void addRolesPanelMouseListener() {
        getTable().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // rowAtPoint returns -1 for clicks below the last row, which are ignored.
                int row = getTable().rowAtPoint(event.getPoint());
                int column = getTable().columnAtPoint(event.getPoint());
                if (row != -1 && column == 1) {
                    Boolean v = (Boolean) getTable().getValueAt(row, column);
                    if (v != null) {
                        // The model toggles the flag whatever value is passed, and the clicked
                        // row's Resource is read before sorting so it can be found again.
                        getTable().setValueAt((v) ? Boolean.FALSE : Boolean.TRUE, row, column);
                        Object value = getTable().getValueAt(row, 0);
                        // The new fixed state may move the row, and sorting clears the selection,
                        // so the row holding the same Resource is looked up and reselected.
                        getTableModel().sortRows();
                        for (int i = 0; i < getTableModel().getRowCount(); i++) {
                            if (getTableModel().getValueAt(i, 0).equals(value)) {
                                getTable().changeSelection(i, 0, false, false);
                            }
                        }
                    }
                }
            }
        });
    }

    void setRows(Role role, boolean absolute, boolean existingOnly) {
        // Switches the panel to another role; AddAction then checks against and opens in this
        // role's root path.
        this.role = role;
        List<StatefulResource> files = getTableModel().getResourceType().getCurrentResourceFiles(role,
                absolute);
        // With existingOnly the role filters its list down to existing files before the rows are
        // rebuilt.
        getTableModel().setRows(existingOnly ? role.getExistingFiles(files) : files);
        // Rebuilding clears the table selection, so this normally leaves the remove action
        // disabled.
        getRemoveAction().setEnabled(hasSelectedRows());
    }

    public String getSelectedFileDescription() {
        // Descriptions are read only outside the roles panel, so there and for an empty selection
        // an empty string is returned.
        int row = getTable().getSelectedRow();
        if (row >= 0 && row < getTableModel().getRowCount()) {
            return getTableModel().files.get(row).description;
        }
        return "";
    }
}
