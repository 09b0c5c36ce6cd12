/*
 * Edits one classification in a non-modal dialog. Every tab works on copyClassification, obtained
 * from createCopy of the classification passed in, and the edits reach originalClassification only
 * when okPressed or a save action calls getClassification. Tabs, tables and check boxes are built
 * lazily by getter methods: General holds the name, filters, flags and a default names table;
 * Rules holds the rule table; Unclassified and Classified group model entities into
 * ClassifiedTableModel rows. Manual names typed in the last two are recorded by row index in
 * modifiedRows, and updateManualClassifications must fold them into newManualClassifications
 * before any rebuild of those rows. Selections in any tab become maps from material to entities,
 * which drive visualization and zooming.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.FilterTablePanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafCheckBox;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.core.ui.SafRadioButton;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.core.ui.ShowInfoAction;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.Classification.ClassificationMethod;
import com.renlerex.saf.plugins.classificationplugin.Classification.ClassificationTableModel;
import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference.Source;
import com.renlerex.saf.plugins.classificationplugin.ClassificationVisualizationTask;
import com.renlerex.saf.plugins.classificationplugin.Classifies;
import com.renlerex.saf.plugins.classificationplugin.ComponentClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.DateConstraints;
import com.renlerex.saf.plugins.classificationplugin.NumericConstraints;
import com.renlerex.saf.plugins.classificationplugin.SpaceClassification;
import com.renlerex.saf.plugins.classificationplugin.listmodels.InfoClassGetter;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.MaterialTableCellRenderer;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Dialog to change classification settings.
 */
public class ClassificationSettingsDialog extends OkCancelDialog
{
    /**
     * This enumeration holds the tabs shown in the settings dialog.
     */
    public enum Tabs
    {
        /**
         * Each constant resolves its title from the plugin resources when the enum class
         * initializes, so the plugin instance must exist before any Tabs constant is first used.
         * The boolean decides whether the save buttons stay visible while that tab is selected;
         * only General and Rules keep them visible.
         */
        General("ClassificationSettingsDialog.TAB_GENERAL.TITLE", true),
        Rules("ClassificationSettingsDialog.TAB_AUTOMATIC.TITLE", true),
        Unclassified("ClassificationSettingsDialog.TAB_UNCLASSIFIED.TITLE", false),
        Classified("ClassificationSettingsDialog.TAB_CLASSIFIED.TITLE", false);

        /**
         * Preset groupings that a caller can pass as the tabs argument of the constructor: one for
         * editing settings, one for editing per-entity names.
         */
        public static final Tabs[] SettingTabs = new Tabs[] { General, Rules };
        public static final Tabs[] ModificationTabs = new Tabs[] { Unclassified, Classified };

        private final String name;
        /**
         * Read by the tabbed pane's change listener to show or hide the save buttons for the newly
         * selected tab.
         */
        private boolean showSaveButtons;

        private Tabs(String key, boolean enableSaveButtons)
        {
            this.showSaveButtons = enableSaveButtons;
            name = ClassificationPlugin.getInstance().getString(key);
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Maps a localized title back to its constant by comparing it with toString, in
         * declaration order, so if two titles resolved to the same text the first constant would
         * win. Returns null when no title matches.
         */
        private static Tabs getTabWithTitle(String title)
        {
            for (Tabs tab : Tabs.values())
            {
                if (tab.toString().equals(title))
                {
                    return tab;
                }
            }
            return null;
        }
    }

    private static final long serialVersionUID = 1;
    /**
     * Both actions are null unless the current user is the main user. Each use in this class sits
     * behind an isSuperUser check or inside SaveAsAction, which exists only in that case.
     */
    private final SaveAction saveAction;
    private final SaveAsAction saveAsAction;
    /**
     * Created only in getButtons, and only for the main user when the General tab is present; they
     * stay null otherwise, which the tab change listener checks before touching them.
     */
    private JButton saveButton;
    private JButton saveAsButton;

    /**
     * Enables or disables the saving actions and the OK button depending on the name.
     */
    void enableSaveAction()
    {
        // A blank or whitespace-only name disables OK and, for the main user, both save actions.
        // For example, a name of three spaces trims to length 0 and disables them. Any nonblank
        // name enables them, whether or not anything else changed.
        boolean enabled = getParametersPanel().getNameField().getText().trim().length() > 0;

        if (isSuperUser)
        {
            saveAction.setEnabled(enabled);
            saveAsAction.setEnabled(enabled);
        }

        getOkButton().setEnabled(enabled);
    }

    @Override
    protected Vector<JButton> getButtons()
    {
        Vector<JButton> buttons = super.getButtons();

        // Each insertion at index 0 pushes the previous one to the right, so saveAsButton ends up
        // leftmost, followed by saveButton and then the inherited buttons.
        if (isSuperUser && isTabContained(Tabs.General, tabs))
        {
            saveButton = new JButton(saveAsAction);
            saveAsButton = new JButton(saveAction);
            buttons.insertElementAt(saveButton, 0);
            buttons.insertElementAt(saveAsButton, 0);
        }
        return buttons;
    }

    private final RemoveColumnAction removeColumnAction = new RemoveColumnAction();
    private final NewColumnAction newColumnAction = new NewColumnAction();
    private final RefreshAction refreshAction = new RefreshAction();
    private final VisualizationToggleAction visualizationToggleAction = new VisualizationToggleAction();
    private final ShowSelectionBasketAction showSelectionBasketAction = new ShowSelectionBasketAction();

    /**
     * originalClassification is the object passed to the constructor and is written only by
     * getClassification; copyClassification is the working object that all tabs read and edit.
     */
    private Classification originalClassification = null;
    private Classification copyClassification = null;

    private ClassificationTable settingsTable = null;
    private ClassifiedTable unclassifiedTable = null;
    private ClassifiedTable classifiedTable = null;
    private JCheckBox showUnclassifieCheckBox = null;
    private JCheckBox lockCheckBox = null;
    private SafCheckBox multipleNamesCheckBox = null;
    private SafCheckBox datesAsNamesCheckBox = null;
    private ClassificationMethodRadioButton firstmatchButton = null;
    private ClassificationMethodRadioButton bestmatchButton = null;
    private ClassificationMethodRadioButton allMatchingButton = null;
    private DefaultNamesTable defaultNamesTable;
    private ClassificationParametersPanel parametersPanel = null;
    private ClassificationTableCellEditorInterface classificationTableCellEditor;
    private final ClassEditor classEditor = new ClassEditor(new JComboBox());
    private final ClassifiedTableModel classifiedTableModel;
    private final ClassifiedTableModel unClassifiedTableModel;
    private final HashSet<Entity> unclassifiedSet = new HashSet<Entity>();
    private final HashMap<Entity, String> ifcClassifications = new HashMap<Entity, String>();
    /**
     * newManualClassifications holds the current manual name of each entity and changes as rows
     * are edited. originalManualClassifications is a snapshot taken at the end of the
     * constructor's scan; okPressed compares the two to decide whether the manual settings must be
     * rewritten.
     */
    private final HashMap<Entity, String> newManualClassifications = new HashMap<Entity, String>();
    private final HashMap<Entity, String> originalManualClassifications = new HashMap<Entity, String>();
    private JTabbedPane tabbedPane;
    private final Tabs[] tabs;

    private boolean isNewClassification;

    /**
     * Evaluated once per dialog. The main user counts as unlocked whatever the lock box says (see
     * isUnLocked) and is the only user who gets the save actions.
     */
    private final boolean isSuperUser = DefaultPlugIn.isSMCMainUser();

