package com.renlerex.saf.plugins.itoplugin.data;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.database.HasDatabaseProperties;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.checkingplugin.RulesetPluginTask;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.properties.RelationPropertyReference;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ClassificationColumnUtils.ClassificationAndName;
import com.renlerex.saf.plugins.itoplugin.ui.ItoView;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.DisciplinePluginTask;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelations;
import com.renlerex.sai.pmi.IComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Class that stores settings and data of one ITO report. This class is
 * implemented as {link Model} so that ITO-models can be opened from file using
 * <code>Application</code> framework. This also enables support for saving ITO
 * models in other formats.
 *
 * IMPORTANT: Should they be deemeed necessary THI class and all classes that it
 * has dependencies to CAN NOT BE CHANGED in ANY WAY if backward compatibility
 * with previous versions of the plugin is required. This is because java
 * serialization is used here to read the previous settings from file format.
 */
public final class ItoSettings extends Model {

  private static final long serialVersionUID = 923321756886208819L;
  private static final String RELATION_NAME_PSET = "RELATION_NAMES";

  private String name;

  private String description;

  private ArrayList<String> preCheckedRuleNames = new ArrayList<String>();

  private ArrayList<ItoColumn> columns;

  private ItoRow[] rows = new ItoRow[0];

  private File template;

  private String templateResourceString;

  private boolean isPlainReport = true;

  private String reportTitle;

  private boolean useGrouping = true;
  private boolean useSelection = false;

  private ArrayList<PluginTask> pluginTasks = null;
  private Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
  private transient TotalFilter filter = null;
  // Is ITO currently in sync with its data
  private boolean inSync = true;

  @Deprecated
  // Kept only for serialization compatibility.
  private HashSet<Class<?>> componentClasses = null;

  @Deprecated
  // Kept only for serialization compatibility.
  private BuildingIndustryDomains[] domains = null;

  public Vector<ClassAndPropertyFilter> getFilters() {
    return new Vector<ClassAndPropertyFilter>(filters);
  }

  private TotalFilter getFilter() {
    if (filter == null) {
      filter = new TotalFilter(filters);
    }
    return filter;
  }

  public void setFilters(List<ClassAndPropertyFilter> newFilters) {
    filters.clear();
    filters.addAll(newFilters);
    filter = null;
  }

  public ItoSettings() {
    this("");
  }

  /**
   * Constructs a model with the input name.
   *
   * @param name the name of the model
   */
  public ItoSettings(String name) {
    columns = new ArrayList<ItoColumn>();
    this.name = name;
    description = "";
    reportTitle = null;
    ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
    filter.setPropertyReference(null);
    setFilters(Arrays.asList(filter));
  }

  public ItoSettings(ItoSettings settings) {
    setBasicInformation(settings);
    this.name = settings.name;
    this.description = settings.description;
    this.useGrouping = settings.useGrouping;
    this.useSelection = settings.useSelection;
    this.isPlainReport = settings.isPlainReport;
    this.reportTitle = settings.reportTitle;
    this.template = settings.template;
    this.templateResourceString = settings.templateResourceString;

    columns = new ArrayList<ItoColumn>(settings.columns.size());
    for (ItoColumn column : settings.columns) {
      columns.add(column.createCopy());
    }
    for (int i = 0; i < columns.size(); i++) {
      ItoColumn oldColumn = settings.columns.get(i);
      ItoColumn oldRefColumn = oldColumn.getReferredColumn();
      if (oldRefColumn != null) {
        int refIndex = settings.columns.indexOf(oldRefColumn);
        if (refIndex != -1) {
          ItoColumn refColumn = columns.get(refIndex);
          ItoColumn column = columns.get(i);
          column.setReferredColumn(refColumn);
        }
      }
    }
    setFilters(FilteringUtils.cloneFilters(settings.filters));
    setIsNew(settings.getIsNew());
    pluginTasks = settings.pluginTasks != null ? new ArrayList<PluginTask>(settings.pluginTasks)
        : null;
  }

  @Override
  protected Model cloneIfNecessary() {
    if (getModel() == null) {
      return this;
    } else {
      return new ItoSettings(this);
    }
  }

  @Override
  public void delete() {
    super.delete();
    if (pluginTasks != null) {
      pluginTasks.clear();
    }
    rows = new ItoRow[0];
    columns.clear();
  }

  /**
   * Returns the name of this model.
   *
   * @return the name
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Sets the name for this model. Notifies the ProductModelManager of the
   * changes made to this model.
   *
   * @param name
   *          the name to be used for this model
   */
  public void setName(String name) {
    if (name != null && !name.equals(this.name)) {
      this.name = name.trim();
      ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }
  }

