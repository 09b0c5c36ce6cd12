package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.classificationplugin.ClassificationUtils;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.jdom.Element;

/**
 * The table parameter is used for providing parameters for elements that have several values, i.e. for
 * example in checking locations of windows faces one has to provide more than one quadrangle
 */
public class TableParameter extends ConstraintParameter implements TableModelListener
{
    /**
     * Changing this breaks reading streams written with the current value.
     */
    static final long serialVersionUID = -8122763444046781462L;
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME";
    public static final String COLUMN_TOOLTIP_KEY = "COLUMN_TOOLTIP";
    /**
     * The table model cannot be serialized.
     */
    private transient DefaultTableParameterModel tableModel = null;
    /**
     * Optional data source requirement.
     */
    private transient DataSourceRequirement dataSourceRequirement = null;
    /**
     * Optional data source solution.
     */
    private DataSourceSolution dataSourceSolution = null;
    /**
     * Tooltips of the columns.
     */
    private LocalizedString[] columnToolTips = null;
    /**
     * Column ID:s which are used by {@link #getString(String)}
     * to get the column names and tooltips. Do not use the ID:s in the UI, rather the names and
     * tooltips.
     */
    private String[] columnIDs;
    /**
     * The mapping from the requirement to the solution. Transient, because it is created on demand from the requirement and solution. 
     */
    private transient DataSourceRequirementSolutionMap reqMap;

    /**
     * The constructor which will be used in the constraint definition
     *
     * @param nameID Parameter ID
     * @param columnIDs IDs for the columns
     */
    public TableParameter(Constraint rule, String nameID, String[] columnIDs)
    {
        super(rule, nameID);
        // This must be assigned before getColumnNames() runs. With columnIDs set, the names come
        // from getString. Otherwise getColumnNames finds no table model yet and gives no names.
        this.columnIDs = columnIDs;
        String[] columnNames = getColumnNames();
        setTableModel(new DefaultTableParameterModel(columnNames));
    }

    /**
     * The constructor, which creates the parameter on the fly. The ID :s are not used
     * (super.rule = null).
     *
     * @param nameID The parameter ID
     * @param displayName The parameter name
     * @param displayDescription The parameter description
     * @param model The table model.
     */
    public TableParameter(String nameID, LocalizedString displayName, LocalizedString displayDescription,
                          DefaultTableParameterModel model)
    {
        super(nameID, displayName, displayDescription, null);
        this.columnIDs = null;
        setTableModel(model);
    }

    /**
     * The constructor, which creates the parameter on the fly. The ID :s are not used
     * (super.rule = null).
     *
     * @param nameID The parameter ID
     * @param displayName The parameter name
     * @param displayDescription The parameter description
     * @param columnNames the column names, not null
     */
    public TableParameter(String nameID, LocalizedString displayName, LocalizedString displayDescription,
                          LocalizedString[] columnNames)
    {
        super(nameID, displayName, displayDescription, null);
        this.columnIDs = null;
        setTableModel(new DefaultTableParameterModel(columnNames, 0));
    }

    /**
     * The constructor, which creates the parameter on the fly. The ID :s are not used
     * (super.rule = null).
     *
     * @param nameID The parameter ID
     * @param displayName The parameter name
     * @param displayDescription The parameter description
     * @param columnNames the column names, not null
     * @param columnToolTips the tooltips of the columns, null if no tooltips used.
     */
    public TableParameter(String nameID, LocalizedString displayName, LocalizedString displayDescription,
                          LocalizedString[] columnNames, LocalizedString[] columnToolTips)
    {
        super(nameID, displayName, displayDescription, null);
        this.columnIDs = null;
        this.columnToolTips = columnToolTips;
        setTableModel(new DefaultTableParameterModel(columnNames, 0));
    }

    /**
     * The constructor, which creates the parameter on the fly. The ID :s are not used
     * (super.rule = null).
     *
     * @param nameID The parameter ID
     * @param displayName The parameter name
     * @param displayDescription The parameter description
     * @param columnNames the column names, not used; the columns come from the model
     * @param columnToolTips the tooltips of the columns, null if no tooltips used.
     * @param model The table model
     */
    public TableParameter(String nameID, LocalizedString displayName, LocalizedString displayDescription,
                          LocalizedString[] columnNames, LocalizedString[] columnToolTips, DefaultTableParameterModel model)
    {
        super(nameID, displayName, displayDescription, null);
        this.columnIDs = null;
        this.columnToolTips = columnToolTips;
        setTableModel(model);
    }

