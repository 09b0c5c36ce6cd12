/*
 * Shows a list of class-and-property filters as an editable five-column table (state, component
 * class, property, operator, value), with a toolbar of actions to add and remove rows, open and
 * save filter files by Java serialization, and apply the combined filter to the selection basket.
 * The constructors flatten the incoming filters into a Vector, and initialize wraps it in a
 * FilteringViewTableModel and lays out the optional name component, the toolbar and the scrolled
 * table. The row's cells depend on each other: the property editor lists the properties of the
 * row's component class, the operator editor lists that property's operators, and the value editor
 * and renderer come from the property reference. The save, open and basket paths call
 * commitCellEditor first, so that an open cell edit reaches the model. Button state is recomputed
 * by setButtonsEnabled from the table's enabled flag, the row count, the perspective name and
 * whether a current model exists.
 */
package com.renlerex.sae.greenox;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.CompositeFilter;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.FilteringViewTableModel;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.actions.AddFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.AddFilterToSelectionAction;
import com.renlerex.saf.plugins.filteringplugin.actions.OpenFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.RemoveFilterAction;
import com.renlerex.saf.plugins.filteringplugin.actions.RemoveFilterFromSelectionAction;
import com.renlerex.saf.plugins.filteringplugin.actions.SaveFilterAsAction;
import com.renlerex.saf.plugins.filteringplugin.actions.SetFilterToSelectionAction;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.RelationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.FilterPanelInterface;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for editing filters.
 */