    /**
     * Default constructor.
     * 
     * @param classification classification
     * @param selectedTab selected tab
     * @param tabs tabs
     * @param showSelection <code>true</code> only selected components are shown in
     *            the settings dialog
     */
    public ClassificationSettingsDialog(Classification classification, Tabs selectedTab,
        Tabs[] tabs, boolean showSelection)
    {
        // getDialogTitle is static because the title is needed by the superclass constructor,
        // before any field of this dialog exists.
        super(getDialogTitle(classification));

        // The classification counts as new when it was not imported and either has an empty name
        // or no classification of that name is registered with the plugin. A fresh unnamed one is
        // new; reopening a registered named one is not. okPressed uses this flag to register the
        // classification and to mark the model modified.
        this.isNewClassification = !classification.isImported()
            && (classification.getName().length() == 0 || ClassificationPlugin.getInstance()
                .getClassification(classification.getName()) == null);

        this.tabs = tabs;

        showSelectionBasketAction.setSelected(showSelection);
        setModal(false);

        this.originalClassification = classification;
        // All tabs edit this result, so cancelling the dialog leaves the passed classification
        // untouched.
        this.copyClassification = classification.createCopy();

        // Creates the lock box before anything else is built, because isUnLocked reads
        // lockCheckBox without a null check and the tables, panels and actions built below call
        // isUnLocked.
        getLockedCheckBox();
        // The cast holds whichever editor the copy supplies for its current multi-name and date
        // flags; setAndUpdateEditor replaces it whenever those flags change.
        this.classificationTableCellEditor =
            (ClassificationTableCellEditorInterface)copyClassification.getTableCellEditor();
        // Both row models listen to the rule table model, so a full-row update of the rules makes
        // them rebuild their column structure (see ClassifiedTableModel.tableChanged).
        this.classifiedTableModel = new ClassifiedTableModel(true);
        this.unClassifiedTableModel = new ClassifiedTableModel(false);
        copyClassification.getTableModel().addTableModelListener(classifiedTableModel);
        copyClassification.getTableModel().addTableModelListener(unClassifiedTableModel);
        // saveAction and saveAsAction are final fields, so both branches must assign them; the
        // non-main-user branch sets them to null.
        if (isSuperUser)
        {
            this.saveAction = new SaveAction();
            this.saveAsAction = new SaveAsAction();
        }
        else
        {
            this.saveAction = null;
            this.saveAsAction = null;
        }
        // The code below reads the tabbedPane field directly rather than through getTabbedPane, so
        // it relies on the pane having been built by the time initialize returns.
        initialize();

        // An unnamed classification puts the initial focus on the name field, because OK and
        // saving stay disabled until a name is entered.
        if ((originalClassification.getName() == null) || (originalClassification.getName().length() == 0))
        {
            setFocusComponent(getParametersPanel().getNameField());
        }

        setActionsEnabled();

        // Each resize re-evaluates the column resize mode of all three tables, switching between
        // horizontal scrolling and fitting the columns to the viewport.
        addComponentListener(new ComponentListener()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                // unused
            }

            @Override
            public void componentResized(ComponentEvent e)
            {
                setColumnAutoResizeMode(getSettingsTable());
                setColumnAutoResizeMode(getUnClassifiedTable());
                setColumnAutoResizeMode(getClassifiedTable());
            }

            @Override
            public void componentMoved(ComponentEvent e)
            {
                // unused
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                // unused
            }
        });
        // Tips are shown only to users who may edit; a locked dialog opens without them.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                if (isUnLocked())
                {
                    TipManager.showNextCallout(ClassificationSettingsDialog.this, true);
                }
            }
        });

        // Scans the entities of every classification class that pass the copy's filter and sorts
        // each one by the reference the passed classification holds for it: no reference goes to
        // unclassifiedSet, an IFC reference to ifcClassifications and a MANUAL reference to
        // newManualClassifications. Entities with any other source go into none of them. When no
        // model is loaded, all three stay empty.
        Class<?>[] classes = copyClassification.getClassificationClasses();
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            for (int i = 0; i < classes.length; i++)
            {
                Enumeration<?> entities = model.getEntities(classes[i], copyClassification.getFilter());
                while (entities.hasMoreElements())
                {
                    Entity entity = (Entity)entities.nextElement();
                    ClassificationReference ref = classification.getClassificationReference(entity);
                    if (ref == null)
                    {
                        unclassifiedSet.add(entity);
                    }
                    else if (ref.getSource() == Source.IFC)
                    {
                        ifcClassifications.put(entity, ref.getName());
                    }
                    else if (ref.getSource() == Source.MANUAL)
                    {
                        newManualClassifications.put(entity, ref.getName());
                    }
                }
            }
        }
        // The snapshot is taken after the scan, so later edits change only
        // newManualClassifications and okPressed can detect them by comparing the two maps.
        originalManualClassifications.putAll(newManualClassifications);
        // Fills the Unclassified and Classified tables using the manual names just collected.
        updateClassifiedTabs();

        // Tabs are matched by their localized title. If the requested tab was not built, for
        // example Classified when no model is loaded, the pane keeps its default selection.
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
        {
            if (tabbedPane.getTitleAt(i).equals(selectedTab.toString()))
            {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }
    }

    @Override
    protected void okPressed()
    {
        // Folds edits still pending in modifiedRows into newManualClassifications, so the
        // comparison with the original snapshot below sees them.
        updateManualClassifications();

        // The sort order is written straight to the original, because getClassification does not
        // transfer it.
        originalClassification.setSortOrder(copyClassification.getSortColumn(), copyClassification.getSortOrder());
        // These values are captured before getClassification overwrites them, so changes of the
        // show-unclassified flag, the name and the filters can be detected afterwards.
        boolean unclassifiedBefore = originalClassification.isShowUnclassified();
        String nameBefore = originalClassification.getName();
        Vector<ClassAndPropertyFilter> filtersBefore = originalClassification.getFilters();

        Classification classification = getClassification();
        // apply reports whether it modified anything itself; that result decides below whether the
        // model flag is set here and whether the panel data is reloaded.
        boolean modifiedInApply = classification.apply();
        String classificationName = classification.getName();

        // For example, renaming "A" to "B" makes modifiedSettings true even when apply reported no
        // change. Filters are compared with Vector.equals, element by element.
        boolean modifiedSettings = isNewClassification
            || (unclassifiedBefore != classification.isShowUnclassified())
            || !nameBefore.equals(classificationName)
            || !filtersBefore.equals(classification.getFilters());

        // Any difference in the manual maps rewrites all manual settings: removeManualSettings
        // clears them, and every entry of the current map is then set again with an empty third
        // argument and the MANUAL source.
        if (!originalManualClassifications.equals(newManualClassifications))
        {
            classification.removeManualSettings();
            for (Entity e : newManualClassifications.keySet())
            {
                String name = newManualClassifications.get(e);
                classification.setClassification(e, name, "", Source.MANUAL);
            }
            modifiedSettings = true;
        }

        // Sets the model flag only when apply reported no change but the settings did; when apply
        // did report a change, the flag is left untouched here.
        if (!modifiedInApply && modifiedSettings)
        {
            ProductModelHandlingPlugin.getInstance().setModelModified(true);
        }

        ClassificationPlugin plugin = ClassificationPlugin.getInstance();

        // If a different classification object is already registered under the new name, the user
        // is told, the previous name is restored when the field is editable, and the dialog stays
        // open. Everything done above, including apply and the rewrite of manual settings, has
        // already been written to the classification at this point.
        Classification currentWithSameName = plugin.getClassification(classificationName);
        if (currentWithSameName != null && currentWithSameName != classification)
        {
            JOptionPane
                .showMessageDialog(
                    this,
                    ClassificationPlugin.getInstance().getString(
                        "ClassificationSettingsDialog.ClassificationAlreadyExists",
                        classificationName));
            JTextField nameField = getParametersPanel().getNameField();
            if (nameField.isEditable())
            {
                nameField.setText(nameBefore);
                classification.setName(nameBefore);
            }
            return;
        }

        // A rename refreshes the plugin's list of current classifications, so the new name appears
        // there.
        if (!nameBefore.equals(classificationName))
        {
            plugin.updateCurrentClassifications();
        }

        // Makes the edited classification the selected one in the plugin panel and visualizes it,
        // whether or not anything changed.
        ClassificationPluginPanel panel = plugin.getClassificationPanel();
        panel.setSelectedClassification(classification);
        panel.visualizeSelected();

        // The panel data is reloaded only when apply changed something or the classification is
        // new.
        if (modifiedInApply || isNewClassification)
        {
            panel.updateData();
        }

        // New classifications are added to the model and to the current list only on this path,
        // after the duplicate-name check has passed.
        if (isNewClassification)
        {
            plugin.addClassificationToModel(classification);
            plugin.addToCurrentClassifications(classification);
        }

        // A state change event is fired for any kind of modification, so other listeners can
        // refresh.
        if (modifiedInApply || modifiedSettings)
        {
            plugin.firePlugInStateChangedEvent(new ClassificationPluginStateChangedEvent(plugin,
                plugin, 4,
                classification));
        }

        plugin.updateToolbar();

        super.okPressed();
    }

    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Any hide, whether through OK, cancel or another path to setVisible(false), unregisters
        // this dialog from the plugin under the original classification.
        if (!b)
        {
            ClassificationPlugin.getInstance().unregisterSettingsDialog(
                originalClassification);
        }
    }

    /**
     * Remove data of deleted entities
     */
    public void removeDeletedEntities()
    {
        // Pending edits are consumed while their row indexes still match the current rows.
        updateManualClassifications();
        ClassifiedTableModel[] tables = new ClassifiedTableModel[] { classifiedTableModel,
            unClassifiedTableModel };

        // One list is reused for every row and cleared per row, which avoids allocating a list for
        // each row.
        ArrayList<Entity> deleted = new ArrayList<Entity>();
        for (ClassifiedTableModel tm : tables)
        {
            // Rows are walked from the last to the first, so removing row r does not shift rows
            // not yet visited. With rows 0 to 3, removing row 2 leaves rows 0 and 1 at their
            // indexes for the next steps.
            for (int r = tm.getRowCount() - 1; r >= 0; r--)
            {
                ClassificationRow row = tm.rows.get(r);

                deleted.clear();
                for (Entity entity : row.entities)
                {
                    if (entity.isDeleted())
                    {
                        deleted.add(entity);
                    }
                }

                // Deleted entities are dropped from the row; a row left without entities is
                // removed and its deletion is announced to the table.
                row.entities.removeAll(deleted);
                if (row.entities.isEmpty())
                {
                    tm.rows.remove(r);
                    tm.fireTableRowsDeleted(r, r);
                }
            }
        }
    }

    /**
     * Updates the classified and unclassified tabs.
     */
    private void updateClassifiedTabs()
    {
        // Pending edits must be folded in first, because update rebuilds the rows and the row
        // indexes in modifiedRows would then point at different rows.
        HashMap<Entity, String> manual = updateManualClassifications();
        this.classifiedTableModel.update(manual);
        this.unClassifiedTableModel.update(manual);
        setColumnAutoResizeMode(getUnClassifiedTable());
        setColumnAutoResizeMode(getClassifiedTable());
    }

    /**
     * For each row index recorded in modifiedRows, a nonempty name is stored for every entity of
     * that row, while a null or empty name removes those entities from the manual map. Returns the
     * field itself, not a snapshot, so callers see later changes.
     */
    private HashMap<Entity, String> updateManualClassifications()
    {
        ClassifiedTableModel[] tables = new ClassifiedTableModel[] { classifiedTableModel,
            unClassifiedTableModel };

        for (ClassifiedTableModel tm : tables)
        {
            for (Integer r : tm.modifiedRows)
            {
                ClassificationRow row = tm.rows.get(r);

                String name = row.getClassificationName();
                if (name != null && !name.isEmpty())
                {
                    for (SEntity e : row.entities)
                    {
                        this.newManualClassifications.put(e, name);
                    }
                }
                else
                {
                    for (SEntity e : row.entities)
                    {
                        this.newManualClassifications.remove(e);
                    }
                }
            }
            // Clearing the set after folding means a second call in a row changes nothing.
            tm.modifiedRows.clear();
        }
        return this.newManualClassifications;
    }

    /**
     * Table for default names.
     */
    private final class DefaultNamesTable extends SafTable
    {
        private static final long serialVersionUID = 1;

        /**
         * Default constructor.
         */
        private DefaultNamesTable()
        {
            // The table shows and edits the default names model of the copy, so edits reach the
            // original only through setDefaultData in getClassification.
            super(copyClassification.getDefaultNamesTableModel());
            MaterialTableCellRenderer colorRenderer = new MaterialTableCellRenderer();
            colorRenderer.setNullText(ClassificationPlugin.getInstance().getString(
                "ClassificationSettingsDialog.ComponentsColor"));
            setDefaultRenderer(MaterialInfo.class, colorRenderer);
            addMouseListener(new DefaultNameMouseAdapter());

            // Import and export both default to the same configured classification settings
            // directory.
            ImportDefaultNamesFromExcelAction importFromExcelAction =
                new ImportDefaultNamesFromExcelAction(getRequirementSolutionMap());
            importFromExcelAction.setDefaultPath(ApplicationPaths
                .getPath("classification_settings_directory", null));
            setImportAction(importFromExcelAction);

            getExportToExcelAction().setDefaultPath(
                ApplicationPaths
                    .getPath("classification_settings_directory", null));

            // The row actions are replaced by subclasses that also refresh the name editor's list
            // of defaults, or prefill new rows with a name.
            setAddRowAction(new InsertRowAction());
            setRemoveRowAction(new RemoveAction());

            setEditor();
        }

        /**
         * When dates serve as names, text in column 0 is parsed with the date-only format, so the
         * model receives a Date; text that fails to parse is passed on unchanged instead of
         * raising an error. Null values, other columns and the non-date mode use the inherited
         * conversion.
         */
        @Override
        public Object convertValue(Object value, int row, int column)
        {
            if (value != null
                && column == 0
                && copyClassification.isDatesAsClassificationNames())
            {
                try
                {
                    DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
                    return df.parse(value.toString());
                }
                catch (ParseException e)
                {
                    return value;
                }
            }
            return super.convertValue(value, row, column);
        }

        /**
         * In date mode, String cells of this table get a date picker editor. Passing null removes
         * the class-specific editor again, so JTable falls back to its general editor.
         */
        public void setEditor()
        {
            if (copyClassification.isDatesAsClassificationNames())
            {
                setDefaultEditor(String.class, new ClassificationDatePickerCellEditor());
            }
            else
            {
                setDefaultEditor(String.class, null);
            }
        }

        /**
         * Only the name column is edited in place; the color column changes only through the
         * dialog opened by DefaultNameMouseAdapter.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return isUnLocked() && (column == 0);
        }

        /**
         * The export sheet is named after the text currently in the name field, plus an underscore
         * and a localized suffix.
         */
        @Override
        public String[] getSheetNames()
        {
            return new String[] { getParametersPanel().getNameField().getText() + "_"
                + ClassificationPlugin.getInstance().getString("ClassificationSettingsDialog.Names") };
        }

        /**
         * A new row is prefilled with a classification name that already occurs in the Classified
         * tab but is not yet listed here; the name is null when every used name is already listed.
         */
        @Override
        public Vector<Object> getDataRow()
        {
            return copyClassification.createDefaultNameRow(getDefaultName());
        }

        /**
         * Rebuilds both row tables through updateClassifiedTabs before reading them, so every call
         * also fires structure changes on those tables. Multi-name values are split with
         * toMultiNameArray, so each part counts as a separate name.
         */
        private HashSet<String> getAllUsedClassificationNames()
        {
            updateClassifiedTabs();
            HashSet<String> result = new HashSet<String>();
            for (ClassificationRow row : classifiedTableModel.rows)
            {
                String[] classificationNames =
                    ClassificationReference.toMultiNameArray(row.getClassificationName());
                result.addAll(Arrays.asList(classificationNames));
            }
            return result;
        }

        /**
         * For example, with used names {A, B} and defaults {A}, the result is B. With several
         * missing names, the choice follows HashSet iteration order, which is unspecified.
         */
        private String getDefaultName()
        {
            HashSet<String> allNames = getAllUsedClassificationNames();
            HashSet<String> defaultNames = getDefaultNames();
            for (String name : allNames)
            {
                if (!defaultNames.contains(name))
                {
                    return name;
                }
            }
            return null;
        }

        /**
         * @return the names of the default names table.
         */
        private final HashSet<String> getDefaultNames()
        {
            // Reads column 0 of every row, including null for rows whose name is still empty.
            HashSet<String> names = new HashSet<String>();
            for (int row = 0; row < getRowCount(); row++)
            {
                names.add((String)getValueAt(row, 0));
            }
            return names;
        }

        /**
         * The requirement, the solution map and the conversion hook below tie this table's import
         * to the default-name data source of the plugin and the copy.
         */
        @Override
        public DataSourceRequirementSolutionMap getRequirementSolutionMap()
        {
            return ClassificationPlugin.getInstance().getDefaultNamesDataSourceRequirementSolutionMap();
        }

        @Override
        public DataSourceRequirement getDataSourceRequirement()
        {
            return copyClassification.getDefaultNamesDataSourceRequirement();
        }

        @Override
        public void convertDataSourceSolution(DataSourceSolution solution)
        {
            copyClassification.convertDefaultDataSourceSolution(solution);
        }

        /**
         * Visualizes only once the selection has settled, not on every intermediate adjusting
         * event.
         */
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            super.valueChanged(e);
            if (!e.getValueIsAdjusting())
            {
                visualizeSelected();
            }
        }

        /**
         * Only events from the default names model enable saving, and only while the dialog is
         * visible, at least one rule row exists and the name is nonblank. Events fired while the
         * dialog is still being built therefore leave the buttons as setActionsEnabled set them.
         */
        @Override
        public void tableChanged(TableModelEvent e)
        {
            if (e.getSource() == copyClassification.getDefaultNamesTableModel())
            {
                if (ClassificationSettingsDialog.this.isVisible() && getSettingsTable().getRowCount() > 0
                    && getParametersPanel().getNameField().getText().trim().length() > 0)
                {
                    enableSaveAction();
                }
            }
            super.tableChanged(e);
        }

        /**
         * After any edit, the name cell editor reloads its default names, so its choices include
         * the edited value.
         */
        @Override
        public void setValueAt(Object value, int row, int column)
        {
            super.setValueAt(value, row, column);
            classificationTableCellEditor.refreshDefaults();
        }

        /**
         * For a locked dialog and a non-main user, the table's controls are always disabled,
         * whatever the caller passes.
         */
        @Override
        public void setEnableStates(boolean enabled)
        {
            super.setEnableStates(enabled && isUnLocked());
        }

        /**
         * Mouse adapter for default names.
         */
        private final class DefaultNameMouseAdapter extends MouseAdapter
        {
            /**
             * Left clicks in the name column enable saving. A double left click or any right click
             * in the color column opens the color dialog. Clicks elsewhere, or any click while the
             * dialog is locked, do nothing.
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (isUnLocked())
                {
                    int row = defaultNamesTable.rowAtPoint(e.getPoint());
                    if (row < 0 || row > defaultNamesTable.getRowCount())
                    {
                        return;
                    }
                    int column = defaultNamesTable.columnAtPoint(e.getPoint());
                    if (column == 0 && SwingUtilities.isLeftMouseButton(e))
                    {
                        enableSaveAction();
                        return;
                    }
                    if (column != 1)
                    {
                        return;
                    }
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
                        || SwingUtilities.isRightMouseButton(e))
                    {
                        TableModel model = defaultNamesTable.getModel();
                        MaterialInfo material = (MaterialInfo)model.getValueAt(row, column);
                        ClassificationColorDialog dialog = new ClassificationColorDialog();
                        Ui.centerInContainer(dialog, defaultNamesTable);
                        // A row without a material starts the color dialog from the default
                        // material.
                        if (material == null)
                        {
                            material = MaterialInfo.DEFAULT_MATERIAL;
                        }
                        dialog.setMaterialInfo(material);
                        dialog.setVisible(true);
                        // OK stores the chosen material and the default button clears it. A cleared
                        // material is rendered with the components-color text set on the renderer.
                        if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                        {
                            model.setValueAt(dialog.getMaterialInfo(), row, column);
                            enableSaveAction();
                        }
                        else if (dialog.getButton() == ClassificationColorDialog.DEFAULT_COLOR_BUTTON)
                        {
                            model.setValueAt(null, row, column);
                            enableSaveAction();
                        }
                    }
                }
            }
        }

        /**
         * Removes row from default names table.
         */
        private final class RemoveAction extends RemoveRowAction
        {
            private static final long serialVersionUID = 1;

            /**
             * Constructor.
             */
            private RemoveAction()
            {
                super();
            }

            /**
             * The inherited removal runs first, so the refreshed defaults no longer include the
             * removed name.
             */
            @Override
            public void performAction(ActionEvent event)
            {
                super.performAction(event);
                classificationTableCellEditor.refreshDefaults();
            }
        }

        /**
         * Imports classification default names from excel table.
         */
        private final class ImportDefaultNamesFromExcelAction extends ImportFromExcelAction
        {
            private static final long serialVersionUID = 1;

            /**
             * Constructor.
             * 
             * @param requirementSolutionMapMap the data source requirement solution
             *            map to use
             */
            private ImportDefaultNamesFromExcelAction(
                DataSourceRequirementSolutionMap requirementSolutionMapMap)
            {
                super(requirementSolutionMapMap);
            }

            /**
             * removeEditor discards an open edit without committing it, so the edited cell cannot
             * write its value over the imported rows.
             */
            @Override
            public void performAction(ActionEvent event)
            {
                if (defaultNamesTable.isEditing())
                {
                    defaultNamesTable.removeEditor();
                }
                super.performAction(event);
            }
        }

        /**
         * Action for adding row to classification default names table.
         */
        private final class InsertRowAction extends AddRowAction
        {
            private static final long serialVersionUID = 1;

            /**
             * Constructor.
             */
            private InsertRowAction()
            {
                super();
            }

            /**
             * Records where the new row is expected: the selected row, or the end of the model
             * when nothing is selected (with 4 rows and no selection, index 4). This relies on the
             * inherited action placing the row there. If that row has no name, meaning getDataRow
             * found no unused name, editing starts in its name cell.
             */
            @Override
            public void performAction(ActionEvent event)
            {
                TableModel model = getModel();
                int selectedRow = getSelectedRow();
                if (selectedRow == -1)
                {
                    selectedRow = model.getRowCount();
                }
                super.performAction(event);
                String name = (String)model.getValueAt(selectedRow, 0);
                if (name == null)
                {
                    setTextFieldFocus(selectedRow);
                }
            }

            /**
             * Selects the row and starts editing its name cell. The caret is shown and focus
             * requested only when the editor component is a text field, which is not the case for
             * the date picker used in date mode.
             */
            private void setTextFieldFocus(final int selectedRow)
            {
                defaultNamesTable.getSelectionModel().setSelectionInterval(selectedRow,
                    selectedRow);
                defaultNamesTable.editCellAt(selectedRow, 0);
                Object value = defaultNamesTable.getModel().getValueAt(selectedRow, 0);
                TableCellEditor editor = defaultNamesTable.getCellEditor(selectedRow, 0);
                Component component = editor.getTableCellEditorComponent(defaultNamesTable,
                    value, true, selectedRow, 0);
                if (component instanceof JTextField)
                {
                    JTextField textField = (JTextField)component;
                    textField.getCaret().setVisible(true);
                    textField.requestFocusInWindow();
                }
            }
        }

        /**
         * Locked dialogs refuse editing for non-main users, whatever the inherited setting says.
         */
        @Override
        public boolean isEditable()
        {
            return isUnLocked() && super.isEditable();
        }
    }

    /**
     * Getter for default names table.
     * 
     * @return default names table
     */
    private DefaultNamesTable getDefaultNamesTable()
    {
        // Built once and reused; the constructor of DefaultNamesTable reads copyClassification, so
        // it must be called after the copy exists.
        if (defaultNamesTable == null)
        {
            defaultNamesTable = new DefaultNamesTable();
        }
        return defaultNamesTable;
    }

    /**
     * Getter for parameters panel.
     * 
     * @return parameters panel
     */
    private ClassificationParametersPanel getParametersPanel()
    {
        // Built once. The overridden edited hook enables saving after every edit of the panel
        // fields.
        if (parametersPanel == null)
        {
            parametersPanel =
                new ClassificationParametersPanel()
                {
                    private static final long serialVersionUID = 1;

                    @Override
                    protected void edited()
                    {
                        super.edited();
                        enableSaveAction();
                    }
                };
            // Space classifications keep their filters fixed; getClassification and the tab
            // listener skip a disabled filter table, so its filters are never copied back.
            if (copyClassification instanceof SpaceClassification)
            {
                parametersPanel.getFilterTable().setEnabled(false);
            }
            // The four check boxes sit in column 1, starting at row 5, one row below the other.
            GridBagConstraints gbc =
                new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 1, 1);
            parametersPanel.add(getLockedCheckBox(), gbc);
            gbc.gridy++;
            parametersPanel.add(getMultipleNamesCheckBox(), gbc);
            gbc.gridy++;
            parametersPanel.add(getDatesAsNamesCheckBox(), gbc);
            gbc.gridy++;
            parametersPanel.add(getShowUnclassifiedCheckBox(), gbc);

            parametersPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Column 2 holds the info button at the top, then the default names panel, which spans
            // 8 rows and takes the remaining space.
            GridBagConstraints gbc2 =
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                    GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0);
            DefaultViewToolBar eastToolbar = new DefaultViewToolBar();
            eastToolbar.add(new ShowInfoAction(ClassificationPlugin.getInstance().getString(
                "ClassificationRulesGeneralInfo"), 1));
            parametersPanel.add(eastToolbar, gbc2);

            gbc2.gridy++;
            gbc2.weighty = 1;
            gbc2.gridheight = 8;
            gbc2.weightx = 0.5;
            gbc2.fill = GridBagConstraints.BOTH;
            gbc2.anchor = GridBagConstraints.NORTHWEST;
            JPanel defaultNamesPanel =
                getDefaultNamesTable().createPanelWithToolBar(true, true, true, -1);
            defaultNamesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            defaultNamesPanel.setPreferredSize(new Dimension(300, defaultNamesPanel.getHeight()));

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder(ClassificationPlugin.getInstance().getString("ClassificationParametersPanel.DefaultClassificationNames")));
            panel.add(defaultNamesPanel, BorderLayout.CENTER);

            parametersPanel.add(panel, gbc2);
            // The visualization toggle is offered only when a model is loaded, since without one
            // there is nothing to visualize.
            if (ProductModelHandlingPlugin.getInstance().isModel())
            {
                DefaultViewToolBar toolBar = getDefaultNamesTable().getToolBar();
                toolBar.addSeparator();
                toolBar.add(visualizationToggleAction);
            }
            parametersPanel.set(copyClassification);
            JTextField nameField = parametersPanel.getNameField();
            // The name can be edited only by the main user and only when the stored name equals
            // the localized one; otherwise the localized name is shown read-only. The
            // multiple-names and dates-as-names boxes follow the same rule, so a read-only name
            // also freezes both flags.
            boolean namefieldEditable = isSuperUser;
            boolean descriptionfieldEditable = isSuperUser;
            if (!copyClassification.getName().equals(copyClassification.getLocalizedName()))
            {
                nameField.setText(copyClassification.getLocalizedName());
                namefieldEditable = false;
            }
            else
            {
                nameField.setText(copyClassification.getName());
            }
            nameField.setCaretPosition(0);
            // The remaining fields are editable only for an unlocked dialog and a classification
            // that was not imported.
            boolean editable = isUnLocked() && !copyClassification.isImported();
            parametersPanel.setEditable(namefieldEditable, descriptionfieldEditable, editable);
            getMultipleNamesCheckBox().setEnabled(namefieldEditable);
            getDatesAsNamesCheckBox().setEnabled(namefieldEditable);
            // The AllMatching method is shown only for multi-name classifications;
            // changeClassificationMethodIfNeeded keeps this in step when the flag is toggled.
            getAllMatchingButton().setVisible(copyClassification.isMultiName());
        }
        return parametersPanel;
    }

    private void setActionsEnabled()
    {
        // isUnLocked is evaluated once, so every control below reflects the same lock state.
        boolean isUnLocked = isUnLocked();
        // Column removal also needs at least one existing column, counted on the original
        // classification.
        removeColumnAction.setEnabled(isUnLocked
            && originalClassification.getClassificationColumns().size() > 0);
        newColumnAction.setEnabled(isUnLocked);
        refreshAction.setEnabled(isUnLocked);
        
        boolean isModel = ProductModelHandlingPlugin.getInstance().isModel();
        visualizationToggleAction.setEnabled(isModel);
        showSelectionBasketAction.setEnabled(isModel);
        getShowUnclassifiedCheckBox().setEnabled(isUnLocked);
        getLockedCheckBox().setEnabled(isSuperUser);
        getFirstMatchButton().setEnabled(isUnLocked);
        getBestMatchButton().setEnabled(isUnLocked);

        // The name is taken from the copy, so an empty name disables OK unless the classification
        // was imported.
        boolean hasName = copyClassification.getName() != null && !copyClassification.getName().isEmpty();

        if (isSuperUser)
        {
            saveAsAction.setEnabled(hasName);
            // Plain saving also requires the original to be flagged as modified, while Save As
            // needs only a name.
            saveAction.setEnabled(hasName && originalClassification.isModified());
        }
        getOkButton().setEnabled(hasName || originalClassification.isImported());

        // Passing true lets each table apply its own lock check in setEnableStates.
        getDefaultNamesTable().setEnableStates(true);
        getSettingsTable().setEnableStates(true);
    }

    /**
     * Creates automatic panel for the settings dialog
     * 
     * @return auto panel
     */
    private JPanel createAutomaticPanel()
    {
        // The column actions go into the rule table's toolbar at positions 2 and 3, after the
        // first two inherited buttons.
        ClassificationTable settingsTable = getSettingsTable();
        JPanel settingsTablePanel =
            settingsTable.createPanelWithToolBar(true, true, true, -1);
        settingsTablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        settingsTablePanel.setPreferredSize(new Dimension(600, 400));

        DefaultViewToolBar toolBar = settingsTable.getToolBar();
        toolBar.add(newColumnAction, 2);
        toolBar.add(removeColumnAction, 3);
        if (ProductModelHandlingPlugin.getInstance().isModel())
        {
            toolBar.addSeparator();
            toolBar.add(visualizationToggleAction);
        }
        // The help button sits in its own toolbar, appended last and aligned to the east by its
        // BorderLayout.
        DefaultViewToolBar helpToolBar = new DefaultViewToolBar("");
        helpToolBar.setLayout(new BorderLayout());
        ToolBarButton helpButton =
            new ToolBarButton(new ShowInfoAction(ClassificationPlugin.getInstance()
                .getString("ClassificationRulesInfo"), 1));
        helpButton.setBorder(null);
        helpToolBar.add(helpButton, BorderLayout.EAST);
        toolBar.add(helpToolBar, toolBar.getComponentCount());
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc =
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        panel.add(settingsTablePanel, gbc);

        // The method panel goes in the second row and takes no extra height, so the rule table
        // keeps all the vertical space.
        gbc.gridy++;
        gbc.weighty = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, 10, 10, 10);

        panel.add(createMethodPanel(), gbc);

        return panel;
    }

    private JPanel createMethodPanel()
    {
        // The button group makes the three methods mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        JRadioButton firstMatchButton = getFirstMatchButton();
        JRadioButton bestMatchButton = getBestMatchButton();
        JRadioButton allMatchingButton = getAllMatchingButton();

        buttonGroup.add(firstMatchButton);
        buttonGroup.add(bestMatchButton);
        buttonGroup.add(allMatchingButton);

        // The listener fires for the deselected button as well as the selected one; only the
        // selected button writes its method to the copy, but both events enable saving.
        ItemListener itemListener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                ClassificationMethodRadioButton button = (ClassificationMethodRadioButton)e
                    .getSource();
                if (button.isSelected())
                {
                    copyClassification.setClassificationMethod(button.getMethod());
                }
                enableSaveAction();
            }
        };

        bestMatchButton.addItemListener(itemListener);
        firstMatchButton.addItemListener(itemListener);
        allMatchingButton.addItemListener(itemListener);

        JPanel methodPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        methodPanel.add(firstMatchButton, gbc);
        gbc.gridx++;
        methodPanel.add(bestMatchButton, gbc);
        gbc.gridx++;
        methodPanel.add(allMatchingButton, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        // An empty panel with all the horizontal weight pushes the radio buttons to the left edge.
        methodPanel.add(new JPanel(), gbc);
        methodPanel.setBorder(BorderFactory.createTitledBorder(ClassificationPlugin.getInstance()
            .getString("ClassificationSettingsDialog.Method")));
        return methodPanel;
    }

    /**
     * Classification method radio button.
     */
    private final class ClassificationMethodRadioButton extends SafRadioButton
    {
        private static final long serialVersionUID = 1;
        private final Classification.ClassificationMethod method;

        /**
         * The resource key is prefixed with "ClassificationSettingsDialog.". The button starts
         * selected when its key equals the name of the copy's current method, so the keys passed
         * in must match the enum constant names exactly.
         */
        private ClassificationMethodRadioButton(String key, Classification.ClassificationMethod method)
        {
            super("ClassificationSettingsDialog." + key, ClassificationPlugin.getInstance()
                .getResources());
            this.method = method;
            setFocusable(false);
            setSelected(key.equals(copyClassification.getClassificationMethod().name()));
        }

        private Classification.ClassificationMethod getMethod()
        {
            return method;
        }
    }

    /**
     * Classification check box
     */
    private final class ClassificationCheckBox extends SafCheckBox
    {
        private static final long serialVersionUID = 1;

        /**
         * The key gets the same "ClassificationSettingsDialog." prefix as the radio buttons before
         * it is looked up in the plugin resources.
         */
        private ClassificationCheckBox(String key)
        {
            super("ClassificationSettingsDialog." + key, ClassificationPlugin.getInstance()
                .getResources());
        }
    }

    /**
     * Getter for first match button.
     * 
     * @return firstmatch
     */
    private ClassificationMethodRadioButton getFirstMatchButton()
    {
        // This getter and the two below build their button once, bound to a fixed method constant,
        // and return the same instance afterwards.
        if (firstmatchButton == null)
        {
            firstmatchButton =
                new ClassificationMethodRadioButton("FirstMatch",
                    Classification.ClassificationMethod.FirstMatch);
        }
        return firstmatchButton;
    }

    /**
     * Getter for best match button.
     * 
     * @return bestmatch
     */
    private ClassificationMethodRadioButton getBestMatchButton()
    {
        if (bestmatchButton == null)
        {
            bestmatchButton =
                new ClassificationMethodRadioButton("BestMatch",
                    Classification.ClassificationMethod.BestMatch);
        }
        return bestmatchButton;
    }

    /**
     * Getter for all matching button.
     * 
     * @return allMatching button
     */
    private ClassificationMethodRadioButton getAllMatchingButton()
    {
        if (allMatchingButton == null)
        {
            allMatchingButton =
                new ClassificationMethodRadioButton("AllMatching",
                    Classification.ClassificationMethod.AllMatching);
        }
        return allMatchingButton;
    }

    /**
     * Creates a panel which contains a table and tool bar
     * 
     * @param table ClassifictionTable
     * @param infoKey key for info button
     * @return panel
     */
    private JPanel createTablePanel(ClassifiedTable table, String infoKey)
    {
        // With a model loaded, the toolbar gets refresh, visualization, selection-basket and name
        // actions, and the table gets a popup menu. Without a model, only the info toolbar on the
        // right is shown.
        DefaultViewToolBar toolBar = new DefaultViewToolBar("");
        if (ProductModelHandlingPlugin.getInstance().isModel())
        {
            toolBar.add(refreshAction);
            toolBar.addSeparator();
            toolBar.add(visualizationToggleAction);
            toolBar.add(showSelectionBasketAction);
            toolBar.addSeparator();
            toolBar.add(table.setClassificationNameAction);
            toolBar.add(table.removeClassificationNameAction);
            addPopupMenu(table, table.setClassificationNameAction,
                table.removeClassificationNameAction);
        }

        JPanel panel = new JPanel(new BorderLayout(0, 3));

        JPanel topPanel = createTopPanel(toolBar, infoKey);
        panel.add(topPanel, BorderLayout.NORTH);

        JScrollPane scrollPane = Ui.createScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(600, 400));
        panel.add(scrollPane, BorderLayout.CENTER);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return panel;
    }

    private void addPopupMenu(JTable table, final SetClassificationNameAction setAction,
        final RemoveClassificationNameAction removeAction)
    {
        // Set and remove are added only when the dialog is unlocked at the moment the menu is
        // built; later changes of the lock box do not add or remove these entries.
        final PopupMenu popup = new PopupMenu();
        if (isUnLocked())
        {
            popup.add(setAction);
            popup.add(removeAction);
        }

        // The visualize-equal action reads the pressed column from the popup, which showPopup
        // records just before the menu opens.
        final VisualizeEqualAction visualizeEqualAction = new VisualizeEqualAction(table, popup);
        popup.add(visualizeEqualAction);
        table.addMouseListener(new PopupMenuListener()
        {
            @Override
            public void showPopup(MouseEvent e)
            {
                // Records the column under the mouse each time the menu opens, and enables
                // visualize-equal only while rows are selected.
                visualizeEqualAction.popup.setLocation(e.getLocationOnScreen());
                visualizeEqualAction.popup.show(e.getComponent(), e.getX(), e.getY());
                visualizeEqualAction.popup.setPressedColumnIndex(table.columnAtPoint(e.getPoint()));
                visualizeEqualAction.setEnabled(table.getSelectedRowCount() > 0);
            }
        });
    }

    /**
     * Remembers which column the popup was opened over.
     */
    private final class PopupMenu extends JPopupMenu
    {
        private static final long serialVersionUID = 1;
        /**
         * Stays -1 until the popup is first shown; VisualizeEqualAction ignores negative indexes.
         */
        private int pressedColumnIndex = -1;

        private void setPressedColumnIndex(int columnIndex)
        {
            pressedColumnIndex = columnIndex;
        }

        private int getPressedColumnIndex()
        {
            return pressedColumnIndex;
        }
    }

    /**
     * Creates a 'top panel' for settings dialog
     * 
     * @param westToolBar left tool bar
     * @param key panel info key
     * @return 'top panel'
     */
    private JPanel createTopPanel(DefaultViewToolBar westToolBar, String key)
    {
        // The caller's toolbar goes on the west side; the east side holds an info button whose
        // text comes from the resource key.
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(westToolBar, BorderLayout.WEST);
        DefaultViewToolBar eastToolbar = new DefaultViewToolBar();
        eastToolbar.add(new ShowInfoAction(ClassificationPlugin.getInstance().getString(key), 1));
        topPanel.add(eastToolbar, BorderLayout.EAST);
        return topPanel;
    }

    /**
     * Getter for classified table.
     * 
     * @return classifiedTable
     */
    private ClassifiedTable getClassifiedTable()
    {
        // The Classified and Unclassified getters each build their table once, on a model created
        // in the constructor, so rebuilds through update reach the visible tables.
        if (classifiedTable == null)
        {
            classifiedTable = new ClassifiedTable(classifiedTableModel);
        }
        return classifiedTable;
    }

    /**
     * Getter for unclassified table.
     * 
     * @return unclassified table
     */
    private ClassifiedTable getUnClassifiedTable()
    {
        if (unclassifiedTable == null)
        {
            unclassifiedTable = new ClassifiedTable(unClassifiedTableModel);
        }
        return unclassifiedTable;
    }

    /**
     * Getter for tabbed pane.
     * 
     * @return tabbedPane
     */
    private JTabbedPane getTabbedPane()
    {
        if (tabbedPane == null)
        {
            // Tabs are added in the fixed order General, Rules, Unclassified, Classified, whatever
            // the order of the tabs array; the last two appear only when a model is loaded.
            tabbedPane = new JTabbedPane();
            if (isTabContained(Tabs.General, tabs))
            {
                tabbedPane.addTab(Tabs.General.toString(), getParametersPanel());
            }
            if (isTabContained(Tabs.Rules, tabs))
            {
                tabbedPane.addTab(Tabs.Rules.toString(), createAutomaticPanel());
            }
            if (ProductModelHandlingPlugin.getInstance().isModel())
            {
                if (isTabContained(Tabs.Unclassified, tabs))
                {
                    tabbedPane.addTab(Tabs.Unclassified.toString(), createTablePanel(
                        getUnClassifiedTable(), "UnClassifiedTableInfo"));
                }
                if (isTabContained(Tabs.Classified, tabs))
                {
                    tabbedPane.addTab(Tabs.Classified.toString(), createTablePanel(
                        getClassifiedTable(), "ClassifiedTableInfo"));
                }
            }
            tabbedPane.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    String title = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
                    Tabs tab = Tabs.getTabWithTitle(title);

                    // The save buttons exist only for the main user; they are shown for General
                    // and Rules when the copy reports it is savable.
                    if (saveButton != null && saveAsButton != null)
                    {
                        saveButton.setVisible(tab.showSaveButtons
                            && copyClassification.isSavable());
                        saveAsButton.setVisible(tab.showSaveButtons
                            && copyClassification.isSavable());
                    }

                    // The tip call is told whether the first tab is selected.
                    if (isUnLocked())
                    {
                        TipManager.showNextCallout(ClassificationSettingsDialog.this,
                            tabbedPane.getSelectedIndex() == 0);
                    }
                    Tabs selectedTab = tabs[tabbedPane.getSelectedIndex()];
                    if (selectedTab == Tabs.Classified || selectedTab == Tabs.Unclassified)
                    {
                        // The row tables are rebuilt when one of them is selected, so edits made
                        // in other tabs show up there.
                        updateClassifiedTabs();
                    }
                    visualizeSelected();
                    classEditor.updateComboBox();

                    // Leaving General copies the enabled filter table's filters to the copy, so
                    // later classification and table rebuilds use them.
                    if (tab != Tabs.General)
                    {
                        FilterTablePanel filterPanel = getParametersPanel().getFilterTable();
                        if (filterPanel.isEnabled())
                        {
                            copyClassification.setFilters(filterPanel.getFilters());
                        }
                    }
                }
            });
        }
        return tabbedPane;
    }

    /**
     * Checks if the given tab is contained in the given tabs.
     * 
     * @param tab tab to search.
     * @param tabs searched tabs.
     * @return <code>true</code> if the tab was found, <code>false</code> otherwise.
     */
    private boolean isTabContained(Tabs tab, Tabs... tabs)
    {
        // Linear search by identity; the varargs parameter also lets callers pass single tabs.
        for (Tabs t : tabs)
        {
            if (t == tab)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        // The tabbed pane is the dialog's custom content.
        return getTabbedPane();
    }

    /**
     * Gets a dialog title as text.
     * 
     * @param classification classification
     * @return title
     */
    private static String getDialogTitle(Classification classification)
    {
        // The file name takes precedence over the classification name; with neither, the title has
        // no suffix.
        String title =
            ClassificationPlugin.getInstance().getString("ClassificationSettingsDialog.TITLE");
        File file = classification.getFile();
        String desc = "";
        if (file != null)
        {
            desc = file.getName();
        }
        else if (classification.getName() != null && !classification.getName().isEmpty())
        {
            desc = classification.getName();
        }
        if (desc.length() > 0)
        {
            // Long descriptions are cut to 20 characters plus "...": "VeryLongClassificationName"
            // becomes "VeryLongClassificati...", giving "TITLE (VeryLongClassificati...)".
            if (desc.length() > 20)
            {
                desc = desc.substring(0, 20) + "...";
            }
            title += " (" + desc + ")";
        }
        return title;
    }

    /**
     * Getter for show unclassified check box
     * 
     * @return show unclassified check box
     */
    private JCheckBox getShowUnclassifiedCheckBox()
    {
        if (showUnclassifieCheckBox == null)
        {
            showUnclassifieCheckBox = new ClassificationCheckBox("Unclassified");
            showUnclassifieCheckBox.setSelected(copyClassification.isShowUnclassified());
            // Changes only enable saving; the box's value is read later by getClassification.
            showUnclassifieCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    enableSaveAction();
                }
            });
        }
        return showUnclassifieCheckBox;
    }

    /**
     * Getter for locked check box
     * 
     * @return locked check box.
     */
    private JCheckBox getLockedCheckBox()
    {
        // Built once; the constructor calls this getter early, so isUnLocked always has a box to
        // read.
        if (lockCheckBox == null)
        {
            lockCheckBox = new ClassificationCheckBox("LOCK");
            lockCheckBox.setSelected(copyClassification.isLocked());
            // Lock changes re-evaluate the set and remove name actions of both row tables; the
            // getters create those tables if they do not exist yet.
            lockCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    enableSaveAction();
                    getClassifiedTable().setClassificationNameAction.setEnabledState();
                    getClassifiedTable().removeClassificationNameAction.setEnabledState();
                    getUnClassifiedTable().setClassificationNameAction.setEnabledState();
                    getUnClassifiedTable().removeClassificationNameAction.setEnabledState();
                }
            });
        }
        return lockCheckBox;
    }

    /**
     * Getter for multiple names check box
     * 
     * @return multiple names check box
     */
    private SafCheckBox getMultipleNamesCheckBox()
    {
        if (multipleNamesCheckBox == null)
        {
            multipleNamesCheckBox = new ClassificationCheckBox("MultipleNames");
            multipleNamesCheckBox.setSelected(copyClassification.isMultiName());
            multipleNamesCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    enableSaveAction();
                    // The flag is written to the copy before changeUIIfNeeded, because the editor
                    // swap and method check there read it from the copy.
                    copyClassification.setMultiName(multipleNamesCheckBox.isSelected());
                    changeUIIfNeeded();
                }
            });
        }
        return multipleNamesCheckBox;
    }

    private SafCheckBox getDatesAsNamesCheckBox()
    {
        // Works like the multiple-names box: the copy is updated first, then changeUIIfNeeded
        // swaps the editors and refreshes the tables.
        if (datesAsNamesCheckBox == null)
        {
            datesAsNamesCheckBox = new ClassificationCheckBox("DatesAsNames");
            datesAsNamesCheckBox.setSelected(copyClassification.isDatesAsClassificationNames());
            datesAsNamesCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    enableSaveAction();
                    copyClassification.setDatesAsClassificationNames(datesAsNamesCheckBox.isSelected());
                    changeUIIfNeeded();
                }
            });
        }
        return datesAsNamesCheckBox;
    }

    private void changeUIIfNeeded()
    {
        // Order matters: the editors are swapped first, then rule names are reduced to their first
        // part, then the method is adjusted, and finally the rule table headers are rebuilt.
        setAndUpdateEditor();
        changeRowValuesIfNeeded();
        changeClassificationMethodIfNeeded();
        changeClassificationColumnName();
    }

    private void setAndUpdateEditor()
    {
        // The copy's cell editor depends on the current flags, so the field must be refreshed
        // after every flag change; SetClassificationNameAction casts it to the multi-name or the
        // single-name type.
        getDefaultNamesTable().setEditor();
        classificationTableCellEditor =
            (ClassificationTableCellEditorInterface)copyClassification.getTableCellEditor();
        classificationTableCellEditor.refreshDefaults();
    }

    private void changeRowValuesIfNeeded()
    {
        // Trims multi-name rule values, then rebuilds the row tables so they show the trimmed
        // names.
        getSettingsTable().changeRowValuesIfNeeded();
        updateClassifiedTabs();
    }

    private void changeClassificationMethodIfNeeded()
    {
        // change method always to FirstMatch if it was AllMatching and Multiple names is unselected
        if (!multipleNamesCheckBox.isSelected()
            && copyClassification.getClassificationMethod() == ClassificationMethod.AllMatching)
        {
            copyClassification.setClassificationMethod(ClassificationMethod.FirstMatch);
            getFirstMatchButton().setSelected(true);
        }
        // The AllMatching button is shown exactly when multiple names are enabled.
        allMatchingButton.setVisible(copyClassification.isMultiName());
    }

    private void changeClassificationColumnName()
    {
        // Fires a structure change on the rule table model, so the rule table rebuilds its columns
        // and headers after a flag change.
        ClassificationTableModel model = ((ClassificationTableModel)getSettingsTable().getModel());
        model.fireTableStructureChanged();
    }
    
    /**
     * Getter for new column action. An action for adding classification column to table.
     * 
     * @return new column action
     */
    protected ColumnAction getNewColumnAction()
    {
        // Both column actions are exposed to subclasses through these protected getters.
        return newColumnAction;
    }

    /**
     * Getter for remove column action. An action for removing classification column from
     * table.
     * 
     * @return remove column action
     */
    protected ColumnAction getRemoveColumnAction()
    {
        return removeColumnAction;
    }

    /**
     * Getter for settings table.
     * 
     * @return settingsTable
     */
    private ClassificationTable getSettingsTable()
    {
        // Built once on the copy's rule table model, which the constructor has already wired to
        // the row models.
        if (settingsTable == null)
        {
            settingsTable = new ClassificationTable(copyClassification.getTableModel());
        }
        return settingsTable;
    }

    /**
     * Copies the values of the dialog to the original classification.
     * 
     * @return classification
     */
    private Classification getClassification()
    {
        // Only editable fields are written back, so a read-only localized name or description
        // never overwrites the stored one.
        JTextField nameField = getParametersPanel().getNameField();
        if (nameField.isEditable())
        {
            originalClassification.setName(nameField.getText());
        }
        // The description is taken from the HTML editor's text only when that panel is editable.
        HtmlEditorPanel descriptionPanel = getParametersPanel().getDescriptionPanel();
        if (descriptionPanel.isEditable())
        {
            originalClassification.setDescription(descriptionPanel.getText());
        }
        // A disabled filter table, as used for space classifications, leaves the original's
        // filters as they are.
        FilterTablePanel filterTable = getParametersPanel().getFilterTable();
        if (filterTable.isEnabled())
        {
            originalClassification.setFilters(filterTable.getFilters());
        }
        // The flags come from the check boxes, while the method, rules and default names come from
        // the copy.
        originalClassification.lock(getLockedCheckBox().isSelected());
        originalClassification.setMultiName(getMultipleNamesCheckBox().isSelected());
        originalClassification.setDatesAsClassificationNames(getDatesAsNamesCheckBox().isSelected());
        originalClassification.setShowUnclassified(getShowUnclassifiedCheckBox().isSelected());
        originalClassification.setClassificationMethod(copyClassification.getClassificationMethod());
        originalClassification.setData(copyClassification);
        originalClassification.setDefaultData(copyClassification);
        // For the main user, the modified flag mirrors whether the save action is currently
        // enabled.
        if (isSuperUser)
        {
            originalClassification.setModified(saveAction.isEnabled());
        }
        return originalClassification;
    }

    /**
     * Toggle visualization action.
     */
    private final class VisualizationToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1;

        /**
         * Starts selected, so selections are visualized right away.
         */
        private VisualizationToggleAction()
        {
            super("VisualizationToggleAction", ClassificationPlugin.getInstance()
                .getResources(), 0);
            // setSelected is called in the constructor before the action is placed on any toolbar.
            setSelected(true);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            if (isEnabled())
            {
                visualizeSelected();
            }
        }
    }

    /**
     * Show based only on selected objects in SelectionBasket -toggle-action.
     */
    private final class ShowSelectionBasketAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1;

        /**
         * When selected, the row tables list only components in the selection basket that pass the
         * filter, instead of every filtered model entity.
         */
        private ShowSelectionBasketAction()
        {
            super("ClassificationSettingsDialog.ShowSelectionBasketAction",
                ClassificationPlugin.getInstance().getResources(),
                0);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // Disabled actions, which is the case without a model, do not rebuild the tables.
            if (isEnabled())
            {
                updateClassifiedTabs();
            }
        }
    }

    /**
     * Refresh classified and unclassified tabs.
     */
    private final class RefreshAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1;

        private RefreshAction()
        {
            super("ClassificationSettingsDialog.RefreshAction", ClassificationPlugin
                .getInstance().getResources(), 1);
        }

        /**
         * Rebuilds both row tables from the current rules, names and filters.
         */
        @Override
        public void performAction(ActionEvent e)
        {
            updateClassifiedTabs();
        }
    }

    /**
     * Removes classification for selected items.
     */
    private final class RemoveClassificationNameAction extends AbstractSafAction implements
        ListSelectionListener
    {
        private static final long serialVersionUID = 1;

        private final ClassifiedTable table;

        /**
         * Registers itself as a selection listener on its table, so its enabled state follows the
         * selection.
         */
        private RemoveClassificationNameAction(ClassifiedTable table)
        {
            super("ClassificationSettingsDialog.RemoveClassificationNameAction",
                ClassificationPlugin.getInstance().getResources(),
                1);
            this.table = table;
            table.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Selected rows are model rows here, since the row tables sort their models directly.
            int[] rows = table.getSelectedRows();
            if (rows.length > 0)
            {
                // Discards any open edit, so it cannot write its value over the name reset below.
                table.removeEditor();
                ClassifiedTableModel tm = (ClassifiedTableModel)table.getModel();
                for (int row : rows)
                {
                    ClassificationRow classificationRow = tm.rows.get(row);
                    // For each selected MANUAL row, the name is recomputed from the copy's rules
                    // using the row's first entity and written through the table. The row is then
                    // dropped from modifiedRows so that the next fold cannot re-add it as manual,
                    // and its entities leave the manual map.
                    if (classificationRow.getSource() == Source.MANUAL)
                    {
                        ArrayList<SEntity> entities = classificationRow.entities;
                        String name = copyClassification.classify(entities.get(0));
                        table.setValueAt(name, row, tm.getClassificationNameIndex());
                        tm.modifiedRows.remove(row);
                        for (int i = entities.size() - 1; i >= 0; i--)
                        {
                            newManualClassifications.remove(entities.get(i));
                        }
                    }
                }
                // Folds the remaining pending edits and rebuilds only the Classified table.
                HashMap<Entity, String> manual = updateManualClassifications();
                classifiedTableModel.update(manual);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            if (!e.getValueIsAdjusting())
            {
                setEnabledState();
            }
        }

        private void setEnabledState()
        {
            // Enabled only while at least one selected row has the MANUAL source.
            boolean isManual = false;
            int[] rows = table.getSelectedRows();
            if (rows.length > 0)
            {
                ClassifiedTableModel tm = (ClassifiedTableModel)table.getModel();
                for (int row : rows)
                {
                    ClassificationRow cRow = tm.rows.get(row);
                    if (cRow.getSource() == Source.MANUAL)
                    {
                        isManual = true;
                        break;
                    }
                }
            }
            setEnabled(isManual);
        }
    }

    /**
     * Action to set classification for selected items.
     */
    private final class SetClassificationNameAction extends AbstractSafAction implements
        ListSelectionListener
    {
        private static final long serialVersionUID = 1;
        private final ClassifiedTable table;

        /**
         * Starts disabled and becomes enabled once rows are selected, provided the lock box is
         * unchecked.
         */
        private SetClassificationNameAction(ClassifiedTable table)
        {
            super("ClassificationSettingsDialog.SetClassificationNameAction",
                ClassificationPlugin.getInstance().getResources(),
                1);
            this.table = table;
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void performAction(ActionEvent e)
        {

            // The name of the first selected row becomes the default shown in the editing dialog.
            final int[] rows = table.getSelectedRows();
            if (rows.length > 0)
            {
                table.removeEditor();
                Window parent = AbstractSafAction.getWindowComponentFromEvent(e);
                ClassifiedTableModel tm = (ClassifiedTableModel)table.getModel();
                final String defaultName =
                    (String)table.getValueAt(rows[0], tm.getClassificationNameIndex());
                String name = null;
                // Multi-name classifications edit through the editor's own dialog; other
                // classifications use SingleNameSettingDialog. Cancel leaves name null and nothing
                // changes.
                if (copyClassification.isMultiName())
                {
                    ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                    MultiClassificationTableCellEditor editor = (MultiClassificationTableCellEditor)classificationTableCellEditor;
                    String title =
                        plugin.getString("ClassificationSettingsDialog.NameSettingDialog.Multi.Title");

                    OkCancelDialog dialog = editor.launchEditDialog(title, defaultName, e);
                    if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                    {
                        name =
                            classificationTableCellEditor.getCellEditorValue().toString();
                    }
                }
                else
                {
                    SingleNameSettingDialog dialog =
                        new SingleNameSettingDialog(parent, defaultName);
                    Ui.setLocationRelativeToComponent(dialog, parent, .5, .5, true);
                    dialog.setVisible(true);
                    if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                    {
                        name = dialog.getEditorValue();
                    }
                }

                // The trimmed name is written to every selected row. An empty result becomes null
                // in the model's setValueAt, which clears the name; for example, entering "  "
                // removes the manual names.
                if (name != null)
                {
                    name = name.trim();
                    for (int row : rows)
                    {
                        table.setValueAt(name, row, tm.getClassificationNameIndex());
                    }
                    table.removeClassificationNameAction.setEnabledState();
                }
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            if (!e.getValueIsAdjusting())
            {
                setEnabledState();
            }
        }

        private void setEnabledState()
        {
            // Checks the lock box alone, unlike isUnLocked, so the action is disabled for the main
            // user too while the box is checked.
            setEnabled(table.getSelectedRowCount() > 0 && !lockCheckBox.isSelected());
        }

        /**
         * Setting dialog for classification
         */
        private final class SingleNameSettingDialog extends OkCancelDialog
        {
            private static final long serialVersionUID = 1;

            private final String defaultName;

            private SafDatePicker datePicker = null;

            /**
             * defaultName is assigned before initialize runs.
             */
            private SingleNameSettingDialog(Window owner, String defaultName)
            {
                super(owner, ClassificationPlugin.getInstance().getString(
                    "ClassificationSettingsDialog.NameSettingDialog.Title"));
                this.defaultName = defaultName;
                initialize();
            }

            private String getEditorValue()
            {
                // Without a date picker, the value comes from the shared single-name cell editor
                // whose combo box this dialog displays. With a picker, an empty date returns null,
                // which the caller treats like cancel.
                if (datePicker == null)
                {
                    return classificationTableCellEditor.getCellEditorValue().toString();
                }
                Date date = datePicker.getDate();
                return date != null
                    ? UnitSettingPlugin.getInstance().getDateOnlyFormat().format(date)
                    : null;
            }

            @Override
            protected JComponent getCustomComponent()
            {
                JPanel panel = new JPanel(new BorderLayout());
                // In date mode, the default name is parsed with the date-only format; a name that
                // does not parse leaves the picker empty.
                if (copyClassification.isDatesAsClassificationNames())
                {
                    datePicker = new SafDatePicker();

                    if (this.defaultName != null)
                    {
                        try
                        {
                            DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
                            Date date = df.parse(this.defaultName);
                            datePicker.setDate(date);
                        }
                        catch (ParseException e)
                        {
                            // parse failed, cannot create date.
                        }
                    }

                    panel.add(datePicker);
                }
                else
                {
                    // Reuses the combo box of the shared cell editor, preselected with the default
                    // name. The cast holds because this dialog opens only for single-name
                    // classifications.
                    JComboBox comboBox =
                        ((ClassificationTableCellEditor)classificationTableCellEditor)
                            .getComboBox();

                    comboBox.setSelectedItem(defaultName);

                    setFocusComponent(comboBox);
                    panel.add(comboBox, BorderLayout.NORTH);
                }
                return panel;
            }
        }
    }

    /**
     * Abstract base class for table column actions
     */
    protected abstract class ColumnAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1;

        /**
         * Resource keys are prefixed with "ClassificationPopupMenu.".
         */
        protected ColumnAction(String key)
        {
            super("ClassificationPopupMenu." + key, ClassificationPlugin.getInstance()
                .getResources(), 1);
        }

        /**
         * Returns index for a selected column index.
         * 
         * @param event event
         * @return selected column index
         */
        protected int getSelectedColumnIndex(ActionEvent event)
        {
            // Resolves the component that invoked the action: a toolbar button gives the rule
            // table's selected column, or 0 when none is selected; a table header gives the column
            // recorded by its popup. Any other source, or a null event, gives 0.
            Component component = null;

            if (event != null && event.getSource() instanceof Component)
            {
                component = (Component)event.getSource();
                component = getInvoker(component);
            }
            int index = 0;
            if (component instanceof ToolBarButton)
            {
                index = getSettingsTable().getSelectedColumn();
                index = index != -1 ? index : 0;
            }
            else if (component instanceof JTableHeader)
            {
                JTableHeader tableHeader = (JTableHeader)component;
                ClassificationTable table = (ClassificationTable)tableHeader.getTable();
                index = table.getPopupMenu().getPressedColumnIndex();
            }
            return index;
        }
    }

    /**
     * Adds to the selection the rows that have the same value in the pressed column as
     * the selected rows.
     */
    private final class VisualizeEqualAction extends ColumnAction
    {
        private static final long serialVersionUID = 1;
        private final JTable table;
        private final PopupMenu popup;

        /**
         * The table and popup are those of the row table whose context menu holds this action.
         */
        private VisualizeEqualAction(JTable table, PopupMenu popup)
        {
            super("VisualizeEqualAction");
            this.table = table;
            this.popup = popup;
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The selected rows are captured once, so rows added during the loop do not start
            // further matching.
            int[] selectedRows = table.getSelectedRows();
            int pressedColumnIndex = popup.getPressedColumnIndex();
            // Runs only with a selection and a pressed column within the table; the popup records
            // -1 until it has been shown.
            if (selectedRows.length > 0 && pressedColumnIndex >= 0
                && pressedColumnIndex < table.getColumnCount())
            {
                ListSelectionModel selectionModel = table.getSelectionModel();
                // Brackets the changes as one adjusting sequence, so selection listeners that skip
                // adjusting events, such as visualizeSelected, react only once at the end.
                selectionModel.setValueIsAdjusting(true);
                for (int selectedRow : selectedRows)
                {
                    Object targetValue = table.getValueAt(selectedRow, pressedColumnIndex);
                    for (int row = 0; row < table.getRowCount(); row++)
                    {
                        Object value = table.getValueAt(row, pressedColumnIndex);
                        // Two values are equal when they are the same object, including both null,
                        // or by equals. With column values A, B, A, null and row 0 selected, row 2
                        // is added.
                        if (row != selectedRow
                            && (targetValue == value || targetValue != null
                                && targetValue.equals(value)))
                        {
                            selectionModel.addSelectionInterval(row, row);
                        }
                    }
                }
                selectionModel.setValueIsAdjusting(false);
            }
        }
    }

    /**
     * Removes a column from ClassificationTable.
     */
    private final class RemoveColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1;

        private RemoveColumnAction()
        {
            super("RemoveColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Runs only when isEnoughModules allows.
            if (isEnoughModules())
            {
                removeColumn(getSelectedColumnIndex(e));
            }
        }

        private void removeColumn(int columnIndex)
        {
            List<ClassificationColumn> columns =
                copyClassification.getClassificationColumns();
            // An index outside the rule columns is ignored. When the last column is removed, the
            // action disables itself.
            if ((columnIndex >= 0) && (columnIndex < columns.size()))
            {
                ClassificationColumn column = columns.get(columnIndex);
                copyClassification.getTableModel().removeColumn(column);
                setColumnAutoResizeMode(getSettingsTable());
                setEnabled(copyClassification.getClassificationColumns().size() > 0);
                enableSaveAction();
                updateClassifiedTabs();
            }
        }
    }

    /**
     * Action for adding a new classification column to the ClassificationTable.
     */
    private final class NewColumnAction extends ColumnAction
    {
        private static final long serialVersionUID = 1;

        private NewColumnAction()
        {
            super("NewColumnAction");
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules())
            {
                newColumn(getSelectedColumnIndex(e));
            }
        }

        private void newColumn(int columnIndex)
        {
            // A new column is offered through the property chooser, starting from a component
            // class column.
            String title =
                ClassificationPlugin.getInstance().getString(
                    "ClassificationPropertyChooserDialog.NEW_COLUMN_TITLE");
            ClassificationPropertyChooserDialog dialog =
                new ClassificationPropertyChooserDialog(title, copyClassification,
                    new ComponentClassificationColumn());
            dialog.setClasses();
            Ui.centerInContainer(dialog, SwingUtilities.getWindowAncestor(getSettingsTable()));
            dialog.setVisible(true);
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
            {
                ClassificationColumn newColumn =
                    dialog.getSelectedClassificationColumn();
                // A non-null name from addColumn, together with a chosen column, is reported as an
                // existing column: the name is cut to 25 characters for the warning and the method
                // returns without refreshing anything.
                String name =
                    copyClassification.getTableModel().addColumn(newColumn,
                        columnIndex);
                if (name != null && newColumn != null)
                {
                    name = Utils.shortenStringToMaxLength(name, 25);
                    Object[] value = { name };
                    String message =
                        ClassificationPlugin.getInstance().getString(
                            "ClassificationPopupMenu.Already_exist", value);
                    Window windowAncestor = SwingUtilities.getWindowAncestor(getSettingsTable());
                    JOptionPane.showMessageDialog(windowAncestor, message, "",
                        JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // After an addition, at least one column exists, so removal becomes possible.
                removeColumnAction.setEnabled(true);
                setColumnAutoResizeMode(getSettingsTable());
                enableSaveAction();
                updateClassifiedTabs();
            }
        }
    }

    private ClassificationReference getIFCClassificationReference(Entity entity)
    {
        // Looks at the classification references related to the entity through Classifies. The
        // first one belonging to the original classification decides: it is returned only when its
        // source is IFC, otherwise the result is null.
        SortedSet<ClassificationReference> related =
            entity.getRelated(Classifies.class, false, ClassificationReference.class);
        for (ClassificationReference reference : related)
        {
            if (reference.getClassification() == originalClassification)
            {
                return reference.getSource() == Source.IFC ? reference : null;
            }
        }
        return null;
    }

    /**
     * Table model for unclassified and classified tab.
     */
    private final class ClassifiedTableModel extends AbstractTableModel implements TableModelListener
    {
        /**
         * Backs the Unclassified and Classified tabs; isClassified decides which entities it keeps
         * and whether a source column is shown.
         */
        private static final long serialVersionUID = 1;
        private final Vector<ClassificationRow> rows = new Vector<ClassificationRow>(512);
        /**
         * Holds model row indexes whose name was edited since the last fold. They are valid only
         * until the rows are rebuilt, which is why updateManualClassifications runs before every
         * update.
         */
        private final HashSet<Integer> modifiedRows = new HashSet<Integer>();
        private final boolean isClassified;

        private ClassifiedTableModel(boolean isClassified)
        {
            this.isClassified = isClassified;
        }

        private void update(HashMap<Entity, String> manualClassifications)
        {

            // Rows are rebuilt from scratch on every call; when no model is loaded, the table is
            // left empty.
            rows.clear();
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

            if (model != null)
            {

                // Classification runs on tmp, a createCopy result of the copy, using the copy's
                // current columns.
                Classification tmp = copyClassification.createCopy();

                List<ClassificationColumn> columns =
                    copyClassification.getClassificationColumns();

                HashMap<ClassificationRow, ClassificationRow> rowMap =
                    new HashMap<ClassificationRow, ClassificationRow>();
                Enumeration<SEntity> enu;
                // The entity source is either the selection basket or all SEntity objects of the
                // model that pass the filter. A selected component that is not an SEntity makes
                // the enumeration throw ClassCastException.
                if (showSelectionBasketAction.isSelected())
                {
                    Iterator<IComponent> iterator =
                        SelectionPlugin.getInstance().getSelection().iterator();
                    enu = convertIteratorToEnumeration(iterator);
                }
                else
                {
                    enu = model.getEntities(SEntity.class, tmp.getFilter());
                }
                while (enu.hasMoreElements())
                {
                    SEntity entity = enu.nextElement();
                    // Basket entries are not filtered by the model query, so the filter is applied
                    // to them here.
                    if (showSelectionBasketAction.isSelected()
                        && !tmp.getFilter().accept(entity))
                    {
                        continue;
                    }

                    // The name is taken in priority order: manual entry, then an IFC reference of
                    // the original, then the rules of tmp. The source records which of the three
                    // supplied it.
                    ClassificationReference.Source source = null;
                    String name = null;
                    if (manualClassifications != null)
                    {
                        name = manualClassifications.get(entity);
                        if (name != null)
                        {
                            source = ClassificationReference.Source.MANUAL;
                        }
                    }

                    if (name == null)
                    {
                        ClassificationReference ifcRef =
                            getIFCClassificationReference(entity);
                        if (ifcRef != null)
                        {
                            name = ifcRef.getName();
                            source = Source.IFC;
                        }
                    }
                    if (name == null)
                    {
                        name = tmp.classify(entity);
                        if (name != null)
                        {
                            source = Source.SETTING;
                        }
                    }
                    // The classified model keeps entities with a name; the unclassified model
                    // keeps those without one.
                    if ((isClassified && name != null) || (!isClassified && name == null))
                    {
                        MaterialInfo materialInfo = tmp.getMaterialInfo(name);
                        ClassificationRow row =
                            new ClassificationRow(entity, columns, name, materialInfo, source);

                        // Rows with equal values share one entry, so entities with the same column
                        // values, name, material and source collapse into a single row. For
                        // example, two walls of one class named X by the rules become one row
                        // holding both walls.
                        ClassificationRow mapped = rowMap.get(row);
                        if (mapped == null)
                        {
                            rowMap.put(row, row);
                            mapped = row;
                        }
                        mapped.addEntity(entity);
                    }
                }

                // The saved sort column may be stored negative; its absolute value is used.
                rows.addAll(rowMap.values());
                sort(Math.abs(copyClassification.getSortColumn()), copyClassification
                    .getSortOrder());
            }
            // A structure change is fired even when no model is loaded, so an emptied table also
            // redraws its columns.
            fireTableStructureChanged();
        }

        private Enumeration<SEntity> convertIteratorToEnumeration(final Iterator<IComponent> iterator)
        {
            // Adapts the selection iterator to the Enumeration type that model.getEntities
            // returns, so the loop in update can treat both sources alike.
            Enumeration<SEntity> enu = new Enumeration<SEntity>()
            {

                public boolean hasMoreElements()
                {
                    return iterator.hasNext();
                }

                public SEntity nextElement()
                {
                    return (SEntity)iterator.next();
                }
            };
            return enu;
        }

        private void sort(int columnIndex, SortOrder sortOrder)
        {
            // An index outside the columns falls back to column 0.
            if (columnIndex < 0 || columnIndex >= getColumnCount())
            {
                columnIndex = 0;
            }
            Collections.sort(rows, new ClassificationRow.RowComparator(columnIndex, sortOrder));
            fireTableDataChanged();
        }

        private int getSourceColumnIndex()
        {
            // The unclassified model has no source column and returns -1, so writes to that index
            // in setValueAt change the row's stored source without notifying the table.
            return isClassified ? getColumnCount() - 1 : -1;
        }

        private int getClassificationNameIndex()
        {
            // The name column comes right after the rule columns: with 3 rule columns, the name is
            // at 3, the source at 4, and the column count is 5 for the classified model and 4 for
            // the unclassified one.
            return copyClassification.getClassificationColumns().size();
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public int getColumnCount()
        {
            return getClassificationNameIndex() + (isClassified ? 2 : 1);
        }

        @Override
        public String getColumnName(int columnIndex)
        {

            // Rule columns take their header from the column definition; the name header switches
            // between singular and plural with the multi-name flag.
            if (columnIndex >= 0
                && columnIndex < copyClassification.getClassificationColumns().size())
            {
                return copyClassification.getClassificationColumns().get(columnIndex).getName();
            }
            if (columnIndex == getClassificationNameIndex())
            {
                ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                return copyClassification.isMultiName() ? plugin.getString("classificationNames")
                    : plugin.getString("classificationName");
            }
            if (isClassified && columnIndex == getSourceColumnIndex())
            {
                return ClassificationPlugin.getInstance().getString("source");
            }
            return "";
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {

            // A row's values array holds the rule values, name, material and source, so the
            // visible source column is mapped to the last slot, skipping the material. With 3 rule
            // columns, view column 4 reads values[5]. Out-of-range cells return null.
            if (rowIndex >= 0 && rowIndex < rows.size())
            {
                ClassificationRow row = rows.get(rowIndex);
                if (columnIndex < row.values.length)
                {
                    if (isClassified && columnIndex == getSourceColumnIndex())
                    {
                        columnIndex = row.getSourceValueIndex();
                    }
                    return row.values[columnIndex];
                }
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {

            // Columns after the rule columns, including the source column, report String.
            if (columnIndex >= 0
                && columnIndex < copyClassification.getClassificationColumns().size())
            {
                return copyClassification.getClassificationColumns().get(columnIndex)
                    .getColumnClass();
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the name column is editable.
            return columnIndex == getClassificationNameIndex();
        }

        private boolean isModified(Object o1, Object o2)
        {
            // True when exactly one value is null, or when o2 is non-null and differs from o1. For
            // example, ("A", null) and ("A", "B") are modified, while (null, null) is not.
            return (o1 == null && o2 != null) || (o1 != null && o2 == null)
                || o2 != null && !o2.equals(o1);
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {

            // Every write to the name column or source column goes through this method, including
            // nested writes from itself.
            ClassificationRow row = rows.get(rowIndex);
            if (columnIndex == getClassificationNameIndex())
            {
                
                // Names are trimmed, and an empty name becomes null, which clears the row's name.
                if (value instanceof String)
                {
                    value = value.toString().trim();
                    if (value.toString().isEmpty())
                    {
                        value = null;
                    }
                }

                Object currentName = row.values[columnIndex];
                row.values[columnIndex] = value;
                fireTableCellUpdated(rowIndex, columnIndex);
                // A real change marks the row for the next fold. The new source is MANUAL for a
                // name and null for a cleared name, unless the row was MANUAL before.
                if (isModified(value, currentName))
                {
                    modifiedRows.add(rowIndex);
                    Object currentSourceValue = row.getSource();
                    ClassificationReference.Source newSource =
                        value != null ? Source.MANUAL : null;
                    // For a row that was MANUAL, when the rules give the row's first entity the
                    // previous name, the source becomes SETTING. Otherwise, an IFC reference
                    // restores the IFC name through a nested call to this method and sets the
                    // source to IFC.
                    if (currentSourceValue == ClassificationReference.Source.MANUAL)
                    {
                        SEntity entity = row.entities.get(0);
                        String settingName = copyClassification.classify(entity);
                        if (settingName != null && settingName.equals(currentName))
                        {
                            newSource = ClassificationReference.Source.SETTING;
                        }
                        else
                        {
                            ClassificationReference ifcRef =
                                getIFCClassificationReference(entity);
                            if (ifcRef != null)
                            {
                                newSource = Source.IFC;
                                String ifcName = ifcRef.getName();
                                setValueAt(ifcName, rowIndex, getClassificationNameIndex());
                            }
                        }

                    }

                    // The source is written through this method as well, taking the source column
                    // branch below.
                    setValueAt(newSource, rowIndex, getSourceColumnIndex());
                    if (isClassified)
                    {
                        getClassifiedTable().removeClassificationNameAction.setEnabledState();
                    }
                    else
                    {
                        getUnClassifiedTable().removeClassificationNameAction.setEnabledState();
                    }
                    // The row's removal action state and the editor's defaults both depend on the
                    // new name and source, so they are refreshed last.
                    classificationTableCellEditor.refreshDefaults();
                }
            }
            else if (columnIndex == getSourceColumnIndex())
            {
                // Writes the stored source only when it changes; only the classified table is
                // notified, since the unclassified table has no visible source column.
                Object currentSourceValue = row.getSource();
                if (isModified(currentSourceValue, value))
                {
                    row.values[row.getSourceValueIndex()] = value;
                    if (isClassified)
                    {
                        fireTableCellUpdated(rowIndex, columnIndex);
                    }
                }
            }
        }

        @Override
        public void tableChanged(TableModelEvent e)
        {
            // A full-row update of the rule table model, across all columns, rebuilds this table's
            // columns. The rows themselves are rebuilt only by update.
            if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == TableModelEvent.ALL_COLUMNS)
            {
                fireTableStructureChanged();
            }
        }
    }

    /**
     * Holder for classification table row content.
     */
    private static final class ClassificationRow
    {
        /**
         * Values hold one entry per rule column, followed by the classification name, the material
         * and the source.
         */
        private final Object values[];
        /**
         * Fixed at construction. Later writes to values through setValueAt do not change it; rows
         * serve as map keys only inside update, before any edit.
         */
        private final int hashCode;
        /**
         * Null until addEntity; each row built in update receives at least one entity.
         */
        private ArrayList<SEntity> entities = null;

        private ClassificationRow(SEntity entity, List<ClassificationColumn> columns,
            String classificationName, MaterialInfo materialInfo, Source source)
        {
            values = new Object[columns.size() + 3];
            int i = 0;
            while (i < values.length - 3)
            {
                values[i] = columns.get(i++).getValue(entity);
            }
            values[i++] = classificationName;
            values[i++] = materialInfo;
            values[i++] = source;
            // Arrays.hashCode combines all values, so rows that are equal under Arrays.equals
            // share a hash code.
            hashCode = Arrays.hashCode(values);
        }

        private ClassificationReference.Source getSource()
        {
            return (ClassificationReference.Source)values[getSourceValueIndex()];
        }

        private int getSourceValueIndex()
        {
            return values.length - 1;
        }

        private MaterialInfo getMaterialInfo()
        {
            return (MaterialInfo)values[values.length - 2];
        }

        private String getClassificationName()
        {
            return (String)values[values.length - 3];
        }

        @Override
        public boolean equals(Object obj)
        {
            // The stored hash codes are compared first to reject most unequal rows cheaply, then
            // the values are compared element by element.
            if (obj instanceof ClassificationRow)
            {
                ClassificationRow other = (ClassificationRow)obj;
                return hashCode == other.hashCode && Arrays.equals(values, other.values);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return this.hashCode;
        }

        private void addEntity(SEntity entity)
        {
            if (entities == null)
            {
                entities = new ArrayList<SEntity>();
            }
            entities.add(entity);
        }

        /**
         * Orders rows by one column in the chosen direction, breaking ties with the other columns
         * in ascending order.
         */
        private static final class RowComparator implements Comparator<ClassificationRow>
        {
            private final int columnIndex;
            private final SortOrder sortOrder;

            private RowComparator(int columnIndex, SortOrder sortOrder)
            {
                this.columnIndex = columnIndex;
                this.sortOrder = sortOrder;
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            private static int comp(Object o1, Object o2, SortOrder sortOrder)
            {
                int result = 0;
                // In ascending order, null sorts before any value.
                if (o1 == o2)
                {
                    result = 0;
                }
                else if (o1 == null)
                {
                    result = -1;
                }
                else if (o2 == null)
                {
                    result = 1;
                }
                else
                {
                    // Class values are compared by their localized class names.
                    if (o1.getClass() == Class.class)
                    {
                        o1 = SEntity.getLocalizedClassName((Class)o1);
                    }
                    if (o2.getClass() == Class.class)
                    {
                        o2 = SEntity.getLocalizedClassName((Class)o2);
                    }
                    // Values of the same Comparable class are compared directly, strings ignoring
                    // case. Any remaining tie, or a pair of different classes, falls back to
                    // comparing toString case-sensitively: "abc" and "ABC" tie ignoring case, then
                    // "ABC" comes first.
                    if (o1.getClass() == o2.getClass() && o1 instanceof Comparable)
                    {
                        if (o1.getClass() == String.class)
                        {
                            result = ((String)o1).compareToIgnoreCase((String)o2);
                        }
                        else
                        {
                            result = ((Comparable)o1).compareTo(o2);
                        }
                    }
                    if (result == 0)
                    {
                        String s1 = o1.toString();
                        String s2 = o2.toString();
                        result = s1.compareTo(s2);
                    }
                }
                // Descending order negates the result.
                return sortOrder == SortOrder.ASCENDING ? result : -result;
            }

            @Override
            public int compare(ClassificationRow row1, ClassificationRow row2)
            {
                Object o1 = row1.values[columnIndex];
                Object o2 = row2.values[columnIndex];
                int result = comp(o1, o2, sortOrder);
                // Ties on the chosen column are broken by the first other column that differs,
                // always in ascending order.
                for (int i = 0; result == 0 && i < row1.values.length; i++)
                {
                    if (i != columnIndex)
                    {
                        result = comp(row1.values[i], row2.values[i], SortOrder.ASCENDING);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Gives a map, where the keys are a set of materialinfos and corresponding objects.
     * Selected objects are mapped with the key and corresponding value is a collection of
     * entities.
     * 
     * @return hashmap
     */
    private HashMap<MaterialInfo, Collection<SEntity>> getSelectedEntities()
    {
        HashMap<MaterialInfo, Collection<SEntity>> result =
            new HashMap<MaterialInfo, Collection<SEntity>>();

        // The source of the selection depends on which tab is showing, identified by its localized
        // title.
        String title = getTabbedPane().getTitleAt(getTabbedPane().getSelectedIndex());
        if (ClassificationSettingsDialog.Tabs.Rules.toString().equals(title))
        {
            // On the Rules tab, every filtered entity of the classification classes is classified
            // using only the selected rule rows; each entity that gets a nonempty name is added
            // under that name's material.
            ClassificationTable table = getSettingsTable();
            int[] rows = table.getSelectedRows();
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model != null && rows.length > 0)
            {
                Class<?>[] classes = copyClassification.getClassificationClasses();
                for (int i = 0; i < classes.length; i++)
                {
                    Enumeration<?> entities =
                        model.getEntities(classes[i], copyClassification.getFilter());
                    while (entities.hasMoreElements())
                    {
                        Object nextElement = entities.nextElement();
                        if (nextElement instanceof SEntity)
                        {
                            SEntity entity = (SEntity)nextElement;
                            String classify = copyClassification.classify(entity, rows);
                            if (classify != null && classify.length() > 0)
                            {
                                ArrayList<SEntity> ents = new ArrayList<SEntity>();
                                ents.add(entity);
                                putToMaterialMap(result, copyClassification
                                    .getMaterialInfo(classify), ents);
                            }
                        }
                    }
                }
            }
        }
        else if (ClassificationSettingsDialog.Tabs.Classified.toString().equals(title))
        {
            // On the Classified and Unclassified tabs, each selected row contributes all its
            // entities under the row's material.
            ClassificationTable table = getClassifiedTable();
            int[] rows = table.getSelectedRows();
            for (int row : rows)
            {
                ClassificationRow classificationRow = classifiedTableModel.rows.get(row);
                putToMaterialMap(result, classificationRow.getMaterialInfo(),
                    classificationRow.entities);
            }
        }
        else if (ClassificationSettingsDialog.Tabs.Unclassified.toString().equals(title))
        {
            ClassificationTable table = getUnClassifiedTable();
            int[] rows = table.getSelectedRows();
            for (int row : rows)
            {
                ClassificationRow classificationRow = unClassifiedTableModel.rows.get(row);
                putToMaterialMap(result, classificationRow.getMaterialInfo(),
                    classificationRow.entities);
            }
        }
        else if (ClassificationSettingsDialog.Tabs.General.toString().equals(title))
        {
            // On General, the selected default names are collected, the row tables are rebuilt,
            // and each classified row whose names include one of them contributes its entities
            // under that name's material.
            DefaultNamesTable table = getDefaultNamesTable();
            int[] rows = table.getSelectedRows();
            HashSet<String> names = new HashSet<String>();
            for (int row : rows)
            {
                String name = (String)table.getValueAt(row, 0);
                if (name != null && name.length() > 0)
                {
                    names.add(name);
                }
            }
            if (!names.isEmpty())
            {
                updateClassifiedTabs();
                for (ClassificationRow row : classifiedTableModel.rows)
                {
                    String classificationName =
                        (String)row.values[classifiedTableModel.getClassificationNameIndex()];
                    String name = getMatchingName(classificationName, names);
                    if (name != null)
                    {
                        MaterialInfo materialInfo = copyClassification.getMaterialInfo(name);
                        putToMaterialMap(result, materialInfo, row.entities);
                    }
                }
            }
        }
        return result;
    }

    private static String getMatchingName(String concatenatedName, Set<String> names)
    {
        // Splits a multi-name value and returns the first part found in the set. With parts A then
        // B and the set {B}, the result is B; with no match, null.
        String[] classificationNames = ClassificationReference.toMultiNameArray(concatenatedName);
        for (String classificationName : classificationNames)
        {
            if (names.contains(classificationName))
            {
                return classificationName;
            }
        }
        return null;
    }

    private static void putToMaterialMap(HashMap<MaterialInfo, Collection<SEntity>> map,
        MaterialInfo materialInfo, ArrayList<SEntity> entities)
    {
        // The first list per material is a new ArrayList, so later additions never change a row's
        // own entity list.
        Collection<SEntity> list = map
            .get(materialInfo);
        if (list == null)
        {
            map.put(materialInfo, new ArrayList<SEntity>(entities));
        }
        else
        {
            list.addAll(entities);
        }
    }

    /**
     * Uses visualization plugin for visualize selected items
     */
    private void visualizeSelected()
    {
        // Runs only with a loaded model; an empty selection changes nothing.
        if (ProductModelHandlingPlugin.getInstance().isModel())
        {
            Map<MaterialInfo, Collection<SEntity>> selectedEntities =
                getSelectedEntities();
            if (!selectedEntities.isEmpty())
            {
                // Shows the first entity of whichever map value comes first in HashMap order in
                // the component viewer.
                Iterator<Collection<SEntity>> iter = selectedEntities.values().iterator();
                if (iter.hasNext())
                {
                    Collection<SEntity> list = iter.next();
                    if (!list.isEmpty())
                    {
                        ComponentViewerPlugin.getInstance().viewComponent(
                            (IObject)list.iterator().next());
                    }
                }
                // The visualization task runs only while the visualization toggle is selected.
                if (visualizationToggleAction.isSelected())
                {
                    ClassificationVisualizationTask task =
                        new ClassificationVisualizationTask(selectedEntities, true);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(task);
                }
            }
        }
    }

    /**
     * Uses java3d to zoom to selected items
     */
    private void zoomSelected()
    {
        // Unites the entities of all materials and points the camera at them; an empty selection
        // leaves the camera as it is.
        Collection<Collection<SEntity>> selected = getSelectedEntities().values();
        if (!selected.isEmpty())
        {
            HashSet<Entity> selectedEntities = new HashSet<Entity>();
            for (Collection<SEntity> entity : selected)
            {
                selectedEntities.addAll(entity);
            }
            Java3dPlugin.getInstance().getCamera().lookAtComponents(selectedEntities, true);
        }
    }

    /**
     * Combo box cell editor for component classes.
     */
    private class ClassEditor extends ComboBoxCellEditor
    {
        private static final long serialVersionUID = 1;
        private final JComboBox comboBox;

        /**
         * Offers component classes in a combo box, using the shared class list renderer.
         */
        private ClassEditor(JComboBox comboBox)
        {
            super(comboBox);
            this.comboBox = comboBox;
            comboBox.setRenderer(Ui.getClassListCellRenderer());
        }

        /**
         * Updates combo box, and filter classes.
         */
        private void updateComboBox()
        {
            // Entity always comes first. When the filters' component classes include Entity, every
            // building industry domain class is offered; otherwise, only the classes named by the
            // filters. Called when tabs change and after an import.
            if (comboBox != null)
            {
                Vector<Class<?>> allClasses = new Vector<Class<?>>();
                allClasses.add(Entity.class);
                Vector<ClassAndPropertyFilter> filters = getParametersPanel().getFilterTable().getFilters();
                Vector<Class<? extends Entity>> classes =
                    FilteringUtils.getComponentClasses(filters);
                if (classes.contains(Entity.class))
                {
                    for(Class<?> c: BuildingIndustryDomains.getAllClasses())
                    {
                        allClasses.add(c);
                    }
                }
                else
                {
                    allClasses.addAll(classes);
                }
                comboBox.setModel(new DefaultComboBoxModel(allClasses));
            }
        }
    }

    /**
     * Table for unclassified and classified Classifications.
     */
    private final class ClassifiedTable extends ClassificationTable
    {
        private static final long serialVersionUID = 1;
        private final SetClassificationNameAction setClassificationNameAction;
        private final RemoveClassificationNameAction removeClassificationNameAction;

        /**
         * Each table gets its own set and remove name actions, which register with its selection
         * model.
         */
        private ClassifiedTable(ClassifiedTableModel tableModel)
        {
            super(tableModel);
            setClassificationNameAction = new SetClassificationNameAction(this);
            removeClassificationNameAction = new RemoveClassificationNameAction(this);
        }

        /**
         * Key releases are ignored here, overriding the inherited handling.
         */
        @Override
        public void keyReleased(KeyEvent e)
        {
            // Do nothing.
        }

        /**
         * The name column follows this model's own index, which equals the number of rule columns.
         */
        @Override
        protected boolean isNameColumn(int columnIndex)
        {
            return columnIndex == ((ClassifiedTableModel)getModel()).getClassificationNameIndex();
        }

        /**
         * The model sorts its rows, and the order is stored on the copy, so the next update sorts
         * the same way.
         */
        @Override
        protected void sort(int columnIndex, SortOrder sortOrder)
        {
            ((ClassifiedTableModel)getModel()).sort(columnIndex, sortOrder);
            copyClassification.setSortOrder(columnIndex, sortOrder);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Editing also needs the lock box unchecked, even for the main user.
            return !lockCheckBox.isSelected() && super.isCellEditable(row, column);
        }
    }

    /**
     * Table for classification rules. Also the base for the unclassified and classified tabs.
     */
    class ClassificationTable extends SafTable implements MouseMotionListener, InfoClassGetter,
        ListSelectionListener
    {
        /**
         * The same class serves the Rules tab and, as ClassifiedTable, the two row tabs.
         */
        private static final long serialVersionUID = 1;
        private ClassificationPopupMenu popupMenu = null;
        /**
         * isDragged and pressedColumnIndex track a header drag from press to release, so the
         * dragged columns can be swapped.
         */
        private boolean isDragged = false;
        private int pressedColumnIndex = -1;

        private ClassificationTable(TableModel tableModel)
        {
            super(tableModel);
            // Header texts longer than 20 characters are shortened whenever the model announces a
            // header change.
            tableModel.addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    if (e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW)
                    {
                        TableColumnModel cm = getColumnModel();
                        for (int i = 0; i < cm.getColumnCount(); i++)
                        {
                            TableColumn column = cm.getColumn(i);
                            String name = column.getHeaderValue().toString();
                            if (name.length() > 20)
                            {
                                column.setHeaderValue(Utils.shortenStringToMaxLength(name,
                                    20));
                            }
                        }
                    }
                }
            });
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The header mouse handlers are installed only when the dialog is unlocked at the
            // moment the table is built.
            if (isUnLocked())
            {
                ClassificationMouseAdapter adapter = new ClassificationMouseAdapter();
                addMouseListener(adapter);
                getTableHeader().addMouseListener(adapter);
                getTableHeader().addMouseMotionListener(this);
            }

            // Class, name, numeric and date constraint cells each get their own renderer.
            setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
            setDefaultRenderer(String.class, new ClassificationNameRenderer());
            setDefaultRenderer(NumericConstraints.class, new NumericRenderer());
            setDefaultRenderer(DateConstraints.class, new NumericRenderer());

            getSelectionModel().addListSelectionListener(this);
            // A double click anywhere in the table zooms the 3D view to the selected items.
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // double click zooms to the selected items
                    if (e.getClickCount() == 2)
                    {
                        zoomSelected();
                    }
                }
            });
            // Rows are added through the inherited action, and imports use the plugin's rule data
            // source.
            setAddRowAction(new InsertRowAction());

            ImportClassificationFromExcelAction importFromExcelAction =
                new ImportClassificationFromExcelAction(getRequirementSolutionMap());
            importFromExcelAction.setDefaultPath(ApplicationPaths.getPath("classification_settings_directory", null));
            setImportAction(importFromExcelAction);

            getExportToExcelAction().setDefaultPath(
                ApplicationPaths.getPath("classification_settings_directory", null));
        }

        /**
         * The export sheet is named after the current name field text, plus an underscore and a
         * localized rules suffix.
         */
        @Override
        public String[] getSheetNames()
        {
            return new String[] { getParametersPanel().getNameField().getText() + "_"
                + ClassificationPlugin.getInstance().getString("ClassificationSettingsDialog.Rules") };
        }

        @Override
        public Object convertValue(Object value, int row, int column)
        {
            // Multi-name conversion takes precedence over date parsing; a date that fails to parse
            // stays as text.
            if (isNameColumn(column) && value instanceof String)
            {
                if (copyClassification.isMultiName())
                {
                    return ClassificationReference.changeSeparators((String)value, true);
                }
                if (copyClassification.isDatesAsClassificationNames())
                {
                    try
                    {
                        DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
                        return df.parse((String)value);
                    }
                    catch (ParseException e)
                    {
                        return value;
                    }
                }
            }
            return super.convertValue(value, row, column);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return isUnLocked() && super.isCellEditable(row, column);
        }

        @Override
        public TableCellEditor getCellEditor(int rowIndex, int columnIndex)
        {
            // Requesting any editor on the rule table enables saving, before the edit has even
            // happened.
            if (this.getModel() instanceof ClassificationTableModel)
            {
                enableSaveAction();
            }

            List<ClassificationColumn> columns =
                copyClassification.getClassificationColumns();
            // Rule columns use the shared class combo editor for component class columns and their
            // own editor otherwise; the name column gets a new name editor wrapping the shared one
            // on every call.
            if ((columnIndex >= 0) && (columnIndex < columns.size()))
            {
                ClassificationColumn column = columns.get(columnIndex);
                if (column instanceof ComponentClassificationColumn)
                {
                    return classEditor;
                }
                return column.getCellEditor(copyClassification, this);
            }
            if (isNameColumn(columnIndex))
            {
                return new ClassifcationNameCellEditor(columns,
                    classificationTableCellEditor);
            }
            // With no editor, JTable.editCellAt does not start editing the cell.
            return null;
        }

        /**
         * The name column comes directly after the rule columns.
         */
        protected boolean isNameColumn(int columnIndex)
        {
            return columnIndex == copyClassification.getClassificationColumns().size();
        }

        protected void sort(int columnIndex, SortOrder sortOrder)
        {
            copyClassification.getTableModel().sort(columnIndex, sortOrder);
        }

        /**
         * Reduces every name containing the multi-name separator to its first part. Names without
         * a separator are left untouched, so the call does nothing while all names are single.
         */
        protected void changeRowValuesIfNeeded()
        {
            int nameIndex = copyClassification.getTableModel().getClassificationColumnIndex();

            TableModel model = getModel();
            for (int row = 0; row < model.getRowCount(); row++)
            {
                String value = (String)model.getValueAt(row, nameIndex);
                if (value instanceof String)
                {
                    // multi-name separator
                    int index = value.indexOf('\u25B2');
                    if (index != -1)
                    {
                        value = ClassificationReference.getFirstName(value);
                        model.setValueAt(value, row, nameIndex);
                    }
                }
            }
        }

        @Override
        public DataSourceRequirementSolutionMap getRequirementSolutionMap()
        {
            return ClassificationPlugin.getInstance().getDataSourceRequirementSolutionMap();
        }

        @Override
        public DataSourceRequirement getDataSourceRequirement()
        {
            return copyClassification.getDataSourceRequirement();
        }

        @Override
        public void convertDataSourceSolution(DataSourceSolution solution)
        {
            copyClassification.convertDataSourceSolution(solution);
        }

        @Override
        public Vector<Object> getDataRow()
        {
            // The new row copies the selected rule, or the last one when none is selected; with 5
            // rows and no selection, row 4 is copied. An empty table gets the copy's default row.
            Classification.ClassificationTableModel model = (Classification.ClassificationTableModel)getSettingsTable().getModel();

            int rowIndex = getSettingsTable().getSelectedRow();
            if (rowIndex == -1 && model.getRowCount() > 0)
            {
                rowIndex = model.getRowCount() - 1;
            }
            if (rowIndex >= 0 && rowIndex < model.getRowCount())
            {
                return copyClassification.createRowCopy(rowIndex);
            }
            return copyClassification.createDefaultRow();
        }

        @Override
        public void setEnableStates(boolean enabled)
        {
            // For a locked dialog and a non-main user, the table's controls are always disabled,
            // whatever the caller passes.
            super.setEnableStates(enabled && isUnLocked());
        }

        /**
         * Swaps two columns.
         * 
         * @param columnIndex columnIndex
         * @param index index
         */
        protected void swapColumns(int columnIndex, int index)
        {
            // Each structural column change rebuilds the row tables, whose columns mirror the
            // rules, and enables saving.
            copyClassification.getTableModel().swapColumns(columnIndex, index);
            updateClassifiedTabs();
            enableSaveAction();
        }

        protected void setColumnName(String name, int columnIndex)
        {
            copyClassification.getTableModel().setColumnName(columnIndex, name);
            updateClassifiedTabs();
            enableSaveAction();
        }

        protected String replaceColumn(ClassificationColumn column,
            ClassificationColumn newColumn)
        {
            // A null result refreshes the tables and enables saving; a non-null result is returned
            // with nothing refreshed.
            String result =
                copyClassification.getTableModel().replaceColumn(column, newColumn);
            if (result == null)
            {
                updateClassifiedTabs();
                enableSaveAction();
            }
            return result;
        }

        /**
         * Gives pop menu for header.
         * 
         * @return pop menu for header
         */
        private ClassificationPopupMenu getPopupMenu()
        {
            // Built once per table and bound to this dialog and the copy.
            if (popupMenu == null)
            {
                popupMenu =
                    new ClassificationPopupMenu(ClassificationSettingsDialog.this, 
                        this, copyClassification);
            }
            return popupMenu;
        }

        @Override
        public Class<?> getInfoClass()
        {
            // Uses the class in the first component class column of the selected row; without such
            // a column, the first classification class.
            int classColumn = -1;
            List<ClassificationColumn> columns =
                ClassificationSettingsDialog.this.copyClassification.getClassificationColumns();
            for (int i = 0; i < columns.size(); i++)
            {
                if (columns.get(i) instanceof ComponentClassificationColumn)
                {
                    classColumn = i;
                    break;
                }
            }
            if (classColumn < 0)
            {
                Class<?>[] classes = ClassificationSettingsDialog.this.copyClassification.getClassificationClasses();
                return classes[0]; // return first class
            }
            else
            {
                return (Class<?>)getValueAt(getSelectedRow(), classColumn);
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column)
        {
            // Edits of the name column refresh the name editor's defaults.
            super.setValueAt(aValue, row, column);
            if (isNameColumn(column))
            {
                classificationTableCellEditor.refreshDefaults();
            }
        }

        /**
         * Numeric renderer. Shows numbers / date formats as text and sets align to right.
         */
        private final class NumericRenderer extends DefaultTableCellRenderer
        {
            private static final long serialVersionUID = 1;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
            {
                // The inherited call sets colors and selection state; the text, tooltip and
                // foreground are then overwritten, and the foreground is reset to black because
                // the renderer is reused for every cell.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                String text = null;
                String tooltip = null;
                Color color = Color.BLACK;
                // Dates and numbers are formatted with the format of the column's quantity type
                // and right-aligned. Without a property reference or a matching format, the text
                // stays null and the cell appears empty.
                if (value instanceof Date || value instanceof Number)
                {
                    ClassificationColumn cColumn = copyClassification.getClassificationColumns().get(column);
                    PropertyReference ref = cColumn.getPropertyReference();
                    if (ref != null)
                    {
                        Format format = UnitSettingUtils.getFormatByType(ref.getQuantityType());
                        if (format != null)
                        {
                            text = format.format(value);
                            setHorizontalAlignment(SwingConstants.RIGHT);
                        }
                    }
                }
                else if (value instanceof String)
                {
                    text = value.toString().trim();
                    setHorizontalAlignment(SwingConstants.LEFT);
                    // A "*" is shown as is. Other text is parsed as a date or numeric constraint,
                    // and text that does not parse is drawn in red, with the text as its tooltip.
                    if (!"*".equals(text))
                    {
                        ClassificationColumn cColumn = copyClassification.getClassificationColumns().get(column);
                        PropertyReference ref = cColumn.getPropertyReference();
                        if (ref != null)
                        {
                            if (isDatePropertyReference(ref))
                            {
                                DateConstraints constraints = DateConstraints.parse(text);
                                tooltip = text;
                                color = constraints != null ? Color.BLACK : Color.RED;
                            }
                            else
                            {
                                NumericConstraints constraints = NumericConstraints.parse(text, ref.getQuantityType());
                                tooltip = text;
                                color = constraints != null ? Color.BLACK : Color.RED;
                            }
                        }
                    }
                }
                setText(text);
                setToolTipText(tooltip);
                setForeground(color);
                return this;
            }
            
            /**
             * A column counts as a date column when its quantity type is DateFormat, or when it
             * refers to a classification that uses dates as names.
             */
            private boolean isDatePropertyReference(PropertyReference ref)
            {
                if (ref.getQuantityType() == DateFormat.class)
                {
                    return true;
                }
                if (ref instanceof ClassificationPropertyReference)
                {
                    ClassificationPropertyReference cRef = (ClassificationPropertyReference)ref;
                    Classification c = cRef.getClassification();
                    return c != null && c.isDatesAsClassificationNames();
                }
                return false;
            }
        }

        /**
         * Table cell renderer for classification names.
         */
        public final class ClassificationNameRenderer extends DefaultTableCellRenderer
        {
            private static final long serialVersionUID = 1;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
            {
                // Names are shown with display separators, and entities by their display name.
                if (value instanceof String)
                {
                    value = ClassificationReference.changeSeparators((String)value, true);
                }
                else if (value instanceof Entity)
                {
                    Entity entity = (Entity)value;
                    value = entity.getDisplayName();
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }

        /**
         * Action for adding row to classification table.
         */
        private final class InsertRowAction extends AddRowAction
        {
            private static final long serialVersionUID = 1;

            /**
             * Constructor.
             */
            private InsertRowAction()
            {
                super();
            }

            /**
             * Adds nothing to the inherited behavior.
             */
            @Override
            public void performAction(ActionEvent event)
            {
                super.performAction(event);
            }
        }

        /**
         * Imports classification settings from excel table.
         */
        private final class ImportClassificationFromExcelAction extends ImportFromExcelAction
        {
            private static final long serialVersionUID = 1;

            /**
             * Constructor.
             * 
             * @param requirementSolutionMapMap the data source requirement solution
             *            map to use
             */
            private ImportClassificationFromExcelAction(
                DataSourceRequirementSolutionMap requirementSolutionMapMap)
            {
                super(requirementSolutionMapMap);
            }

            @Override
            public void performAction(ActionEvent event)
            {
                // removeEditor discards an open edit, so it cannot write its value into the
                // imported rules.
                if (settingsTable.isEditing())
                {
                    settingsTable.removeEditor();
                }
                super.performAction(event);
                // The import may bring new classes, so the class combo box is refreshed.
                classEditor.updateComboBox();
            }
        }

        /**
         * Pop Up menu related action
         */
        private final class ClassificationMouseAdapter extends PopupMenuListener
        {
            @Override
            public void showPopup(MouseEvent e)
            {
                getPopupMenu().showPopup(e);
                // Opening the popup may change the columns, so the resize mode is re-evaluated.
                setColumnAutoResizeMode(ClassificationTable.this);
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Double left clicks on a rule column header open its editor; the name column and
                // later columns are excluded, and so are viewer sessions.
                if (!Session.isViewer() && e.getSource() == getTableHeader()
                    && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                {
                    int classificationColumns =
                        copyClassification.getTableModel().getClassificationColumnIndex();
                    if (getSettingsTable().columnAtPoint(e.getPoint()) < classificationColumns)
                    {
                        getPopupMenu().editColumn(e);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Records the column under the mouse when a header press starts.
                if (!Session.isViewer() && e.getSource() == getTableHeader())
                {
                    Point p = e.getPoint();
                    pressedColumnIndex = columnAtPoint(p);
                    super.mousePressed(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (!Session.isViewer() && e.getSource() == getTableHeader())
                {
                    // After a left-button header drag that ends on another column, the two columns
                    // are swapped. Dragging from column 0 to column 2 swaps them, enables saving
                    // when the copy reports a modification, and rebuilds the row tables.
                    if (isDragged && SwingUtilities.isLeftMouseButton(e))
                    {
                        int releasedColumnIndex = columnAtPoint(e.getPoint());
                        if (pressedColumnIndex != releasedColumnIndex)
                        {
                            copyClassification.getTableModel().swapColumns(
                                pressedColumnIndex, releasedColumnIndex);
                            if (copyClassification.isModified())
                            {
                                enableSaveAction();
                            }
                            updateClassifiedTabs();
                        }
                        isDragged = false;
                    }
                    super.mouseReleased(e);
                }
            }
        }

        /**
         * Only drags on the header set the flag; mouseReleased reads and clears it.
         */
        @Override
        public void mouseDragged(MouseEvent e)
        {
            if (!Session.isViewer() && e.getSource() == getTableHeader())
            {
                isDragged = true;
            }
        }

        @Override
        public boolean isEditable()
        {
            return isUnLocked() && super.isEditable();
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            // Do nothing.
        }

        @Override
        public void tableChanged(TableModelEvent e)
        {
            // Behaves like the default names table: rule model events enable saving only while the
            // dialog is visible, rules exist and the name is nonblank.
            if (e.getSource() == copyClassification.getTableModel())
            {
                if (ClassificationSettingsDialog.this.isVisible() && getSettingsTable().getRowCount() > 0
                    && getParametersPanel().getNameField().getText().trim().length() > 0)
                {
                    enableSaveAction();
                }
            }
            super.tableChanged(e);
        }

        /**
         * Visualizes only once the selection has settled.
         */
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            super.valueChanged(e);
            if (!e.getValueIsAdjusting())
            {
                visualizeSelected();
            }
        }
    }

    /**
     * Sets the used resize mode for given table.
     * 
     * @param table table
     */
    private void setColumnAutoResizeMode(JTable table)
    {
        // Tables without a parent keep their mode. When the parent is narrower than the table's
        // preferred width, automatic resizing is turned off so the table scrolls; for example, a
        // width of 500 against 640 turns it off, while 700 fits the columns.
        if (table.getParent() != null)
        {
            int tabbedWidth = table.getParent().getWidth();
            double tablePreferredWidth = table.getPreferredSize().getWidth();
            int mode = JTable.AUTO_RESIZE_OFF;
            if (tabbedWidth < tablePreferredWidth)
            {
                mode = JTable.AUTO_RESIZE_OFF;
            }
            else
            {
                mode = JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
            }
            // The mode is set only when it changes, which avoids redundant revalidation on every
            // resize.
            if (mode != table.getAutoResizeMode())
            {
                table.setAutoResizeMode(mode);
            }
        }
    }

    /**
     * The main user is always unlocked; other users are unlocked only while the lock box is
     * unchecked.
     */
    public boolean isUnLocked()
    {
        return isSuperUser || !lockCheckBox.isSelected();
    }

    /**
     * Action for saving current settings.
     */
    private final class SaveAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1;

        private SaveAction()
        {
            super("ClassificationSettingsDialog.SaveAction", ClassificationPlugin
                .getInstance().getResources(), 1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // removeEditor discards an open edit of the default names before the dialog state is
            // copied for saving.
            if (defaultNamesTable.isEditing())
            {
                defaultNamesTable.removeEditor();
            }
            // Saves the original after getClassification has copied the dialog state into it,
            // which also records the modified flag while this action is still enabled.
            boolean successful =
                ClassificationPlugin.getInstance().saveClassification(
                    getClassification(), getWindowComponentFromEvent(e));
            // A successful save disables the action until the next edit enables it again.
            setEnabled(!successful);
        }
    }

    /**
     * Action for saving the classification into new file
     */
    private final class SaveAsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1;

        private SaveAsAction()
        {
            super("ClassificationSettingsDialog.SaveAsAction", ClassificationPlugin
                .getInstance().getResources(), 1);
        }

        @Override
        public void performAction(ActionEvent event)
        {
            if (defaultNamesTable.isEditing())
            {
                defaultNamesTable.removeEditor();
            }

            ClassificationPlugin plugin = ClassificationPlugin.getInstance();
            Classification classification = getClassification();
            // On success, the title is rebuilt from the new file, plain saving is disabled, and
            // the plugin fires an event and reloads its panel.
            if (classification != null)
            {
                boolean modified =
                    ClassificationPlugin.getInstance().saveAsClassification(classification,
                        AbstractSafAction.getWindowComponentFromEvent(event));
                if (modified)
                {
                    setTitle(getDialogTitle(classification));

                    saveAction.setEnabled(false);

                    plugin.firePlugInStateChangedEvent(new ClassificationPluginStateChangedEvent(
                        ClassificationPlugin.getInstance(),
                        ClassificationPlugin.getInstance(),
                        3,
                        classification));
                    
                    ClassificationPluginPanel p = plugin.getClassificationPanel();
                    p.updateData();
                }
            }
        }
    }
}