    /**
     * Sets the table model
     * @param tableModel the table model
     */
    public void setTableModel(DefaultTableParameterModel tableModel)
    {
        // Detach from the old model first, so later edits to it no longer overwrite this
        // parameter's value through tableChanged.
        if (this.tableModel != null)
        {
            this.tableModel.removeTableModelListener(this);
        }
        this.tableModel = tableModel;
        if (this.tableModel != null)
        {
            this.tableModel.addTableModelListener(this);
            // The value is taken from the new model's data, so the parameter and the model start
            // out holding the same rows.
            this.setValue(this.tableModel.getDataVector());
        }
        else
        {
            // With no model the value is cleared. The next getTableModel() call then builds an
            // empty model from the column names.
            this.setValue(null);
        }
    }

    /**
     * The returned GUI component as a part of the rule
     *
     * @return the GUI component
     */
    @Override
    public ConstraintParameterSettingPanel<TableParameter> getSettingParameterPanel()
    {
        if (this.settingPanel == null)
        {
            this.settingPanel = new TableParameterSettingPanel(this);
        }
        ((TableParameterSettingPanel)settingPanel).setOriginalDataSourceSolution(this.dataSourceSolution);
        return this.settingPanel;
    }

    /**
     * @return get the column names of the table model
     */
    public String[] getColumnNames()
    {
        String[] names = null;
        if (columnIDs != null)
        {
            names = new String[columnIDs.length];
            for (int i = 0; i < names.length; i++)
            {
                // The lookup key is the column ID plus ".COLUMN_NAME". For example, ID "width"
                // gives key "width.COLUMN_NAME".
                names[i] = getString(columnIDs[i] + "." + COLUMN_NAME_KEY);
            }
        }
        else if (this.tableModel == null)
        {
            // Without column IDs and without a model there are no column names yet.
            names = new String[0];
        }
        else
        {
            // From the table model.
            Vector columnIdentifiers = getTableModel().getColumnIdentifiers();
            names = new String[columnIdentifiers.size()];
            for (int i = 0; i < names.length; i++)
            {
                Object object = columnIdentifiers.get(i);

                // An identifier that is neither a LocalizedString nor a String leaves a null entry
                // in the returned array.
                if (object instanceof LocalizedString)
                {
                    names[i] = ((LocalizedString)object).getValue();
                }
                else if (object instanceof String)
                {
                    names[i] = (String)object;
                }
            }
        }
        return names;
    }

    /**
     * @return toolTip The tooltips of the columns, may be null
     */
    public String[] getColumnToolTips()
    {
        String[] tips = null;
        if (columnIDs != null)
        {
            tips = new String[columnIDs.length];
            for (int i = 0; i < tips.length; i++)
            {
                // This uses the key ID plus ".COLUMN_TOOLTIP". When there are column IDs they take
                // precedence over columnToolTips.
                tips[i] = getString(columnIDs[i] + "." + COLUMN_TOOLTIP_KEY);
            }
        }
        else if (columnToolTips != null)
        {
            tips = new String[columnToolTips.length];
            for (int i = 0; i < tips.length; i++)
            {
                tips[i] = columnToolTips[i].getValue();
            }
        }
        // This is null when there are neither column IDs nor tooltips.
        return tips;
    }

    /**
     * @param columnToolTips The columnToolTips to set.
     */
    public void setColumnToolTips(LocalizedString[] columnToolTips)
    {
        this.columnToolTips = columnToolTips;
    }

    /**
     * The method is used if only the table definition is wanted without the rule
     *
     * @param columnIDs array of IDs for the columns
     */
    public void setColumnIDs(String[] columnIDs)
    {
        // The field is assigned first because getColumnNames() below must read the new IDs.
        this.columnIDs = columnIDs;
        DefaultTableParameterModel tm = getTableModel();
        tm.setColumnCount(columnIDs.length);
        tm.setColumnIdentifiers(getColumnNames());
    }

    /**
     * @return the column IDs
     */
    public String[] getColumnIDs()
    {
        return this.columnIDs;
    }

    /**
     * Set the setting parameter panel.
     * @param panel the setting panel to set
     */
    public void setSettingParameterPanel(TableParameterSettingPanel panel)
    {
        this.settingPanel = panel;
    }
 
    /*
    ************************************************************************************************
    * Public API
    ************************************************************************************************
    */

    /**
     * Returns the parameter type.
     *
     * @return Parameter type.
     */
    @Override
    public ConstraintParameterTypeEnumeration getType()
    {
        return ConstraintParameterTypeEnumeration.TABLE;
    }