public final class FilterTablePanel
    extends JPanel
    implements FilterPanelInterface
{

  /**
   * Passed to FilteringUtils.showMessageDialog so that open and save errors are logged as well as
   * shown.
   */
  private static final Logger LOG = LoggerFactory.getLogger(FilterTablePanel.class);

  /**
   * Operation key given to showMessageDialog when writing a filter file fails.
   */
  private static final String SAVE = "save";

  /**
   * Operation key given to showMessageDialog for each failure while reading a filter file.
   */
  public static final String OPEN = "open";
  /**
   * Perspective name checked by isRulesetManager; while it is active, the three selection-basket
   * actions stay disabled.
   */
  private static final String RULESET_MANAGER = "Ruleset Manager";

  private static final long serialVersionUID = 1L;

  /**
   * Column indexes used to read sibling cells of the same row; they must match the column order of
   * FilteringViewTableModel.
   */
  private static final int STATE_COLUMN = 0;

  private static final int COMPONENT_COLUMN = 1;

  private static final int PROPERTY_COLUMN = 2;

  private static final int OPERATOR_COLUMN = 3;

  private static final int VALUE_COLUMN = 4;

  /**
   * Created in initialize; its public filters Vector is read and mutated directly by this panel,
   * and events are fired by hand afterwards.
   */
  private FilteringViewTableModel model = null;

  /**
   * Built lazily by getFilterTable, first during initialize, so every later call returns the same
   * table.
   */
  private SafTable filterTable = null;

  private JToolBar toolBar = null;

  /**
   * The action fields are created lazily by their getters; getToolBar calls all of them during
   * construction, so later direct field reads see non-null actions.
   */
  private OpenFilterAction openFilterAction = null;

  private SaveFilterAsAction saveFilterAsAction = null;

  private AddFilterAction addFilterAction = null;

  private RemoveFilterAction removeFilterAction = null;

  private AddFilterToSelectionAction addToSelectionAction = null;

  private RemoveFilterFromSelectionAction removeFromSelectionAction = null;

  private SetFilterToSelectionAction setSelectionAction = null;

  /**
   * Supplies the dialog titles and the file type description.
   */
  private final ResourceBundle res = FilteringPlugin.getInstance().getResources();

  /**
   * Handed to the component-class cell editor when the table is built, so it must be assigned
   * before initialize runs.
   */
  private final ClassSelectionDialog.ContainerOption containerOption;

  /**
   * Restricts the open and save dialogs to the "filter" file type; its description is set at the
   * end of the main constructor.
   */
  private final FileTypeFilter fileTypeFilter = new FileTypeFilter("filter");
  /**
   * Also handed to the component-class editor; false unless the four-argument constructor is used.
   */
  private boolean includeType = false;

  /**
   * Appends each child of a composite to the list in order. Every child must be a
   * ClassAndPropertyFilter, or the cast throws ClassCastException.
   */
  private static void addFilters(
      CompositeFilter filter,
      Vector<ClassAndPropertyFilter> list)
  {
    ArrayList<EntityFilterInterface> classFilters =
        filter.getFilters();
    for (EntityFilterInterface f : classFilters)
    {
      list.add((ClassAndPropertyFilter) f);
    }
  }

  /**
   * Field initializers run before the constructor body, so this listener and the renderer and
   * editors declared further down exist when initialize builds the table.
   */
  private final ListSelectionListener selectionListener =
      new FilterTableSelectionListener();

  /**
   * Flattens a TotalFilter by one level: composite children are expanded, class-and-property
   * children are kept in order, and other children are dropped. For example, Total[Composite[a,
   * b], c, x] gives [a, b, c]. Any input that is not a TotalFilter, null included, gives an empty
   * Vector.
   */
  private static Vector<ClassAndPropertyFilter> getFilters(
      EntityFilterInterface filter)
  {
    if (filter instanceof TotalFilter)
    {
      ArrayList<EntityFilterInterface> filters =
          ((TotalFilter) filter).getFilters();
      Vector<ClassAndPropertyFilter> list =
          new Vector<ClassAndPropertyFilter>(filters.size());
      for (EntityFilterInterface f : filters)
      {
        if (f instanceof CompositeFilter)
        {
          addFilters((CompositeFilter) f, list);
        }
        else if (f instanceof ClassAndPropertyFilter)
        {
          list.add((ClassAndPropertyFilter) f);
        }
      }
      return list;
    }

    return new Vector<ClassAndPropertyFilter>();
  }

  public FileTypeFilter getFileTypeFilter()
  {
    return fileTypeFilter;
  }

  /**
   * Constructor. Creates this panel for the given collection of filters.
   */
  public FilterTablePanel(
      Vector<ClassAndPropertyFilter> filters, Component nameComponent,
      ClassSelectionDialog.ContainerOption option, boolean includeType)
  {
    super();
    // GridBagLayout is needed because initialize adds children with GridBagConstraints.
    setLayout(new GridBagLayout());
    this.containerOption = option;
    // Both options are stored before initialize, because getFilterTable passes them to the class
    // editor.
    this.includeType = includeType;
    initialize(filters, nameComponent);
    fileTypeFilter.setDescription(res.getString("Filter"));
  }

  public FilterTablePanel(
      Vector<ClassAndPropertyFilter> filters,
      Component nameComponent, ClassSelectionDialog.ContainerOption option)
  {
    // Defaults to leaving out the type.
    this(filters, nameComponent, option, false);
  }

  public FilterTablePanel(Vector<ClassAndPropertyFilter> filters,
      Component nameComponent)
  {
    // Defaults to offering all containers in the class editor.
    this(filters, nameComponent,
        ClassSelectionDialog.ContainerOption.All_Containers);
  }

  public FilterTablePanel(EntityFilterInterface filter,
      Component nameComponent, ClassSelectionDialog.ContainerOption option)
  {
    // Builds the rows from a filter tree by way of getFilters.
    this(getFilters(filter), nameComponent, option);
  }

  /**
   * This method initializes this panel
   */
  private void initialize(Vector<ClassAndPropertyFilter> filters,
      Component nameComponent)
  {
    this.model = new FilteringViewTableModel(filters);
    if (nameComponent != null)
    {
      // Places the name at grid column 0 and the toolbar at column 2 of the top row. The table
      // spans all three columns below and takes all extra height (weighty 1.0).
      add(nameComponent, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
              5, 0, 5, 0), 0, 0));
    }
    add(getToolBar(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 0), 0, 0));
    add(Ui.createScrollPane(getFilterTable(),
        5), new GridBagConstraints(0, 1,
        3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
  }

  public void addTableModelListener(TableModelListener listener)
  {
    model.addTableModelListener(listener);
  }

  /**
   * The selection-basket actions need a current product model to act on.
   */
  private boolean isModelPresent()
  {
    return ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Besides the panel itself, this disables the table, the header renderer (so the header looks
    // disabled) and the actions. The header renderer is cast to Component because JTable's default
    // header renderer is a label.
    super.setEnabled(enabled);
    getFilterTable().setEnabled(enabled);
    if (getFilterTable().getTableHeader() != null)
    {
      ((Component) getFilterTable().getTableHeader()
          .getDefaultRenderer()).setEnabled(enabled);
    }
    setButtonsEnabled(enabled);
  }

  private JToolBar getToolBar()
  {
    // Building the toolbar also creates every action through its getter: add and remove, then open
    // and save, then the three selection actions.
    if (toolBar == null)
    {
      toolBar = new DefaultViewToolBar(""); //$NON-NLS-1$

      toolBar.add(getAddFilterAction());
      toolBar.add(getRemoveFilterAction());

      toolBar.addSeparator();

      toolBar.add(getOpenFilterAction());
      toolBar.add(getSaveFilterAsAction());

      toolBar.addSeparator();

      toolBar.add(getAddToSelectionAction());
      toolBar.add(getRemoveFromSelectionAction());
      toolBar.add(getSetSelectionAction());
    }
    return toolBar;
  }

  private boolean isRulesetManager()
  {
    // Compares the active perspective's name with the constant name.
    return RULESET_MANAGER.equals(Application.getApplication().getPerspective().getName());
  }

  /**
   * This method initializes filterTable
   */
  public SafTable getFilterTable()
  {
    // The anonymous SafTable picks the value-column editor per row. It reads the row's property,
    // class and operator and asks the property reference for a matching editor, so it expects a
    // property to be set in that row. Other columns use the default editors registered below,
    // which the table chooses by the column class the model reports.
    if (filterTable == null)
    {
      filterTable =
          new SafTable(
              model)
          {
            private static final long serialVersionUID = 1L;

            @Override
            public TableCellEditor getCellEditor(int row, int column)
            {
              if (column == VALUE_COLUMN)
              {
                PropertyReference ref =
                    (PropertyReference) getValueAt(row, PROPERTY_COLUMN);
                Class<?> clazz = (Class) getValueAt(row, COMPONENT_COLUMN);
                OperatorInterface operator =
                    (OperatorInterface) getValueAt(row, OPERATOR_COLUMN);
                return ref.getTableCellEditor(clazz, operator);
              }

              return super.getCellEditor(row, column);
            }

          };

      filterTable.getSelectionModel().addListSelectionListener(
          selectionListener);

      // A single plain renderer is shared by the property and operator columns; it shows each
      // value's toString.
      DefaultTableCellRenderer defaultRenderer =
          new DefaultTableCellRenderer();
      filterTable.setDefaultRenderer(Class.class,
          Ui.getClassTableCellRenderer());
      // Columns reported as Object, which includes the value column, go to the renderer that
      // delegates to the row's property reference.
      filterTable.setDefaultRenderer(Object.class, VALUE_CELL_RENDERER);
      filterTable.setDefaultRenderer(PropertyReference.class,
          defaultRenderer);
      filterTable.setDefaultRenderer(OperatorInterface.class,
          defaultRenderer);
      filterTable.setDefaultRenderer(ClassAndPropertyFilter.FilterState.class,
          new StateCellRenderer());

      filterTable.setDefaultEditor(ClassAndPropertyFilter.FilterState.class,
          new StateComboBoxRenderer(new JComboBox()));
      // The class editor offers every building-industry domain and is set up with this panel's
      // container option and type flag.
      filterTable.setDefaultEditor(Class.class, new ComboBoxPanelCellEditor(
          BuildingIndustryDomains.getAllDomains(), true, containerOption, includeType));
      filterTable.setDefaultEditor(PropertyReference.class,
          PROPERTY_CELL_EDITOR);
      filterTable.setDefaultEditor(OperatorInterface.class,
          OPERATOR_CELL_EDITOR);
    }
    return filterTable;
  }

  public FilteringViewTableModel getModel()
  {
    return model;
  }

  /**
   * Reads removeFilterAction directly, which is non-null because the toolbar created it during
   * construction. Only the remove action is updated here; the other actions keep their state.
   */
  public void setFilters(Collection<ClassAndPropertyFilter> filters)
  {
    model.setFilters(filters);
    removeFilterAction.setEnabled(!model.filters.isEmpty());
  }

  public Vector<ClassAndPropertyFilter> getFilters()
  {
    // Returns the model's live Vector, not a copy, so changes made by callers reach the table
    // without any event.
    return model.filters;
  }

  @Override
  public int getFilterCount()
  {
    return model.filters.size();
  }

  /**
   * Builds a new TotalFilter over the current rows on each call. It does not commit an open edit;
   * the basket methods call commitCellEditor first.
   */
  public EntityFilterInterface getFilter()
  {
    return new TotalFilter(model.filters);
  }

  public Action getAddFilterAction()
  {
    if (addFilterAction == null)
    {
      addFilterAction = new AddFilterAction(this);
    }
    return addFilterAction;
  }

  public Action getSaveFilterAsAction()
  {
    if (saveFilterAsAction == null)
    {
      saveFilterAsAction = new SaveFilterAsAction(this);
    }
    return saveFilterAsAction;
  }

  public OpenFilterAction getOpenFilterAction()
  {
    if (openFilterAction == null)
    {
      openFilterAction = new OpenFilterAction(this);
    }
    return openFilterAction;
  }

  public RemoveFilterAction getRemoveFilterAction()
  {
    if (removeFilterAction == null)
    {
      removeFilterAction = new RemoveFilterAction(this);
    }
    return removeFilterAction;
  }

  public Action getAddToSelectionAction()
  {
    if (addToSelectionAction == null)
    {
      addToSelectionAction = new AddFilterToSelectionAction(this);
    }
    return addToSelectionAction;
  }

  public Action getRemoveFromSelectionAction()
  {
    if (removeFromSelectionAction == null)
    {
      removeFromSelectionAction =
          new RemoveFilterFromSelectionAction(this);
    }
    return removeFromSelectionAction;
  }

  public Action getSetSelectionAction()
  {
    if (setSelectionAction == null)
    {
      setSelectionAction = new SetFilterToSelectionAction(this);
    }
    return setSelectionAction;
  }

  @Override
  public void removeFilterRow()
  {
    // With no rows nothing is removed, and only the button state is refreshed.
    int rows = model.getRowCount();
    if (rows > 0)
    {
      // Discards any open edit first, so that an editor is not left on a row index that is about
      // to shift.
      getFilterTable().removeEditor();
      int[] selectedRows = getFilterTable().getSelectedRows();
      if (selectedRows.length > 0)
      {
        // Removes selected rows from the highest index down, so earlier removals do not shift
        // later ones. With rows 1 and 3 selected, row 3 goes first and then row 1; going upward
        // would remove row 1 and then the row that was 4.
        for (int i = selectedRows.length - 1; i >= 0; i--)
        {
          int row = selectedRows[i];
          model.filters.remove(row);
          model.fireTableRowsDeleted(row, row);
        }
      }
      else
      {
        // With no selection, the last row is removed.
        int row = rows - 1;
        model.filters.remove(row);
        model.fireTableRowsDeleted(row, row);
      }
    }
    setButtonsEnabled(getFilterTable().isEnabled());
  }

  @Override
  public void addFilterRow()
  {
    // FilteringUtils appends the new row to the model; the buttons are then refreshed so that save
    // and remove become available.
    FilteringUtils.addFilter(getModel());
    setButtonsEnabled(getFilterTable().isEnabled());
  }

  @Override
  public void addToSelectionBasket()
  {
    commitCellEditor();
    FilteringUtils.addToSelectionBasket(getFilter());
  }

  @Override
  public void openFilterFile()
  {
    // Starts in the plugin's filter folder and loads only when the dialog is approved and a
    // resource was chosen.
    String title = res.getString("FilteringViewPanel.ChooseFile.Title");
    SafOpenDialog openDialog = new SafOpenDialog(this, title,
        ResourceType.Filter.name(), this.fileTypeFilter);
    File dir = FilteringPlugin.getInstance().getFilterFolder();
    openDialog.setDefaultDirectory(dir);
    if (openDialog.showOpenDialog() == SafOpenDialog.APPROVE_OPTION)
    {
      Resource resource = openDialog.getSelectedResource();
      if (resource != null)
      {
        openFilter(resource);
      }
    }
  }

  /**
   * Opens the filter file.
   *
   * @param resource the resource containing the filter to open
   */
  @SuppressWarnings("unchecked")
  public void openFilter(Resource resource)
  {
    // The stream is opened even in a viewer session, but it is only read and applied when
    // Session.isViewer is false.
    InputStream is = null;
    try
    {
      is = resource.getInputStream();
      if (!Session.isViewer())
      {
        try
        {
          ObjectInputStream ois = new ObjectInputStream(is);
          // Limits deserialization to the classes accepted by FilteringUtils.FILTER_FILE_CLASSES.
          ois.setObjectInputFilter(FilteringUtils.FILTER_FILE_CLASSES);
          // Stops any open edit before the rows are replaced; otherwise the editor would later
          // write its value into the row with the same index in the loaded data.
          commitCellEditor();
          // The file must hold a serialized Vector, or the cast fails and is reported by the inner
          // catch.
          Vector filters = (Vector) ois.readObject();
          // Clears and refills the existing Vector instead of replacing it, so references returned
          // by getFilters stay tied to the table.
          model.filters.clear();
          model.filters.addAll(filters);
          model.fireTableDataChanged();
          // Remove is enabled only when the table is enabled and at least one filter was loaded;
          // setButtonsEnabled then recomputes the same state along with the other actions.
          boolean enabled =
              getFilterTable().isEnabled() && getFilterCount() > 0;
          getRemoveFilterAction().setEnabled(enabled);
          setButtonsEnabled(getFilterTable().isEnabled());
        }
        catch (Exception ex)
        {
          // The inner catch reports read and deserialization failures, the outer one failures to
          // open the resource stream, and the finally block failures to close it. All three use
          // the OPEN key.
          FilteringUtils.showMessageDialog(OPEN, ex,
              FilteringUtils.getResourceFile(resource), LOG);
        }
      }
    }
    catch (Exception ex)
    {
      FilteringUtils.showMessageDialog(OPEN, ex,
          FilteringUtils.getResourceFile(resource), LOG);
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (Exception ex)
      {
        FilteringUtils.showMessageDialog(OPEN, ex,
            FilteringUtils.getResourceFile(resource), LOG);
      }
    }
  }

  @Override
  public void saveFilterToFile()
  {
    // Asks for a target file, starting in the folder used last.
    File filterFile =
        Ui.getFile(this,
            FilteringPlugin.getInstance()
                .getLatestFilterFolder(), res
                .getString("FilteringViewPanel.SaveAs.Title"),
            new FileTypeFilter[] {fileTypeFilter},
            1);

    if (filterFile != null)
    {
      try
      {
        // Remembers the chosen folder before writing, so it is updated even if the write fails.
        FilteringPlugin.getInstance().setLatestFilterFolder(filterFile);
        commitCellEditor();
        try (ObjectOutputStream oos =
            new ObjectOutputStream(new FileOutputStream(filterFile)))
        {
          // Serializes the live Vector; try-with-resources closes the stream even when writing
          // throws, and only IOException is reported.
          oos.writeObject(this.model.filters);
        }
      }
      catch (IOException ex)
      {
        FilteringUtils.showMessageDialog(SAVE, ex, filterFile, LOG);
      }
    }
  }

  @Override
  public void setFiltersToSelectionBasket()
  {
    // Commits the open edit so that the basket is replaced using the edited values.
    commitCellEditor();
    FilteringUtils.setFiltersToSelectionBasket(getFilter());
  }

  @Override
  public void removeFromSelectionBasket()
  {
    // Commits the open edit before removing the matching elements from the basket.
    commitCellEditor();
    FilteringUtils.removeFromSelectionBasket(getFilter());
  }

  private final class StateCellRenderer extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
        int column)
    {
      // Sets the state's own tooltip on the cell; the value must be a non-null FilterState.
      ClassAndPropertyFilter.FilterState state = (ClassAndPropertyFilter.FilterState) value;
      setToolTipText(state.getTooltipText());
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
          column);
    }
  }

  private final class StateComboBoxRenderer extends DefaultCellEditor
  {
    private static final long serialVersionUID = 1L;

    private StateComboBoxRenderer(JComboBox comboBox)
    {
      super(comboBox);
      // The combo lists every FilterState value; its renderer sets each item's tooltip on the list
      // while that item is drawn.
      comboBox.setModel(new DefaultComboBoxModel<ClassAndPropertyFilter.FilterState>(
          ClassAndPropertyFilter.FilterState.values()));

      comboBox.setRenderer(new DefaultListCellRenderer()
      {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
        {
          ClassAndPropertyFilter.FilterState state = (ClassAndPropertyFilter.FilterState) value;
          list.setToolTipText(state.getTooltipText());
          return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
      });

    }

    @Override
    public Component getTableCellEditorComponent(
        JTable table, Object value, boolean isSelected, int row, int column)
    {
      JComboBox cb = (JComboBox) getComponent();
      // Reloads all state values on each edit before the base editor selects the cell's current
      // value.
      cb.setModel(new DefaultComboBoxModel<ClassAndPropertyFilter.FilterState>(
          ClassAndPropertyFilter.FilterState.values()));
      ClassAndPropertyFilter.FilterState state = (ClassAndPropertyFilter.FilterState) value;
      cb.setToolTipText(state.getTooltipText());
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }

  /* Cell renderers */

  private TableCellRenderer VALUE_CELL_RENDERER =
      new DefaultTableCellRenderer()
      {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
        {
          // Looks up the filter by the view row used as a model index, so this relies on the two
          // orders being the same. A row with no property renders an empty cell; otherwise the
          // property reference draws the value.
          ClassAndPropertyFilter filter = model.filters.get(row);
          PropertyReference ref = filter.getPropertyReference();
          if (ref == null)
          {
            return super.getTableCellRendererComponent(table, null, isSelected,
                hasFocus, row, column);
          }
          else
          {
            return filter.getPropertyReference().getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
          }
        }
      };

  /* Cell editors */

  private final TableCellEditor OPERATOR_CELL_EDITOR =
      new DefaultCellEditor(new JComboBox())
      {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected, int row, int column)
        {
          // Refills the combo with the operators of this row's property each time editing starts;
          // a row without a property gets an empty list.
          JComboBox cb = (JComboBox) getComponent();
          PropertyReference ref =
              (PropertyReference) table.getValueAt(row, PROPERTY_COLUMN);
          Object[] operators =
              ref != null ? ref.getOperators() : new Object[0];
          cb.setModel(new DefaultComboBoxModel(operators));

          return super.getTableCellEditorComponent(table, value, isSelected, row,
              column);
        }
      };

  private class PropertyComboBoxPanel
      extends ComboBoxPanel
  {
    private static final long serialVersionUID = 1L;

    private PropertyComboBoxPanel()
    {
      super(false);
    }

    @Override
    protected OkCancelDialog createDialog()
    {
      // The property chooser dialog is owned by the application frame.
      return new PropertyChooserDialog(
          Application.getApplication().getFrame(), true);
    }

    @Override
    protected void dialogOkPressed()
    {
      // Merges the chosen reference into the combo's items, then selects it. A property-set
      // reference equal to an item is not added again; its quantity type is copied into the
      // existing item instead. An identification reference matching an item by toString is swapped
      // for that item. Relation references are added only when no equal item exists, while
      // classification references are always added. Other types are selected without being added.
      PropertyReference reference =
          ((PropertyChooserDialog) getDialog()).getPropertyReference();

      if (reference != null)
      {
        JComboBox comboBox = getJComboBox();
        boolean addReference = false;

        if (reference instanceof PropertySetPropertyReference)
        {
          addReference = true;

          for (int i = 0; i < comboBox.getItemCount(); i++)
          {
            Object item = comboBox.getItemAt(i);
            if (reference.equals(item))
            {
              ((PropertySetPropertyReference) item).setQuantityType(
                  ((PropertySetPropertyReference) reference).getQuantityType());
              addReference = false;
            }
          }
        }
        else if (reference instanceof IdentificationPropertyReference)
        {
          addReference = true;

          for (int i = 0; i < comboBox.getItemCount(); i++)
          {
            Object item = comboBox.getItemAt(i);
            if (item != null && reference.toString().equals(item.toString()))
            {
              addReference = false;
              // Switches to the combo's own instance so the selection points at an object already
              // in the list; the loop stops there.
              if (reference != item)
              {
                reference = (PropertyReference) item;

                break;
              }
            }
          }
        }
        else if (reference instanceof ClassificationPropertyReference)
        {
          addReference = true;
        }
        else if (reference instanceof RelationPropertyReference)
        {
          addReference = true;

          for (int i = 0; i < comboBox.getItemCount(); i++)
          {
            Object item = comboBox.getItemAt(i);
            if (reference.equals(item))
            {
              addReference = false;
            }
          }
        }

        if (addReference)
        {
          comboBox.addItem(reference);
        }
        comboBox.setSelectedItem(reference);
      }
    }

    /**
     * Tells the chooser dialog which class to offer properties for and which reference is current.
     */
    private void setClass(Class clazz, PropertyReference current)
    {
      ((PropertyChooserDialog) getDialog()).setClass(clazz, current);
    }
  }

  private final class PropertyComboBoxPanelCellEditor
      extends ComboBoxPanelCellEditor
  {
    private static final long serialVersionUID = 1L;
    private final PropertyComboBoxPanel propertyComboBoxPanel;

    private PropertyComboBoxPanelCellEditor(
        PropertyComboBoxPanel comboBoxPanel)
    {
      super(comboBoxPanel);

      this.propertyComboBoxPanel = comboBoxPanel;
    }

    @Override
    public Component getTableCellEditorComponent(
        JTable table, Object value, boolean isSelected, int row, int column)
    {
      // Rebuilds the combo for this row: property-set references already in the list are kept, the
      // list is cleared, the properties of the row's class are added, and the kept references are
      // appended. Other references added through the dialog do not survive into the next edit.
      // Because one editor instance serves all rows, kept property-set references carry over from
      // row to row.
      JComboBox cb = (JComboBox) getComponent();
      Class<?> clazz = (Class) table.getValueAt(row, COMPONENT_COLUMN);
      PropertyReference[] properties =
          FilteringPlugin.getInstance().getPropertiesForClass(clazz);

      ArrayList<PropertySetPropertyReference> psetReferences =
          new ArrayList<PropertySetPropertyReference>();
      DefaultComboBoxModel m = (DefaultComboBoxModel) cb.getModel();
      for (int i = 0; i < m.getSize(); i++)
      {
        if (m.getElementAt(i) instanceof PropertySetPropertyReference)
        {
          psetReferences.add((PropertySetPropertyReference) m.getElementAt(i));
        }
      }
      m.removeAllElements();

      for (PropertyReference propertyReference : properties)
      {
        m.addElement(propertyReference);
      }
      for (PropertySetPropertyReference propertySetPropertyReference : psetReferences)
      {
        m.addElement(propertySetPropertyReference);
      }
      m.setSelectedItem(value);

      // The chooser dialog is pointed at this row's class and current property before the base
      // editor returns its component.
      this.propertyComboBoxPanel.setClass(clazz, (PropertyReference) value);

      return super.getTableCellEditorComponent(table, value, isSelected, row,
          column);
    }

    @Override
    public boolean stopCellEditing()
    {
      boolean returnValue = super.stopCellEditing();
      // Repaints the whole table because the value column's renderer and editor depend on the
      // property just chosen.
      getFilterTable().repaint();

      return returnValue;
    }
  }

  /**
   * A single instance is shared by every row's property cell, registered by getFilterTable.
   */
  private final TableCellEditor PROPERTY_CELL_EDITOR =
      new PropertyComboBoxPanelCellEditor(new PropertyComboBoxPanel());

  /**
   * Commits all changes in this panel. Terminates cell editing in table. If
   * this method is not called, canceling cell editing in table will revert
   * model to its previous state.
   */
  public void commitCellEditor()
  {
    // Does nothing when no cell is being edited; otherwise it asks the editor to store its value
    // in the model.
    TableCellEditor editor = getFilterTable().getCellEditor();
    if (editor != null)
    {
      editor.stopCellEditing();
    }
  }

  private void setButtonsEnabled(boolean enabled)
  {
    // For example, enabled with zero rows leaves open and add on but save, remove and the
    // selection actions off. With rows present, the selection actions also need a perspective
    // other than the ruleset manager and a current model.
    boolean hasFilters = getModel().getRowCount() > 0;
    getSaveFilterAsAction().setEnabled(enabled && hasFilters);
    getOpenFilterAction().setEnabled(enabled);
    getAddFilterAction().setEnabled(enabled);
    getRemoveFilterAction().setEnabled(enabled && hasFilters);
    boolean enableSelectionActions =
        enabled && hasFilters && !isRulesetManager()
            && isModelPresent();
    getSetSelectionAction().setEnabled(enableSelectionActions);
    getAddToSelectionAction().setEnabled(enableSelectionActions);
    getRemoveFromSelectionAction().setEnabled(enableSelectionActions);
  }

  public void updateFilters()
  {
    // Asks each filter to refresh its target value; no table event is fired here.
    for (ClassAndPropertyFilter filter : model.filters)
    {
      filter.refreshTargetValue();
    }
  }

  private class FilterTableSelectionListener
      implements ListSelectionListener
  {
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      // Remove follows the selection alone, without checking whether the table is enabled.
      // setButtonsEnabled can set it again, so whichever runs last decides.
      boolean selectedRows = getFilterTable().getSelectedRowCount() > 0;
      getRemoveFilterAction().setEnabled(selectedRows);
    }
  }
}