  @Override
  public void setFile(File file) throws FileNotFoundException {
    super.setFile(file);
    setName(getNameFromFile(file));
  }

  private static String getNameFromFile(File file) {
    if (file != null) {
      String str = file.getName();
      int lastIndexOf = str.lastIndexOf('.');
      return lastIndexOf != -1 ? str.substring(0, lastIndexOf) : str;
    }
    return "";
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    if (description != null && !description.equals(this.description)) {
      this.description = description.trim();
      ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }
  }

  @Override
  public String getShortName() {
    return "";
  }

  public boolean isUseGrouping() {
    return useGrouping;
  }

  public void setUseGrouping(boolean useGrouping) {
    this.useGrouping = useGrouping;
  }

  public void setReportTitle(String reportTitle) {
    this.reportTitle = reportTitle;
  }

  public String getReportTitle() {
    return (reportTitle == null) ? getName() : reportTitle;
  }

  public void setUpdateFromSelection(boolean useSelection) {
    this.useSelection = useSelection;
  }

  public Collection<IComponent> getItoComponents(boolean supressWarningDialog) {
    SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

    if (model == null) {
      return Collections.emptyList();
    }

    EntityFilterInterface entityFilter = getFilter();
    Collection<IComponent> acceptedComponents;

    if (!useSelection) {
      acceptedComponents = new ArrayList<IComponent>();
      if (model != null) {
        Enumeration<SEntity> enu = model.getEntities(SEntity.class, entityFilter);
        while (enu.hasMoreElements()) {
          acceptedComponents.add(enu.nextElement());
        }
      }
    } else {
      Set<IComponent> selection = SelectionPlugin.getInstance().getSelection();
      acceptedComponents = new ArrayList<IComponent>(selection.size());
      for (IComponent component : selection) {
        if (entityFilter.accept((Entity) component)) {
          acceptedComponents.add(component);
        }
      }
    }

    if (acceptedComponents.isEmpty() && Application.getApplication().showModalPopupDialogs()
        && !supressWarningDialog) {
      final String userWarningKey;
      if (useSelection) {
        Set<IComponent> selection = SelectionPlugin.getInstance().getSelection();
        if (selection.isEmpty()) {
          userWarningKey = "ItoSettings.EmptySelectionBasket";
        } else {
          userWarningKey = "ItoSettings.NoMatchingComponentsInSelectionBasket";
        }
      } else {
        userWarningKey = "ItoSettings.NoMatchingComponentsInModel";
      }
      String title = ItoPlugin.getInstance().getString("ItoSettings.NoComponents.Title");
      String message = ItoPlugin.getInstance().getString(userWarningKey);
      JOptionPane.showMessageDialog(ItoPlugin.getInstance().getView().getViewPanel(), message,
          title, JOptionPane.INFORMATION_MESSAGE);
    }

    return acceptedComponents;
  }

  public Resource getTemplateResource() {
    Resource result = null;
    if (templateResourceString == null) {
      File file = getTemplate();
      if (file != null) {
        result = new ResourceFile(file, ResourceType.InformationTakeoffTemplate.name());
      }
    } else {
      result = Resource.parse(templateResourceString);
    }
    return result;
  }

  public void setTemplateResourse(Resource resource) {
    if (resource != null) {
      templateResourceString = resource.getString();
      if (resource instanceof ResourceFile) {
        setTemplate(((ResourceFile) resource).getFile());
      }
    } else {
      templateResourceString = null;
    }
  }

  private File getTemplate() {
    File fixedTemplate = template;
    if (template != null && !template.exists() && !template.isAbsolute()) {
      fixedTemplate = new File(Application.getUserDataDirectory(), template.getPath());
    }
    return fixedTemplate;
  }

  private void setTemplate(File template) {
    if (template != null && template.isAbsolute()) {
      File defaultPath = Application.getUserDataDirectory();
      for (File parentFile = template.getParentFile(); parentFile != null; parentFile =
          parentFile.getParentFile()) {
        if (parentFile.equals(defaultPath)) {
          String templatePath = template.getAbsolutePath();
          templatePath = templatePath.substring(defaultPath.getAbsolutePath().length());
          while (templatePath.startsWith(File.separator)) {
            templatePath = templatePath.substring(1);
          }
          template = new File(templatePath);
          break;
        }
      }
    }
    this.template = template;
  }

  public boolean isPlainReport() {
    return isPlainReport;
  }