    /**
     * Gets the table model. 
     * @return The table model, not null
     */
    public DefaultTableParameterModel getTableModel()
    {
        // The model is created lazily, for example after deserialization, from the stored value
        // and the column names. It is registered as listened to, just as in setTableModel.
        if (this.tableModel == null)
        {
            Vector data = (Vector)this.getValue();
            if (data != null)
            {
                this.tableModel = new DefaultTableParameterModel(data, new Vector(Arrays.asList(
                        this.getColumnNames())));
            }
            else
            {
                this.tableModel = new DefaultTableParameterModel(this.getColumnNames());
            }
            this.tableModel.addTableModelListener(this);
        }
        return this.tableModel;
    }

    /**
     * @return the table used in the GUI as a part of the rule
     */
    public JTable getTable()
    {
        // This creates the setting panel if none exists yet.
        TableParameterSettingPanel settingParameterPanel = 
            (TableParameterSettingPanel)getSettingParameterPanel();
        return settingParameterPanel.getTable();
    }

    /**
     * Get the value as a string.
     *
     * @return Parameter value as a string.
     */
    @Override
    public String getValueAsString()
    {
        return "";
    }
    
    /**
     * Gets a deep copy of the object.
     *
     * @return Object copy.
     */
    @Override
    public Object cloneValue()
    {
        // Each row Vector is copied, so adding or removing cells in the copy leaves the model
        // alone. The cell objects themselves are shared with the model.
        DefaultTableParameterModel tableModel = this.getTableModel();
        Vector dataVector = tableModel.getDataVector();
        int siz = dataVector.size();
        Vector datas = new Vector(siz);
        for (int i = 0; i < siz; i++)
        {
            Vector row = new Vector((Vector)dataVector.elementAt(i));
            datas.add(row);
        }

        return datas;
    }

    /**
     * Sets the data.
     *
     * @param datas Vector of Vectors of datas.
     */
    @Override
    public void setValue(Object datas)
    {
        if (datas instanceof Vector)
        {
            DefaultTableParameterModel tableModel = this.getTableModel();
            // The lock on the model keeps the stored value and the model data from being changed
            // apart. setDataVector may fire tableChanged, which sets the value again from the
            // model's own data vector.
            synchronized (tableModel)
            {
                super.setValue(datas);
                tableModel.setDataVector((Vector)datas);
            }
        }
        else
        {
            // Values that are not a Vector, including null, reach only the superclass and leave
            // the model's rows untouched.
            super.setValue(datas);
        }
    }

    /*
    ************************************************************************************************
    * Internal methods.
    ************************************************************************************************
    */

    /**
     * Reads the parameter from the given input stream.
     *
     * @param ois ObjectInputStream to read the parameter from.
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // A stream written by writeObject always carries the column identifiers after the default
        // fields, but they are read back only when there is no rule or no column IDs. Otherwise
        // Java serialization skips the unread data, and getTableModel later rebuilds the model
        // from the stored value and getColumnNames().
        if ((this.rule == null) || (this.columnIDs == null))
        {
            Vector columnNames = (Vector)ois.readObject();
            this.setTableModel(new DefaultTableParameterModel((Vector)this.getValue(), columnNames));
        }
    }

    /**
     * Writes the parameter to the given output stream.
     *
     * @param oos ObjectOutputStream to write the parameter.
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
        // This is always written, even when the reader will not use it, so the stream layout does
        // not depend on rule or columnIDs.
        oos.writeObject(this.getTableModel().getColumnIdentifiers());
    }

    /**
     * Gets the data source requirement.
     * @return the data source requirement or null.
     */
    public DataSourceRequirement getDataSourceRequirement()
    {
        return this.dataSourceRequirement;
    }

    /**
     * Gets the data source solution.
     * @return the data source solution or null.
     */
    public DataSourceSolution getDataSourceSolution()
    {
        return this.dataSourceSolution;
    }

    /**
     * Sets a new data source requirement.
     * @param dataSourceRequirement the new data source requirement. May be null.
     */
    public void setDataSourceRequirement(DataSourceRequirement dataSourceRequirement)
    {
        this.dataSourceRequirement = dataSourceRequirement;
        this.reqMap = null;
        // The panel is only updated if it already exists. No panel is created here.
        if (settingPanel != null)
        {
            ((TableParameterSettingPanel)this.settingPanel).setDataSourceButtons(this.getDataSourceRequirementSolutionMap());
        }
    }

