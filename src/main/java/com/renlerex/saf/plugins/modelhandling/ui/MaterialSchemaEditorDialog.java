/*
 * Provides a modal dialog for editing a material schema: a table of class, type and material rows
 * that sets the colours used to draw the entities of one or more models. setModels loads a new
 * schema built from the first model's schema into MaterialSchemaTableModel, which keeps every row
 * in that MaterialSchema rather than in its own data. Toolbar actions add and remove rows and
 * create, open and save schema files. Preview hands the visualizer a task that recolours the
 * visible entities. OK previews the same way, gives each model its own schema built from the
 * table's, and hides the dialog. Hiding after a Preview press queues a task that resets all entity
 * colours and then clears the models, so setModels has to be called before each showing.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.vecmath.Color3f;

public class MaterialSchemaEditorDialog
    extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Column indices are shared by the table model, the renderers, the editors and the mouse
     * handler. They must match the order of COLUMN_NAMES and the column numbering that
     * MaterialSchema.getValueAt and setValueAt use.
     */
    private static final int CLASS_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int MATERIAL_COLUMN = 2;

    /**
     * Resolved once when the class loads, so the ProductModelHandlingPlugin instance and its
     * resource bundle must already exist the first time this dialog class is used.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        ProductModelHandlingPlugin.getInstance().getResources().getString("MaterialSchemaEditorDialog.CLASS_COLUMN"),
        ProductModelHandlingPlugin.getInstance().getResources().getString("MaterialSchemaEditorDialog.TYPE_COLUMN"),
        ProductModelHandlingPlugin.getInstance().getResources().getString("MaterialSchemaEditorDialog.MATERIAL_COLUMN")};

    private static final String DIALOG_TITLE = ProductModelHandlingPlugin.getInstance().getResources().getString("MaterialSchemaEditorDialog.TITLE");

    private JPanel contentPanel = null;
    private JPanel buttonPanel = null;
    private SafTable materialTable = null;
    private JScrollPane tableScrollPane = null;
    private JButton previewButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private final NewSchemaAction newSchemaAction = new NewSchemaAction();
    private final OpenSchemaAction openSchemaAction = new OpenSchemaAction();
    private final SaveSchemaAction saveSchemaAction = new SaveSchemaAction();
    private final SaveAsSchemaAction saveAsSchemaAction = new SaveAsSchemaAction();
    private final ApplySchemaAction applySchemaAction = new ApplySchemaAction();
    private final PreviewSchemaAction previewSchemaAction = new PreviewSchemaAction();
    private final InsertRowAction insertRowAction = new InsertRowAction();
    private final RemoveRowAction removeRowAction = new RemoveRowAction();
    private JToolBar toolBar = null;
    private MaterialSchemaTableModel tableModel;
    /**
     * Starts as an empty array so the actions work before setModels is called. setVisible(false)
     * replaces it with null.
     */
    private SModel[] models = new SModel[0];  // The models being edited.
    /**
     * Set only by the Preview button and cleared on every showing. If it is true when the dialog
     * is hidden, the entity colours are reset.
     */
    private boolean previewDone = false;

    // File choosing related data:
    private FileChooserExtension fileChooser = null;
    /**
     * Shared by the file chooser and both save actions. The save actions use it to decide whether
     * to append the material extension.
     */
    private FileTypeFilter filter = new FileTypeFilter();


    public MaterialSchemaEditorDialog()
    {
        super(Application.getApplication().getFrame());
        initialize();

        // The filter can be filled in after initialize because it is first read when
        // getFileChooser builds the chooser.
        filter.addExtension("material");
        filter.setDescription(ProductModelHandlingPlugin.getInstance().getString("ColorMap.Name"));
    }


    private void initialize()
    {
        // Modal, so a caller of setVisible(true) is blocked until Cancel, OK or a window close
        // hides the dialog again.
        this.setModal(true);
        this.setTitle(DIALOG_TITLE);
        this.setContentPane(getContentPanel());
        // pack sizes the dialog from the preferred column widths set in getMaterialTable and from
        // the preferred sizes of the toolbar and buttons.
        this.pack();
    }


    /**
     * Sets the one or more models to be edited.
     * @param models which models are to be edited?
     */
    public void setModels(SModel[] models)
    {
        // models must not be null, because its length is read straight away.
        this.models = models;
        // With an empty array the table keeps whatever schema it showed before, and the Preview
        // button is disabled.
        if (models.length > 0) {
            // Only the first model's schema is loaded. When several models are passed, OK later
            // overwrites all of their schemas with the edited one.
            MaterialSchema materialSchema = models[0].getMaterialSchema();
            // The table gets a new MaterialSchema constructed from the model's schema, not the
            // model's own object. The model's schema is replaced only when OK is pressed.
            getTableModel().setMaterialSchema(new MaterialSchema(materialSchema));
        }
        getPreviewButton().setEnabled(models.length > 0);
    }


    /**
     * Sets the dialog visible or invisible. If this dialog is set to invisible and changes to
     * materials have been previewed, the materials are set to their original values.
     */
    public void setVisible(boolean visible)
    {
        if (visible){
            // Every showing starts with no pending preview, and the remove action is enabled or
            // disabled to match the current table selection.
            previewDone = false;
            setRowActionEnablings();
        } else {
            // Only a preview started from the Preview button sets previewDone. The preview that OK
            // runs through doPreview does not set it.
            if (previewDone) {
                // Restore the original materials.
                VisualizationPlugin.getInstance().getVisualizer().visualize(resetMaterialsVisulizationTask);
            }
            // Cleared right after the reset task is queued. setModels must run before the next
            // showing, because ApplySchemaAction and the preview task both read models.length.
            models = null;
        }
        super.setVisible(visible);
    }


    private JPanel getContentPanel()
    {
      // Built once. The table sits in grid row 1 with weighty 1.0 so it takes all extra height,
      // between the toolbar in row 0 and the buttons in row 2.
      if (contentPanel == null) {
          GridBagConstraints toolbarConstraints = new GridBagConstraints();
          toolbarConstraints.fill = GridBagConstraints.BOTH;
          toolbarConstraints.gridx = 0;
          toolbarConstraints.gridy = 0;
          toolbarConstraints.weightx = 1.0;
          toolbarConstraints.insets = new Insets(0, 10, 0, 10);

          GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
          buttonPanelConstraints.gridy = 2;
          buttonPanelConstraints.gridx = 0;
          buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
          buttonPanelConstraints.weightx = 1.0;

          GridBagConstraints tableConstraints = new GridBagConstraints();
          tableConstraints.fill = GridBagConstraints.BOTH;
          tableConstraints.weightx = 1.0;
          tableConstraints.weighty = 1.0;
          tableConstraints.gridx = 0;
          tableConstraints.gridy = 1;
          tableConstraints.insets = new Insets(0, 10, 0, 10);
          tableConstraints.anchor = GridBagConstraints.NORTHWEST;

          contentPanel = new JPanel();
          contentPanel.setLayout(new GridBagLayout());
          contentPanel.add(getTableScrollPane(), tableConstraints);
          contentPanel.add(getButtonPanel(), buttonPanelConstraints);
          contentPanel.add(getToolBar(), toolbarConstraints);
      }

      return contentPanel;
    }


    private JPanel getButtonPanel()
    {
        if (buttonPanel == null) {
            GridBagConstraints previewConstraints = new GridBagConstraints();
            previewConstraints.insets = new Insets(10, 10, 10, 10);
            previewConstraints.gridx = 0;
            previewConstraints.gridy = 0;
            // The Preview cell has weightx 1.0 and is anchored EAST. It absorbs the spare width
            // and pushes Preview, OK and Cancel together at the right edge. OK and Cancel have no
            // left inset because the inset to their left already spaces them.
            previewConstraints.anchor = GridBagConstraints.EAST;
            previewConstraints.fill = GridBagConstraints.NONE;
            previewConstraints.weightx = 1.0;

            GridBagConstraints cancelConstraints = new GridBagConstraints();
            cancelConstraints.insets = new Insets(10, 0, 10, 10);
            cancelConstraints.gridx = 2;
            cancelConstraints.gridy = 0;
            cancelConstraints.anchor = GridBagConstraints.EAST;

            GridBagConstraints okConstraints = new GridBagConstraints();
            okConstraints.insets = new Insets(10, 0, 10, 10);
            okConstraints.gridx = 1;
            okConstraints.gridy = 0;
            okConstraints.anchor = GridBagConstraints.EAST;
            okConstraints.fill = GridBagConstraints.NONE;

            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getPreviewButton(), previewConstraints);
            buttonPanel.add(getOkButton(), okConstraints);
            buttonPanel.add(getCancelButton(), cancelConstraints);
        }

        return buttonPanel;
    }


    private SafTable getMaterialTable()
    {
        if (materialTable == null) {
            // The model reports three columns through COLUMN_NAMES, so the width calls below can
            // look up columns 0 to 2 by the index constants.
            materialTable = new SafTable(getTableModel());

            materialTable.getColumnModel().getColumn(CLASS_COLUMN).setPreferredWidth(150);
            materialTable.getColumnModel().getColumn(TYPE_COLUMN).setPreferredWidth(150);
            materialTable.getColumnModel().getColumn(MATERIAL_COLUMN).setPreferredWidth(120);

            // Reordering is disabled so that view and model column order stay equal. This keeps
            // columnAtPoint in the mouse handler comparable with MATERIAL_COLUMN.
            materialTable.getTableHeader().setReorderingAllowed(false);

            // Renderers and editors are chosen through the table model's getColumnClass: Class for
            // the class column, String for the type column and MaterialInfo for the material
            // column.
            materialTable.setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
            materialTable.setDefaultRenderer(MaterialInfo.class, new MaterialTableCellRenderer());

            materialTable.setDefaultEditor(Class.class,
                new ComboBoxPanelCellEditor(BuildingIndustryDomains.getAllDomains()));
            // The type editor reads the class in the same row from CLASS_COLUMN before editing, so
            // the types it offers depend on that row's class.
            materialTable.setDefaultEditor(String.class,
                new ConstructionTypeEditor(getTableModel(), CLASS_COLUMN));

            // Pressing Delete removes every selected row, the same as the toolbar's remove action.
            materialTable.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if(e.getKeyCode() == KeyEvent.VK_DELETE) {
                        removeSelectedRows();
                    }
                }
            });

            // Keeps the remove action enabled only while at least one row is selected.
            materialTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    setRowActionEnablings();
                }
            });

            materialTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // Because && binds tighter than ||, either a left double click or any single
                    // right click opens the material dialog.
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 ||
                        SwingUtilities.isRightMouseButton(e)
                    ){
                        int column = getMaterialTable().columnAtPoint(e.getPoint());
                        // rowAtPoint returns -1 for a click below the last row, and the check
                        // below rejects that case.
                        int row = getMaterialTable().rowAtPoint(e.getPoint());
                        // The material column is not editable in the table (see isCellEditable),
                        // so this dialog is the only way to change a material.
                        if (column == MATERIAL_COLUMN && row >= 0){
                            MaterialInfo material = (MaterialInfo)getTableModel().getValueAt(row, column);
                            MaterialSettingDialog dialog = Java3dPlugin.getInstance().getMaterialSettingDialog();
                            // The shared material setting dialog from Java3dPlugin starts from the
                            // row's current MaterialInfo.
                            dialog.setMaterialInfo(material);
                            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
                            dialog.setVisible(true);
                            // The edited material is written back only when the dialog reports
                            // OK_BUTTON.
                            if (dialog.getButton() == OkCancelDialog.OK_BUTTON){
                                material = dialog.getMaterialInfo();
                                getTableModel().setValueAt(material, row, column);
                            }
                        }
                    }
                }
            });
        }

        return materialTable;
    }


    private MaterialSchemaTableModel getTableModel()
    {
        // Created lazily because field initializers, such as the RemoveRowAction constructor,
        // reach the table and through it this model before the constructor body runs.
        if (tableModel == null)
            tableModel = new MaterialSchemaTableModel();
        return tableModel;
    }


    private JScrollPane getTableScrollPane()
    {
        if (tableScrollPane == null)
            tableScrollPane = Ui.createScrollPane(getMaterialTable());
        return tableScrollPane;
    }


    private JButton getPreviewButton()
    {
      if (previewButton == null)
          previewButton = new JButton(previewSchemaAction);

      return previewButton;
    }


    private JButton getOkButton()
    {
        if (okButton == null)
          okButton = new JButton(applySchemaAction);

        return okButton;
    }


    private JButton getCancelButton()
    {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(ProductModelHandlingPlugin.getInstance().getResources().getString("MaterialSchemaEditorDialog.CANCEL"));
            cancelButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent event) {
            		// Cancel only hides the dialog. The models keep their schemas, and
            		// setVisible(false) resets the colours if Preview was pressed.
            		setVisible(false);
            	}
            });
        }

        return cancelButton;
    }


    private JToolBar getToolBar()
    {
        if (toolBar == null) {
            // Row actions come first, then a separator, then the schema file actions.
            toolBar = new DefaultViewToolBar("");
            toolBar.add(insertRowAction);
            toolBar.add(removeRowAction);
            toolBar.addSeparator();
            toolBar.add(newSchemaAction);
            toolBar.add(openSchemaAction);
            toolBar.add(saveSchemaAction);
            toolBar.add(saveAsSchemaAction);
        }
        return toolBar;
    }


    /**
     * Returns the file chooser of the edit dialog. If it has not been previously called, a new file
     * chooser is created. In addition, the name of the dialog in the title bar is updated.
     * @param title The name of the dialog. Different dialogs for opening file, closing file and
     *              so on could have different names.
     */
    public FileChooserExtension getFileChooser(String title)
    {
        // The chooser is created once and reused, so its folder and filter are fixed at first use
        // while the title is replaced on every call.
        if (fileChooser == null){
            // The start folder comes from the material_directory path setting, with the schema
            // folder under the user data directory as the default. It is made current only if it
            // exists.
            File folder = new File(ApplicationPaths.getPath(
                    "material_directory",
                    new File(Application.getUserDataDirectory(), ProductModelHandlingPlugin.getMaterialSchemaFolderName()).getAbsolutePath()));
            fileChooser = new FileChooserExtension(folder, filter);
            fileChooser.setMultiSelectionEnabled(false);
             if (folder.exists())
                 fileChooser.setCurrentDirectory(folder);
        }
        fileChooser.setDialogTitle(title);

        return fileChooser;
    }


    // Updates the enabled and disabled statuses of the row actions (e.g. "RemoveRowAction").
    private void setRowActionEnablings()
    {
        int[] rows = getMaterialTable().getSelectedRows();
        // Only the remove action depends on the selection. InsertRowAction reads the selection
        // itself when it runs.
        removeRowAction.setEnabled(rows.length > 0);
    }


    /** Removes the selected rows from the table. */
    private void removeSelectedRows()
    {
        int[] rows = getMaterialTable().getSelectedRows();
        // Rows are removed from the last selected index down, so earlier indices stay valid. For
        // example, with rows 1 and 3 selected, row 3 goes first and then row 1. In ascending
        // order, removing row 1 first would make the second removal hit the row that was
        // originally 4.
        for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i];
            getTableModel().remove(row);
        }

        // The selection shrinks after the removals, so the remove action's state is refreshed.
        setRowActionEnablings();
    }


    /**
     * Cancels unfinished cell editing.
     */
    private void cancelEditors()
    {
        // Cancelling, rather than stopping, discards a half-typed class or type. The unfinished
        // value is then not written into a schema that is about to be replaced, saved or applied.
        getMaterialTable().getDefaultEditor(Class.class).cancelCellEditing();
        getMaterialTable().getDefaultEditor(String.class).cancelCellEditing();
    }


    private class OpenSchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private OpenSchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("OpenSchemaAction.SHORT_DESCRIPTION"));
            putValue(NAME, res.getString("OpenSchemaAction.NAME"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("OpenSchemaAction.SMALL_ICON"))));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();

            // The chooser title is set from this action's NAME value.
            JFileChooser chooser = getFileChooser((String)getValue(NAME));
            int result = chooser.showOpenDialog(AbstractSafAction.getWindowComponentFromEvent(event));
            if(result == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // If readMaterialSchema returns null, the current table stays unchanged and
                // nothing is reported to the user here.
                MaterialSchema schema = MaterialSchema.readMaterialSchema(file);
                if (schema != null) {
                    // Setting the loaded schema also retitles the dialog with the schema's file
                    // name.
                    getTableModel().setMaterialSchema(schema);
                }
            }
        }
    }


    private class SaveSchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private SaveSchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("SaveSchemaAction.SHORT_DESCRIPTION"));
            putValue(NAME, res.getString("SaveSchemaAction.NAME"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("SaveSchemaAction.SMALL_ICON"))));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();
            MaterialSchema materialSchema = getTableModel().getMaterialSchema();

            // The schema's stored file is reused only if it still exists and can be written.
            // Otherwise, as for a schema that was never saved, the user picks a file.
            File file = materialSchema.getFile();
            // If no appropriate file exists, choose a new file:
            if (file == null || !file.exists() || !file.canWrite()){
                JFileChooser chooser = getFileChooser((String)getValue(NAME));
                int result = chooser.showSaveDialog(AbstractSafAction.getWindowComponentFromEvent(event));
                if(result == JFileChooser.APPROVE_OPTION) {
                    file = chooser.getSelectedFile();
                } else {
                    // Cancelling the chooser leaves file null, so nothing is written.
                    file = null;
                }
            }
            if (file != null){
                // Names that the filter rejects get the material extension appended. For example,
                // walls becomes walls.material, so the filter-based chooser lists the file again.
                if (!filter.accept(file)){
                    file = new File(file.getParent(), file.getName() + "." +
                            "material");
                }
                MaterialSchema.writeMaterialSchema(file, materialSchema);
                // The file is recorded only after writing, so the next Save writes to it without
                // asking.
                materialSchema.setFile(file);
                // Setting the same schema again refreshes the title to show the file name.
                getTableModel().setMaterialSchema(materialSchema);
            }
       }
    }


    private class SaveAsSchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;


        private SaveAsSchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("SaveAsSchemaAction.SHORT_DESCRIPTION"));
            putValue(NAME, res.getString("SaveAsSchemaAction.NAME"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("SaveAsSchemaAction.SMALL_ICON"))));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();
            // Always asks for a file, ignoring any file the schema already has.
            JFileChooser chooser = getFileChooser((String)getValue(NAME));
            int result = chooser.showSaveDialog(AbstractSafAction.getWindowComponentFromEvent(event));
            if(result == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                if (!filter.accept(file)){
                    file = new File(file.getParent(), file.getName() + "." +
                            "material");
                }
                MaterialSchema materialSchema = getTableModel().getMaterialSchema();
                MaterialSchema.writeMaterialSchema(file, materialSchema);

                // Force the dialog's title bar to be updated.
                getTableModel().setMaterialSchema(materialSchema);
                // The title is built from the schema's file. It shows the new name only after
                // setFile, which is why the model is set again on the next step.
                materialSchema.setFile(file);
                getTableModel().setMaterialSchema(materialSchema);
            }
        }
    }


    private class NewSchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private NewSchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("NewSchemaAction.SHORT_DESCRIPTION"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("NewSchemaAction.SMALL_ICON"))));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();
            // A fresh empty schema replaces the table contents. The models are not touched until
            // OK.
            getTableModel().setMaterialSchema(new MaterialSchema());
        }
    }


    private class ApplySchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;


        private ApplySchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(NAME, res.getString("ApplySchemaAction.NAME"));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();
            // The edited schema is previewed first, so the models are drawn with it even when
            // Preview was never pressed.
            previewSchemaAction.doPreview();
            MaterialSchema materialSchema = getTableModel().getMaterialSchema();
            for (int i = 0; i < models.length; i++){
                // Each model receives a separate MaterialSchema instance constructed from the
                // table's schema.
                models[i].setMaterialSchema(new MaterialSchema(materialSchema));
            }
            setVisible(false);
        }
    }


    private class PreviewSchemaAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;


        private PreviewSchemaAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(NAME, res.getString("PreviewSchemaAction.NAME"));
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();
            doPreview();
            // Records that colours were changed, so that hiding the dialog restores them.
            previewDone = true;
        }


        private void doPreview()
        {
            MaterialSchema materialSchema = getTableModel().getMaterialSchema();
            // Preview should always be performed.
            materialSchemaVisulizationTask.materialSchema = materialSchema;
            VisualizationPlugin.getInstance().getVisualizer().visualize(materialSchemaVisulizationTask);
        }
    }


    private class InsertRowAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        private ClassSelectionDialog classSelectionDialog = null;

        private InsertRowAction() {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("InsertRowAction.SHORT_DESCRIPTION"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("InsertRowAction.SMALL_ICON"))));
        }


        public ClassSelectionDialog getClassSelectionDialog()
        {
          // Created on first use and then kept, so the class dialog is reused for every insertion.
          if (classSelectionDialog == null)
            classSelectionDialog = new ClassSelectionDialog(true);
          return classSelectionDialog;
        }


        public void actionPerformed(ActionEvent event)
        {
            cancelEditors();

            ClassSelectionDialog dialog = getClassSelectionDialog();
            Ui.centerInContainer(dialog, getContentPane());
            dialog.setVisible(true);

            // Rows are added only when the class dialog reports OK_BUTTON.
            if(dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                Class[] selectedClasses = dialog.getSelectedClasses();

                int[] rows = getMaterialTable().getSelectedRows();
                for(int i = 0; i < selectedClasses.length; i++) {
                    // With a table selection, each chosen class is inserted at the first selected
                    // row. Without one, it is appended. For example, picking two classes with no
                    // selection appends two rows at the end.
                    if (rows.length > 0)
                      getTableModel().addRow(rows[0], selectedClasses[i], "*", MaterialInfo.DEFAULT_MATERIAL);
                    else
                      getTableModel().addRow(selectedClasses[i], "*", MaterialInfo.DEFAULT_MATERIAL);
                }
            }
        }
    }


    private class RemoveRowAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;


        private RemoveRowAction() {
            // This constructor runs while the removeRowAction field is initialized, so
            // cancelEditors builds the table and its model already then. materialTable's null
            // initializer comes earlier in declaration order, so the table built here is kept.
            cancelEditors();
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString("RemoveRowAction.SHORT_DESCRIPTION"));
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorDialog.class.getResource(res.getString("RemoveRowAction.SMALL_ICON"))));
        }


        public void actionPerformed(ActionEvent event)
        {
            // Same removal as the Delete key in the table.
            removeSelectedRows();
        }
    }


    private final MaterialSchemaVisulizationTask materialSchemaVisulizationTask = new MaterialSchemaVisulizationTask();


    private class MaterialSchemaVisulizationTask
        extends VisualizationTask
    {
        /**
         * Must be assigned by doPreview before each run. It is cleared at the end of visualize.
         */
        private MaterialSchema materialSchema = null;

        public void visualize(VisualizationInterface visualization)
        {
            // One Color3f is filled by getColor for each entity before being passed to setColor.
            Color3f color = new Color3f();
            for(int i = 0; i < models.length; i++) {
                // Use imported materials, if they exist:
                boolean useIfcColors = models[i].isUseIfcColors();
                for (Enumeration entities = models[i].getEntities(SEntity.class); entities.hasMoreElements(); ) {
                    SEntity sentity = (SEntity)entities.nextElement();

                    // If an entity is invisible, do not change its material:
                    if (!Java3dPlugin.getInstance().getSceneModel().isVisible(sentity))
                        continue;

                    GEntity geometry = sentity.getGeometry();
                    MaterialInfo material = null;
                    // If material is imported from the IFC file, the material is used (except for windows):
                    if (!useIfcColors || geometry == null || (sentity instanceof SWindow)) {
                        material = materialSchema.getMaterial(sentity);
                    } else {
                        material = geometry.getImportedMaterialInfo();
                        // If there is no material imported from IFC, use the material schema:
                        if (material == null)
                            material = materialSchema.getMaterial(sentity);
                    }
                    // The chosen MaterialInfo supplies the colour, and its transparency field is
                    // passed along with it.
                    material.getColor(color);
                    visualization.setColor(sentity, color, material.transparency);
                }
            }
            //Release the material for GC:
            materialSchema = null;
        }
    }


    /**
     * A single instance is reused for every reset queued by setVisible(false).
     */
    private final ResetMaterialsVisulizationTask resetMaterialsVisulizationTask = new ResetMaterialsVisulizationTask();


    private class ResetMaterialsVisulizationTask
        extends VisualizationTask
    {
        public void visualize(VisualizationInterface visualization)
        {
          // Reset original materials, if necessary:
          if (models != null) {
              ArrayList components = new ArrayList();
              for (int i = 0; i < models.length; i++) {
                  for (Enumeration entities = models[i].getEntities(SEntity.class); entities.hasMoreElements(); ){
                      // Visibility is not checked, but all components are set to their original colors:
                      components.add(entities.nextElement());
                  }
              }
              // Every entity of every model is collected and reset in one call, including entities
              // that the preview skipped because they were hidden.
              visualization.resetColors(components);
          }
        }
    }


    /**
     * Cell editor for the type column. Its combo box choices depend on the class in the row being
     * edited.
     */
    private static class ConstructionTypeEditor
      extends ComboBoxPanelCellEditor
    {
        private static final long serialVersionUID = 1L;
        private final ConstructionTypeListModel typeListModel;
        private final TableModel tableModel;
        private final int typeColumn;

        private ConstructionTypeEditor(TableModel tableModel, int typeColumn)
        {
            // The one list model instance serves as both models given to the combo box editor. It
            // is also kept here so its class can be changed for each row.
            this(new ConstructionTypeListModel(), tableModel, typeColumn);
        }

        private ConstructionTypeEditor(ConstructionTypeListModel listModel,
                                       TableModel tableModel,
                                       int typeColumn)
        {
            super(listModel, listModel, true);
            this.typeListModel = listModel;
            this.tableModel = tableModel;
            this.typeColumn = typeColumn;
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column)
        {
            // The class is updated every time editing starts, so moving to another row changes the
            // offered types. The value at typeColumn, which is CLASS_COLUMN here, is cast to
            // Class.
            typeListModel.clazz = (Class)tableModel.getValueAt(row, typeColumn);
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }


    private static class ConstructionTypeListModel
      extends AbstractComboBoxPanelModel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the class of the row being edited. The base combo box model is given it through
         * getInfoClass.
         */
        private Class clazz = null;

        protected Class getInfoClass()
        {
            return clazz;
        }

        protected Object getInfoValue(Object object)
        {
            String type = null;
            // Returns null when no class is set yet or when the object is not an SEntity.
            // Otherwise it returns the system-or-type string that MaterialSchema gives for the
            // entity.
            if ((clazz != null) && (object instanceof SEntity))
                type = MaterialSchema.getSystemOrType((SEntity)object);
            return type;
        }
    }


    /**
     * Table model that keeps no rows of its own. Every count, value and change goes to the current
     * MaterialSchema, and each change fires the matching table event.
     */
    private class MaterialSchemaTableModel
      extends DefaultTableModel
    {
      private static final long serialVersionUID = 1L;
      private MaterialSchema materialSchema = null;

      /**
       * Sets the material schema shown by this table model and updates the dialog title.
       */
      public void setMaterialSchema(MaterialSchema schema)
      {
        this.materialSchema = schema;
        String title = DIALOG_TITLE;
        // schema must not be null. For example, a schema whose file is walls.material gives the
        // title "<DIALOG_TITLE> (walls.material)", and a schema without a file gives DIALOG_TITLE
        // alone.
        if (schema.getFile() != null)
            title += " (" + schema.getFile().getName() + ")";
        MaterialSchemaEditorDialog.this.setTitle(title);
        // A full data change is fired because the new schema may have a completely different
        // number of rows.
        fireTableDataChanged();
      }


      public void addRow(int row, Class clazz, String type, MaterialInfo material)
      {
          // The schema decides the final index of the new row, and the insert event uses that
          // returned index.
          row = getMaterialSchema().addMaterial(row, clazz, type, material);
          fireTableRowsInserted(row, row);
      }


      public void addRow(Class clazz, String type, MaterialInfo material)
      {
          int row = getMaterialSchema().addMaterial(clazz, type, material);
          fireTableRowsInserted(row, row);
      }


      public void remove(int row)
      {
          // The schema row is removed before the event, so listeners already see the shorter row
          // count.
          getMaterialSchema().remove(row);
          fireTableRowsDeleted(row, row);
      }


      /**
       * Returns the material schema, creating an empty one if none is set.
       */
      public MaterialSchema getMaterialSchema()
      {
          // Created lazily, so the table can be built and shown before any schema has been set.
          if (materialSchema == null)
              materialSchema = new MaterialSchema();
          return materialSchema;
      }


      public int getColumnCount()
      {
          return MaterialSchemaEditorDialog.COLUMN_NAMES.length;
      }


      public String getColumnName(int column)
      {
          return MaterialSchemaEditorDialog.COLUMN_NAMES[column];
      }


      public Object getValueAt(int row, int column)
      {
          return getMaterialSchema().getValueAt(row, column);
      }


      public void setValueAt(Object value, int row, int column)
      {
          // Writes from both the editors and the material dialog go into the schema and then
          // repaint that one cell.
          getMaterialSchema().setValueAt(value, row, column);
          fireTableCellUpdated(row, column);
      }


      public boolean isCellEditable(int row, int column)
      {
          // The material column returns false here so that clicks are handled by the mouse
          // listener's dialog instead of a table editor.
          return column != MATERIAL_COLUMN;
      }


      public int getRowCount()
      {
          return getMaterialSchema().getRowCount();
      }

      
      public void moveRow(int start, int end, int to) {
    	  getMaterialSchema().moveRow(start, end, to);
    	  fireTableCellUpdated(Math.min(start, to), Math.max(end, to));
      }

      public Class getColumnClass(int columnIndex)
      {
          // These classes select the default renderers and editors registered in getMaterialTable.
          // Any other index falls back to Object.
          switch (columnIndex) {
              case CLASS_COLUMN:
                  return Class.class;
              case TYPE_COLUMN:
                  return String.class;
              case MATERIAL_COLUMN:
                  return MaterialInfo.class;
              default:
                  return Object.class;
          }
      }
    }
}