  public void setPlainReport(boolean isPlainReport) {
    this.isPlainReport = isPlainReport;
  }

  /**
   * Inserts the given column to the end of the column list.
   *
   * @param column
   *          the column to add
   */
  public void addColumn(ItoColumn column) {
    if (column != null) {
      columns.add(column);
      notifyView(false);
    }
  }

  /**
   * Returns the column at the input index.
   *
   * @param columnIndex
   *          the index for which the column is searched
   * @return The column at the input index, if one exists, otherwise
   *         <code>null</code>
   */
  public ItoColumn getColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < columns.size()) {
      return columns.get(columnIndex);
    }
    return null;
  }

  public int getColumnIndex(String columnName) {
    if (columnName != null) {
      for (int i = 0; i < columns.size(); i++) {
        if (columnName.equals(columns.get(i).getName())) {
          return i;
        }
      }
    }
    return -1;
  }

  public ArrayList<ItoColumn> getColumns() {
    return columns;
  }

  public void insertColumn(int columnIndex, ItoColumn column) {
    if (columnIndex >= 0 && columnIndex <= columns.size() && column != null) {
      columns.add(columnIndex, column);
      notifyView(false);
    }
  }

  public void moveColumnLeft(int columnIndex) {
    swapColumns(columnIndex - 1, columnIndex);
    notifyView(true);
  }

  public void moveColumnRight(int columnIndex) {
    swapColumns(columnIndex, columnIndex + 1);
    notifyView(true);
  }

  public void moveColumn(int fromIndex, int toIndex) {
    if (fromIndex >= 0 && fromIndex < columns.size() && toIndex >= 0 && toIndex < columns.size()) {
      ItoColumn tmp = columns.get(fromIndex);
      columns.remove(fromIndex);
      columns.add(toIndex, tmp);
      notifyView(true);
    }
  }

  /**
   * Removes the column at the input index, and notifies views of the changes
   * made to this model.
   *
   * @param columnIndex
   *          the index for which the column is removed; invalid indices are
   *          ignored
   */
  public void removeColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < columns.size()) {
      columns.remove(columnIndex);
      notifyView(true);
    }
  }

  /**
   * Replaces the column at the input index with the input column, and notifies
   * views of the changes made to this model.
   *
   * @param columnIndex
   *          the index of the column to replace; invalid indices are ignored
   * @param column
   *          the column to insert to the input index
   */
  public void setColumn(int columnIndex, ItoColumn column) {
    if (columnIndex >= 0 && columnIndex < columns.size() && column != null) {
      columns.set(columnIndex, column);
      notifyView(false);
    }
  }

  public void setColumnName(int columnIndex, String name) {
    if (columnIndex >= 0 && columnIndex < columns.size()) {
      columns.get(columnIndex).setName(name);
      ProductModelHandlingPlugin.getInstance().setModelModified(false);
      ItoPlugin.getInstance().getView().update(this, ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
    }
  }

  public void swapColumns(int columnIndex1, int columnIndex2) {
    if (columnIndex1 >= 0 && columnIndex1 < columns.size() && columnIndex2 >= 0
        && columnIndex2 < columns.size()) {
      ItoColumn tmp = columns.get(columnIndex1);
      columns.set(columnIndex1, columns.get(columnIndex2));
      columns.set(columnIndex2, tmp);
      notifyView(true);
    }
  }

  /**
   * Returns the value of the cell at coordinates defined by the input row and
   * column indices.
   *
   * @param rowIndex
   *          The index of the row
   * @param columnIndex
   *          The index of the column
   *
   * @return The value of the cell at the input coordinates, if one exists,
   *         otherwise <code>null</code>
   */
  public Object getValue(int rowIndex, int columnIndex) {
    if (columnIndex >= 0 && columnIndex < columns.size() && rowIndex >= 0 && rowIndex < rows.length) {
      return rows[rowIndex].getValue(columnIndex);
    }
    return null;
  }

  /**
   * Returns this model's rows.
   *
   * @return The rows
   */
  public ItoRow[] getRows() {
    return rows;
  }

  /**
   * Sorts rows using column properties.
   */
  public void sortRows() {
    ProductModelHandlingPlugin.getInstance().setModelModified(false);
    ItoPlugin.getInstance().getView().update(this, ItoView.UpdateStyle.REBUILD_AND_VISUALIZE);
  }

  /**
   * Notifies the view of changes made to this model. This cannot be done, if
   * the model currently in view is not this one.
   *
   * @param rebuild
   *          if <code>true</code> and there are rows, the view is rebuilt;
   *          otherwise it is cleared
   */
  private void notifyView(boolean rebuild) {
    ItoPlugin plugin = ItoPlugin.getInstance();
    if (plugin.getCurrentModel() == this) {
      plugin.getView().update(this, rebuild && getRows().length > 0
          ? ItoView.UpdateStyle.REBUILD_AND_VISUALIZE : ItoView.UpdateStyle.CLEAR);
      setModified(true);
      ProductModelHandlingPlugin.getInstance().setModelModified(true);
    }
  }

  /**
   * Removes all the rows.
   */
  public void removeRows() {
    this.rows = new ItoRow[0];
  }

  /**
   * Removes all references to components that are marked deleted.
   */
  public void removeReferencesToDeletedComponents() {
    if (rows != null) {
      for (ItoRow row : rows) {
        row.removeDeletedComponents();
      }
    }
    if (columns != null) {
      for (ItoColumn column : columns) {
        column.removeDeletedComponents();
      }
    }
  }

  public void update() throws InterruptedException {
    update(false);
  }

  /**
   * Recalculates the component set and column values that the row set includes.
   * This means a query is run through the building model component set with
   * scope definitions, and column specific component set is generated.
   */
  public void update(boolean supressWarningDialog) throws InterruptedException {
    if (!Session.isViewer()) {
      try {
        recalculateAll(supressWarningDialog);
        setInSync(true);
      } catch (InterruptedException e) {
        this.rows = new ItoRow[0];
        if (e instanceof InterruptedException) {
          throw e;
        }
      }
    }
  }

  /**
   * Splits the {@link ItoRow} using {@link ClassificationColumn}s creating as
   * many duplicate rows as there are different classifications. If no
   * {@link ClassificationColumn} exists or there is only one possible
   * classification for each row returns the original row.
   *
   * @param row
   *          the original row
   * @param rowMap
   *          map containing the new rows
   * @param firstColumn
   *          column start index
   * @param lastColumn
   *          column end index
   * @return an array of rows.
   */
  private ItoRow[] splitRows(ItoRow row, HashMap<ItoRow, ItoRow> rowMap, int firstColumn,
      int lastColumn) {
    row.calculateGroupingColumns(this, firstColumn, lastColumn);
    List<ItoRow> newRows = Collections.emptyList();
    List<Integer> oneRowColumns = ClassificationColumnUtils.getOneRowClassificationColumns(columns);
    if (!oneRowColumns.isEmpty()) {
      newRows = splitClassificationRows(row, firstColumn, lastColumn, oneRowColumns);
    }
    return newRows.isEmpty() ? new ItoRow[] { row } : newRows.toArray(new ItoRow[newRows.size()]);
  }

  /**
   * Splits the original row to distribute the components into newly created
   * rows taking the classifications into account. Each row will have as many
   * components that have the similar classifications as there is in the one row
   * classification columns and classifications in other columns, empty rows are
   * also created for this reason. If there is no reason to split the row
   * Collections.emptyList() is returned indicating that no splitting can be
   * done.
   *
   * @param row
   *          the original row
   * @param firstColumn
   *          column start index
   * @param lastColumn
   *          column end index
   * @param oneRowColumns
   *          list of columns with one row classification columns
   * @return Collections.emptyList() or the the new rows.
   */
  private List<ItoRow> splitClassificationRows(ItoRow row, int firstColumn, int lastColumn,
      List<Integer> oneRowColumns) {
    Multimap<List<ClassificationAndName>, IComponent> componentCombinations =
        ClassificationColumnUtils.findComponentCombinations(columns, oneRowColumns,
            row.getComponents());
    Collection<ClassificationAndName> allNames = new HashSet<ClassificationAndName>();
    for (List<ClassificationAndName> names : componentCombinations.keySet()) {
      allNames.addAll(names);
    }
    HashMultimap<Integer, ClassificationAndName> mapping =
        ClassificationColumnUtils.getColumnToClassificationAndNameMapping(allNames);
    List<List<ClassificationAndName>> permutations = new ArrayList<List<ClassificationAndName>>();
    ClassificationColumnUtils.createClassificationAndNamePermutations(oneRowColumns, mapping,
        permutations, null);

    // Must be at least two permutations as the null permutation cannot be placed in any row
    if (permutations.size() > 1) {
      List<ItoRow> newRows = createNewClassificationRows(componentCombinations, permutations);
      for (ItoRow itoRow : newRows) {
        Integer[] ignored = oneRowColumns.toArray(new Integer[oneRowColumns.size()]);
        itoRow.calculateGroupingColumns(this, firstColumn, lastColumn, ignored);
      }
      return newRows;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Create a new row for each classification permutation. The new {@link ItoRow}
   * includes components fitting the permutation but if none is found an empty
   * {@link ItoRow} is returned with only the classification columns containing
   * information.
   *
   * @param componentCombinations
   *          {@link Multimap} of components
   * @param permutations
   *          list of permutations
   * @return newly created list of {@link ItoRow}s
   */
  private List<ItoRow> createNewClassificationRows(
      Multimap<List<ClassificationAndName>, IComponent> componentCombinations,
      List<List<ClassificationAndName>> permutations) {
    ArrayList<ItoRow> newRows = new ArrayList<ItoRow>(permutations.size());
    for (List<ClassificationAndName> permutation : permutations) {
      Collection<IComponent> components =
          ClassificationColumnUtils.findComponentsWithPermutation(permutation,
              componentCombinations);
      ItoRow row = new ItoRow(this, components);
      for (ClassificationAndName cn : permutation) {
        row.setValue(cn.getClassificationName(), cn.getColumn());
      }
      newRows.add(row);
    }
    return newRows;
  }

  private void checkForInterruption() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException();
    }
  }

  /**
   * Recalculate rows that includes calculating column values for all columns in
   * column range from <code>firstColumn</code> to <code>lastColumn</code>.
   *
   * @param firstRow
   *          row index where to insert the new rows
   * @param firstColumn
   *          first column to include
   * @param lastColumn
   *          first column to exclude
   * @param rowList
   *          list of rows to insert into
   * @param components
   *          components to include into rows
   * @param groupingUsed
   *          whether the rows are grouped
   * @param processName
   *          name used for progress reporting
   *
   * @return number of new rows
   * @throws InterruptedException
   */
  private int recalculateSet(int firstRow, int firstColumn, int lastColumn,
      ArrayList<ItoRow> rowList, Collection<IComponent> components, boolean groupingUsed,
      String processName) throws InterruptedException {
    int originalRowCount = rowList.size();
    int numberOfNewRows = 0;
    int currentRow = firstRow;
    PerspectiveStatus status = Application.getApplication().getStatus();
    try {
      status.startProgress(processName, components.size());
      int progress = 0;
      if (groupingUsed) {
        HashMap<ItoRow, ItoRow> rowMap = new HashMap<ItoRow, ItoRow>(1001);

        // Split components into rows as a result of classification columns
        for (IComponent component : components) {
          checkForInterruption();
          ItoRow nr = new ItoRow(this, component);
          ItoRow[] newRows = splitRows(nr, rowMap, firstColumn, lastColumn);
          for (ItoRow newRow : newRows) {
            ItoRow oldRow = rowMap.get(newRow);
            if (oldRow != null) {
              oldRow.add(component);
            } else {
              rowMap.put(newRow, newRow);
            }
          }
          status.updateProgress(processName, progress++);
        }

        // Add rows to row list
        Collection<ItoRow> newRows = rowMap.values();
        rowList.addAll(currentRow, newRows);
        currentRow += newRows.size();

        // Then, Calculate other column values using for each row
        progress = 0;
        for (int i = firstRow; i < currentRow; i++) {
          checkForInterruption();
          ItoRow itoRow = rowList.get(i);
          itoRow.calculateNonGroupingColumns(this, firstColumn, lastColumn);
          status.updateProgress(processName, progress++);
        }
        status.endProgress(processName);

      } else { // grouping is not used

        rowList.ensureCapacity(rowList.size() + components.size());

        boolean hasHyperlinkColumn = false;
        for (int c = firstColumn; c < lastColumn && !hasHyperlinkColumn; c++) {
          hasHyperlinkColumn |= isHyperlinkColumn(c);
        }

        // Split components into rows as a result of hyperlinks
        for (IComponent component : components) {
          checkForInterruption();
          ItoRow row = new ItoRow(this, component);
          if (hasHyperlinkColumn) {
            Hyperlink[] hyperlinks = ((Item) component).getSortedHyperlinks();
            // Create a row for every hyperlink
            if (hyperlinks.length > 0) {
              for (Hyperlink hyperlink : hyperlinks) {
                ItoRow newRow = new ItoRow(this, component);
                newRow.calculateGroupingColumns(this, firstColumn, lastColumn);
                newRow.calculateNonGroupingColumns(this, firstColumn, lastColumn);
                for (int c = firstColumn; c < lastColumn; c++) {
                  if (isHyperlinkColumn(c)) {
                    ItoColumn column = getColumn(c);
                    newRow.setValue(column.getValue(hyperlink), c);
                  }
                }
                rowList.add(currentRow++, newRow);
              }
            } else {
              row.calculateGroupingColumns(this, firstColumn, lastColumn);
              row.calculateNonGroupingColumns(this, firstColumn, lastColumn);
              rowList.add(currentRow++, row);
            }
          } else {
            row.calculateGroupingColumns(this, firstColumn, lastColumn);
            row.calculateNonGroupingColumns(this, firstColumn, lastColumn);
            rowList.add(currentRow++, row);
          }
          status.updateProgress(processName, progress++);
        }
      }

      numberOfNewRows = rowList.size() - originalRowCount;

      // Skipped columns should not be skipped for new calculations
      for (int i = firstColumn; i < lastColumn; i++) {
        ItoColumn column = columns.get(i);
        column.setSkipped(false);
      }

      // Calculate values to scripted columns
      for (int i = firstRow; i < currentRow; i++) {
        checkForInterruption();
        ItoRow itoRow = rowList.get(i);
        if (!itoRow.calculateScriptedColumns(this, firstColumn, lastColumn)) {
          // Scripting was problematic so stop calculations
          break;
        }
        status.updateProgress(processName, progress++);
      }

      List<ItoRow> subRowList = rowList.subList(firstRow, firstRow + numberOfNewRows);
      Collections.sort(subRowList, new ItoRowComparator(this));
    } finally {
      status.endProgress(processName);
    }
    return numberOfNewRows;
  }

  private boolean isHyperlinkColumn(int columnIndex) {
    if (columns.get(columnIndex) instanceof IdentificationTypeColumn) {
      IdentificationTypeColumn idColumn = (IdentificationTypeColumn) columns.get(columnIndex);
      return idColumn.getColumnType() == IdentificationTypeColumn.ColumnType.HYPERLINK;
    } else {
      return false;
    }
  }

  private int getRelationColumnIndex(int startColumn) {
    for (int i = startColumn; i < columns.size(); i++) {
      if (columns.get(i) instanceof RelationColumn) {
        return i;
      }
    }
    return columns.size();
  }

  private void recalculateAll(boolean supressWarningDialog) throws InterruptedException {
    // Do the recalculation by doing all columns between relation columns
    // separately and finding additional relation components with recursion
    ItoView view = ItoPlugin.getInstance().getView();
    String processName = view.getName();

    this.rows = new ItoRow[0];

    // Fetch components filtered with scopes into array
    Collection<IComponent> components = getItoComponents(supressWarningDialog);
    ArrayList<ItoRow> rowList = new ArrayList<ItoRow>();

    // Start recalculation
    int relColumn = getRelationColumnIndex(0);
    recalculateSet(0, 0, relColumn, rowList, components, useGrouping, processName);

    // Then make row copies as needed by row relation columns. They will
    // process their arriving sub rows themselves.
    createRowCopiesIfNecesary(processName, rowList);

    // Remove empty rows as they are unnecessary and they may cause
    // problems later
    Iterator<ItoRow> iter = rowList.iterator();
    while (iter.hasNext()) {
      ItoRow itoRow = iter.next();
      if (itoRow.isEmpty()) {
        iter.remove();
      }
    }

    rows = rowList.toArray(new ItoRow[rowList.size()]);

    for (int i = 0; i < rows.length; i++) {
      rows[i].setId(i);
    }

    // CustomColorColumns need some extra handling in case of document
    // updates
    for (ItoColumn column : columns) {
      if (column instanceof CustomColorColumn) {
        ((CustomColorColumn) column).resetValues(this);
      }
    }

    ProductModelHandlingPlugin.getInstance().setModelModified(false);
  }

  private void createRowCopiesIfNecesary(String processName, ArrayList<ItoRow> rowList)
      throws InterruptedException {
    // Then make row copies as needed by row relation columns. They will
    // process their arriving sub rows themselves.
    for (int c = 0; c < columns.size(); c++) {
      ItoColumn column = columns.get(c);
      if (column instanceof RelationColumn) {
        RelationColumn relationColumn = (RelationColumn) column;
        int c2 = getRelationColumnIndex(c + 1);
        for (int i = 0; i < rowList.size(); i++) {
          checkForInterruption();
          ItoRow itoRow = rowList.get(i);
          Collection<IComponent> newComponents = relationColumn.getRelated(itoRow);
          if (!newComponents.isEmpty()) {
            // Recalculate rows that are between relation columns
            int numberOfNewRows =
                recalculateSet(i + 1, c, c2, rowList, newComponents, useGrouping
                    && relationColumn.isUsedInGrouping(), processName);

            // Fill relation column cells
            for (int j = 0; j < numberOfNewRows; j++) {
              checkForInterruption();
              i++;
              ItoRow newItoRow = rowList.get(i);
              Object value = relationColumn.getRelationColumnValue(newItoRow);
              newItoRow.setValue(value, c);
            }
          }
        }
      }
    }
  }

  /**
   * Replaces any {@link ClassificationColorColumn} with a regular
   * {@link CustomColorColumn} referring to the first classification column.
   */
  private void replaceClassificationColorColumns() {
    ItoColumn classificationColumn = null;
    for (int c = 0; c < columns.size(); c++) {
      ItoColumn column = columns.get(c);
      if (column instanceof ClassificationColumn) {
        classificationColumn = column;
        break;
      }
    }

    for (int c = 0; c < columns.size(); c++) {
      ItoColumn column = columns.get(c);
      if (column instanceof ClassificationColorColumn) {
        CustomColorColumn colorColumn = new CustomColorColumn();
        colorColumn.setName(column.getName());
        colorColumn.setReferredColumn(classificationColumn);
        columns.set(c, colorColumn);
      }
    }
  }

  /**
   * Reads the object in a custom way so that we are compatible with previous
   * versions of ITO report. This is mainly about converting the stored
   * component classes and disciplines into filters.
   */
  private void readObject(ObjectInputStream stream) throws IOException,
      ClassNotFoundException {
    ObjectInputStream.GetField gf = stream.readFields();
    ObjectStreamClass osc = gf.getObjectStreamClass();

    name = (String) gf.get("name", null);
    description = "";
    if (osc.getField("description") != null) {
      description = (String) gf.get("description", "");
    }
    preCheckedRuleNames = new ArrayList<String>(2);
    if (osc.getField("preCheckedRuleNames") != null) {
      preCheckedRuleNames = (ArrayList<String>) gf.get("preCheckedRuleNames", null);
    }
    columns = (ArrayList<ItoColumn>) gf.get("columns", null);
    rows = (ItoRow[]) gf.get("rows", null);
    template = (File) gf.get("template", null);
    reportTitle = (String) gf.get("reportTitle", null);
    if (osc.getField("templateResourceString") != null) {
      templateResourceString = (String) gf.get("templateResourceString", null);
    }
    if (osc.getField("pluginTasks") != null) {
      pluginTasks = (ArrayList<PluginTask>) gf.get("pluginTasks", null);
    }
    inSync = gf.get("inSync", true);
    isPlainReport = gf.get("isPlainReport", true);
    useGrouping = gf.get("useGrouping", true);
    useSelection = gf.get("useSelection", false);

    if (description == null) {
      description = "";
    }

    List<PluginTask> pluginTasks = getPluginTasks();
    if (preCheckedRuleNames.size() > 0 && pluginTasks.isEmpty()) {
      ArrayList<PluginTask> tasks = new ArrayList<PluginTask>(preCheckedRuleNames.size());
      for (String ruleset : preCheckedRuleNames) {
        ResourceFile rr = new ResourceFile(new File(ruleset), ResourceType.Ruleset.name());
        tasks.add(new RulesetPluginTask(rr));
      }
      setPluginTasks(tasks);
    }

    replaceClassificationColorColumns();
    preCheckedRuleNames.clear();

    if (osc.getField("filters") == null) {
      BuildingIndustryDomains[] domains = new BuildingIndustryDomains[0];
      if (osc.getField("domains") != null) {
        domains = (BuildingIndustryDomains[]) gf.get("domains", null);
      }
      HashSet<Class<? extends Entity>> componentClasses = new HashSet<Class<? extends Entity>>();
      if (osc.getField("componentClasses") != null) {
        componentClasses =
            (HashSet<Class<? extends Entity>>) gf.get("componentClasses", null);
      }

      filters = FilteringUtils.convertClassesAndDisciplinesToFilter(domains, componentClasses);
    } else {
      filters = (Vector<ClassAndPropertyFilter>) gf.get("filters", null);
    }
    if (filters == null) {
      filters = new Vector<ClassAndPropertyFilter>();
    }

    if (osc.getField("reportCompositeComponents") != null) {
      boolean reportCompositeComponents = gf.get("reportCompositeComponents", true);
      if (!reportCompositeComponents) {
        ClassAndPropertyFilter f = new ClassAndPropertyFilter();
        f.setClazz(Entity.class);
        f.setFilterState(ClassAndPropertyFilter.FilterState.exclude);
        PropertyReference ref = new RelationPropertyReference(
            RelationReference.getRelationReference(SDecomposes.class, null), false, false);
        f.setPropertyReference(ref);
        f.setOperator(Operators.IS_NOT_EMPTY);
        filters.add(0, f);
      }
    }
  }

  /**
   * Writes the object in a custom way so that we are compatible with previous
   * versions of ITO report. The component classes and disciplines of the
   * filters are stored as well.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    // Before storing, create classes and disciplines HashSet so that they get
    // stored.
    componentClasses = new HashSet<Class<?>>(FilteringUtils.getComponentClasses(filters));
    domains = FilteringUtils.getDisciplines(filters);
    stream.defaultWriteObject();
    componentClasses = null;
    domains = null;
  }

  /**
   * Adds a property set to the model which stores {@link UserDefinedRelations}
   * for all the {@link RelationColumn}. This value is non null only in the case
   * they refer to {@link HasDatabaseProperties}.
   */
  public void storeRelationNames() {
    ArrayList<String> relationNames = new ArrayList<String>();
    for (ItoColumn column : getColumns()) {
      String name = null;
      if (column instanceof RelationColumn) {
        RelationReference reference = ((RelationColumn) column).getRelationReference();
        name = reference.isUserDefinedRelation() ? reference.getRelationEnum().name() : null;
      }
      relationNames.add(name);
    }
    String[] names = relationNames.toArray(new String[relationNames.size()]);
    removeExtensionProperty(RELATION_NAME_PSET);
    PropertySet pset = new PropertySet(this);
    pset.addProperty("NAMES", new ObjectProperty<String[]>(this, names));
    addExtensionProperty(RELATION_NAME_PSET, pset);
  }

  /**
   * Sets the {@link RelationColumn}'s {@link RelationReference} to
   * {@link HasDatabaseProperties} if one of extension property sets can be
   * found.
   */
  public void restoreRelationNames() {
    PropertySet pset = (PropertySet) getExtensionProperty(RELATION_NAME_PSET);
    if (pset != null) {
      @SuppressWarnings("unchecked")
      ObjectProperty<String[]> property = (ObjectProperty<String[]>) pset.getProperty("NAMES");
      String[] names = property.getValue();
      for (int i = 0; i < names.length; i++) {
        ItoColumn column = getColumn(i);
        if (names[i] != null && column instanceof RelationColumn) {
          UserDefinedRelations relation = UserDefinedRelations.valueOf(names[i]);
          ((RelationColumn) column).setRelationReference(
              RelationReference.getRelationReference(HasDatabaseProperties.class, relation));
        }
      }
    }
    removeExtensionProperty(RELATION_NAME_PSET);
  }

  /**
   * @return an unmodifiable list of the {@link PluginTask}s of this report, or
   *         an empty list if none are set
   */
  public List<PluginTask> getPluginTasks() {
    if (pluginTasks != null) {
      return Collections.unmodifiableList(pluginTasks);
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Sets the {@link PluginTask}s of this report. An empty or <code>null</code>
   * list clears them.
   *
   * @param pluginTasks
   *          the {@link PluginTask}s to set
   */
  public void setPluginTasks(List<PluginTask> pluginTasks) {
    if (pluginTasks == null || pluginTasks.isEmpty()) {
      this.pluginTasks = null;
    } else {
      if (this.pluginTasks == null) {
        this.pluginTasks = new ArrayList<PluginTask>(pluginTasks);
      } else {
        this.pluginTasks.clear();
        this.pluginTasks.addAll(pluginTasks);
      }
    }
    setModified();
  }

  public void getDefaultPluginTasks(Collection<PluginTask> result) {
    Collection<BuildingIndustryDomains> list = FilteringUtils.getDomains(filters);
    if (!list.isEmpty() && !list.contains(BuildingIndustryDomains.ANY)) {
      result.add(new DisciplinePluginTask(list));
    }
    for (ItoColumn column : getColumns()) {
      if (column instanceof ClassificationColumn) {
        result.add(new ClassificationPluginTask(((ClassificationColumn) column).getClassification()));
      }
    }
  }

  public boolean isInSync() {
    ItoRow[] rs = getRows();
    return inSync || rs == null || rs.length == 0;
  }

  public void setInSync(boolean inSync) {
    this.inSync = inSync;
  }
}