    /**
     * @param solution the dataSourceSolution to set
     */
    public void setDataSourceSolution(DataSourceSolution solution)
    {
        dataSourceSolution = solution;
        ((TableParameterSettingPanel)getSettingParameterPanel()).setDataSourceSolution(solution);
    }

    /**
     * Gets the data source requirement - solution map.
     * @return the map or null.
     */
    public DataSourceRequirementSolutionMap getDataSourceRequirementSolutionMap()
    {
        // The map is built once, on the first call that has a requirement. Later calls return that
        // same map. This gives null while no requirement has been set.
        if (dataSourceRequirement != null && reqMap == null)
        {
            reqMap = new DataSourceRequirementSolutionMap();
            reqMap.put(dataSourceRequirement, getDataSourceSolution());
        }
        return reqMap;
    }

    /**
     * Returns the default value of the parameter.
     *
     * @return Always null.
     */
    @Override
    public Object getDefaultValue()
    {
        return null;
    }

    /*
    ************************************************************************************************
    * TableModelListener.
    ************************************************************************************************
    */

    /**
     * Updates the parameter value from the data of the table model.
     *
     * @param evt the table model event
     */
    public void tableChanged(TableModelEvent evt)
    {
        // Every edit in the model is copied back as the parameter value, so getValue() follows
        // what the user typed.
        super.setValue(tableModel.getDataVector());
    }

    /**
     * Get the value in the cell.
     *
     * @param rowIndex Row index.
     * @param columnIndex Column index.
     * @return Cell value.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        TableModel tm = getTableModel();
        // Out-of-range indices give null instead of the exception the table model would throw.
        if ((rowIndex >= 0) && (rowIndex < tm.getRowCount()))
        {
            if ((columnIndex >= 0) && (columnIndex < tm.getColumnCount()))
            {
                return tm.getValueAt(rowIndex, columnIndex);
            }
        }
        return null;
    }

    /**
     * INTERNAL
     * The used pattern matching elementary is EXISTS and MATCHES
     * @param value the string value
     * @param pattern the pattern
     * @return the match points: 1 for an empty or wildcard pattern, the pattern complexity + 1 on a match,
     *         0 if there is no match
     */
    private static int getMatching(String value, String pattern)
    {
        int matching = 0;
        // A null, empty or "*" pattern scores 1 even when the value is null, so it acts as a
        // catch-all. A real match scores complexity + 1, so it beats a wildcard whenever the
        // pattern's complexity is above zero.
        if (pattern == null || pattern.equals("") || pattern.equals("*"))
        {
            matching = 1;
        }
        else if (value != null)
        {
            if (Operators.MATCHES.accept(value, pattern))
            {
                /* match points (MP) are the complexity of the pattern + 1 */
                matching = ClassificationUtils.getComplexity(pattern) + 1;
            }
        }
        return matching;
    }

    /**
     * Searches for the best matching row that matches the given strings in that order of the
     * columns.
     *
     * @param strings The classification bit strings
     * @param columns The columns to match classes
     * @return The row, or -1 if not found.
     */
    public int getMatchingRow(String[] strings, int[] columns)
    {
        // strings[j] is matched against column columns[j], so strings needs at least
        // columns.length entries. Scores add up per row. For example, "*" in both columns gives 1
        // + 1 = 2, while a match of complexity 3 plus "*" gives 4 + 1 = 5 and wins.
        int result = -1;
        int maxMatching = 0;
        TableModel tm = getTableModel();
        int rowCount = tm.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            int rowMatching = 0;
            for (int j = 0; j < columns.length; j++)
            {
                // Try to match with a pattern in the column in the current row.
                Object value = tm.getValueAt(i, columns[j]);
                String pattern = value != null ? value.toString().trim() : null;

                // If get a 0 match point, ignore this row.
                int matching = getMatching(strings[j], pattern);
                // A single failed column rules out the whole row, however well the other columns
                // scored.
                if (matching == 0)
                {
                    rowMatching = 0;
                    break;
                }
                // Update the matchpoint sum in the row.
                rowMatching += matching;
            }
            // The strict comparison keeps the first row on ties. A row scoring 0, including every
            // row when columns is empty, is never chosen, so -1 is returned.
            if (rowMatching > maxMatching)
            {
                maxMatching = rowMatching;
                result = i;
            }
        }
        return result;
    }

    /**
     * Searches for the best matching row that matches the given string from the specified column.
     *
     * @param string The string to be matched.
     * @param column The column.
     * @return The row, or -1 if not found.
     */
    public int getMatchingRow(String string, int column)
    {
        int result = -1;
        int maxMatching = 0;
        TableModel tm = getTableModel();
        int rowCount = tm.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            Object value = tm.getValueAt(i, column);
            String pattern = value != null ? value.toString().trim() : null;
            int matching = getMatching(string, pattern);
            // The first row with the highest score wins. Wildcard rows score 1, so they are chosen
            // only when no row scores higher.
            if (matching > maxMatching)
            {
                maxMatching = matching;
                result = i;
            }
        }
        return result;
    }

    /**
     * Gets all the matching rows that match the given string from the specified column.
     *
     * @param string The string to be matched.
     * @param column The columnIndex.
     * @return array of the rows, or empty array if not found.
     */
    public int[] getMatchingRows(String string, int column)
    {
        TableModel tm = getTableModel();
        int rowCount = tm.getRowCount();
        // This is sized for the worst case, where every row matches, and trimmed to the real count
        // below.
        int[] rows = new int[rowCount];
        int mathedCount = 0;
        for (int i = 0; i < rowCount; i++)
        {
            Object value = tm.getValueAt(i, column);
            String pattern = value != null ? value.toString().trim() : null;
            // Any score above 0 counts, so wildcard rows are returned together with real matches,
            // in ascending row order.
            if (getMatching(string, pattern) > 0)
            {
                rows[mathedCount++] = i;
            }
        }

        int[] result = new int[mathedCount];
        if (mathedCount > 0)
        {
            System.arraycopy(rows, 0, result, 0, result.length);
        }
        return result;
    }

    /*
    ************************************************************************************************
    * JDOM.
    ************************************************************************************************
    */

    /**
     * @return the JDOM element which represents the parameter
     */
    @Override
    public Element getDOMElement()
    {
        Element parameterElement = super.getDOMElement();
        // The table is written as a DisplayTable child instead, which is why getValueAsString()
        // gives no single display value.
        parameterElement.removeChild("DisplayValue");
        parameterElement.setAttribute("parametertype", "TABLE");
        Element tableElement = new SafElement("DisplayTable");
        parameterElement.addContent(tableElement);

        TableModel tableModel = getTableModel();
        int rows = tableModel.getRowCount();
        int columns = tableModel.getColumnCount();

        // Exporting needs the table from the setting panel, which is created here if it does not
        // exist yet.
        JTable table = ((TableParameterSettingPanel)getSettingParameterPanel()).getTable();

        String[] cellTypes = new String[columns];

        Element headerElement = (new SafElement("TableRow")).setAttribute("rowtype", "HEADER");
        tableElement.addContent(headerElement);
        Class[] columnClasses = new Class[columns];
        for (int column = 0; column < columns; column++)
        {
            headerElement.addContent((new SafElement("TableCell")).addContent(
                    tableModel.getColumnName(column)));
            columnClasses[column] = tableModel.getColumnClass(column);
        }
        for (int row = 0; row < rows; row++)
        {
            Element rowElement = (new SafElement("TableRow")).setAttribute("rowtype", "DATA");
            tableElement.addContent(rowElement);

            for (int column = 0; column < columns; column++)
            {
                Object data = tableModel.getValueAt(row, column);
                // Null cells are exported as an empty string and never reach the renderer.
                String sData = "";
                if (data != null)
                {
                    // The text is taken from the cell renderer, so the export shows the same
                    // formatted text as the table on screen. Only renderers that are neither text
                    // components nor labels fall back to toString().
                    TableCellRenderer renderer = table.getCellRenderer(row, column);
                    Component rendererComponent =
                        renderer.getTableCellRendererComponent(table, data, false, false, row, column);
                    if (rendererComponent instanceof JTextComponent)
                    {
                        sData = ((JTextComponent)rendererComponent).getText();
                    }
                    else if (rendererComponent instanceof JLabel)
                    {
                        sData = ((JLabel)rendererComponent).getText();
                    }
                    else
                    {
                        sData = data.toString();
                    }
                }
                // Columns whose class is a Number or a UnitFormat are marked NUMERIC. All others,
                // Object included, are marked STRING.
                if (Number.class.isAssignableFrom(columnClasses[column]) ||
                    UnitFormat.class.isAssignableFrom(columnClasses[column]))
                {
                    cellTypes[column] = "NUMERIC";
                }
                else
                {
                    cellTypes[column] = "STRING";
                }
                Element cellElement = new SafElement("TableCell").setAttribute("celltype", cellTypes[column]).addContent(sData);
                rowElement.addContent(cellElement);
            }
        }

        return parameterElement;
    }
}
