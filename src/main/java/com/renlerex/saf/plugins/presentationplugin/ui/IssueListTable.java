package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.sort.TableSortController;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table for showing an issue list.
 * 
 */
public final class IssueListTable
    extends SafTable
    implements ListSelectionListener
{

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(IssueListTable.class);
    private boolean readyForSorting = true;
    /**
     * Holds one key per non-mark column, kept in view order by orderSortKeys. With the mark column
     * at view 0, view column i has its key at i - 1.
     */
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    TableSortController<TableModel> sorter;

    IssueListTable(PresentationListModel model)
    {
        super(model);

        setColumnControlVisible(true);
        String tooltip = PresentationPlugin.getInstance().getString("IssueList.ColumnControl.TOOLTIP");
        ColumnControlButton controlButton = new ILColumnControlButton(this);
        setColumnControl(controlButton);
        getColumnControl().setToolTipText(tooltip);

        setAutoCreateRowSorter(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        getTableHeader().setReorderingAllowed(true);
        // Popup on the header for choosing the sort order of a column.
        getTableHeader().addMouseListener(new IssueListTableHeaderMouseAdapter());

        // Keeps the selection on the same issues when rows are re-sorted.
        setUpdateSelectionOnSort(true);

        addMouseListener(new IssueListTableMouseAdapter());

        setDefaultRenderer(Boolean.class, new MarkColumnRenderer());
        setDefaultRenderer(String.class, new StringTableCellRenderer());
        setDefaultEditor(Boolean.class, new MarkColumnEditor());
        setDefaultRenderer(Date.class, new DefaultTableCellRenderer()
        {

            private static final long serialVersionUID = 1L;
            private final DateFormat dateFormat =
                UnitSettingPlugin.getInstance().getDateFormat();

            @Override
            protected void setValue(Object value)
            {
                setText(value == null ? "" : dateFormat.format(value));
            }
        });

        // Assumes the row sorter installed by the superclass is a TableSortController.
        sorter = (TableSortController<TableModel>) getRowSorter();
        // Clicking a header does not sort. The order comes only from the sort keys set here and
        // from the header popup.
        sorter.setSortable(false);

        // Sets column visibilities and sort keys according to the settings file. If no sort keys
        // were read from the file, default sort keys are created for the visible columns.
        HashSet<Integer> visibleColumns = loadColumnsFromSettingsFile(sorter);
        initDefaultColumns(visibleColumns);
        // The list is empty when the file gave no keys, which includes every fallback case.
        if (sortKeys.size() == 0)
        {
            setSortKeys();
        }

        createColumnModelListener();

        createMouseListener();

        createHierarchyListeners();

        packAll();
    }

    /**
     * Loads the column settings from file {@code IssueListSettings.xml}. If the file could be read,
     * orders the columns and returns IDs of the visible columns. If the file does not exist or the
     * columns could not be read, the default columns will be returned but not loaded.
     */
    private HashSet<Integer> loadColumnsFromSettingsFile(TableSortController<TableModel> sorter)
    {
        HashSet<Integer> visibleColumns = new HashSet<Integer>();
        // The mark column (model index 0) is always visible. Without a settings folder only it is
        // returned.
        visibleColumns.add(0);

        File settingsFolder = Application.getSettingsFolder();
        if (settingsFolder != null)
        {
            String fileName = "IssueListSettings.xml";
            File issueListSettingsFile = new File(settingsFolder, fileName);

            SAXBuilder builder = new SAXBuilder();
            // The settings file needs no external entities.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try
            {
                /* Load all the settings I need */
                Document document = builder.build(issueListSettingsFile);
                Element columns = document.getRootElement();

                // A root without children counts as a failure, so defaults are used.
                if (columns.getChildren().size() < 1)
                {
                    throw new Exception("init default columns");
                }

                ArrayList<RowSorter.SortKey> sortKeysFromFile = new ArrayList<RowSorter.SortKey>();

                Iterator iter = columns.getChildren("column").iterator();
                while (iter.hasNext())
                {
                    Element column = (Element) iter.next();

                    int columnViewIndex = Integer.parseInt(column.getAttributeValue("position"));
                    int columnModelIndex = Integer.parseInt(column.getAttributeValue("id"));
                    // Position is a view index. View 0 holds the mark column, so saved positions
                    // start at 1. These moves run before initDefaultColumns applies visibility.
                    moveColumn(convertColumnIndexToView(columnModelIndex), columnViewIndex);

                    // Load sort keys for the columns from file.
                    SortOrder s;
                    // Any value other than "ascending", ignoring case, means descending;
                    // getSettingsAsXml writes SortOrder names such as "ASCENDING".
                    if (column.getAttributeValue("order").equalsIgnoreCase("ascending"))
                    {
                        s = SortOrder.ASCENDING;
                    }
                    else
                    {
                        s = SortOrder.DESCENDING;
                    }

                    visibleColumns.add(columnModelIndex);
                    // Positions must run 1, 2, 3 in file order, since each key is inserted at
                    // position - 1. For example, a first entry with position 3 calls add(2, ...)
                    // on an empty list, which throws and falls back to the defaults with any
                    // earlier column moves already applied.
                    sortKeysFromFile.add(columnViewIndex - 1,
                        new RowSorter.SortKey(columnModelIndex, s));
                }

                sortKeys = sortKeysFromFile;
                sorter.setSortKeys(sortKeys);
            }
            catch (Exception e)
            {
                // Any failure (missing file, empty root, missing or non-numeric attribute) makes
                // model columns 0 to 5 visible and leaves the sort keys empty, so the constructor
                // creates default keys.
                visibleColumns.add(1);
                visibleColumns.add(2);
                visibleColumns.add(3);
                visibleColumns.add(4);
                visibleColumns.add(5);
                return visibleColumns;
            }
        }
        return visibleColumns;
    }

    private void createHierarchyListeners()
    {
        addHierarchyBoundsListener(new HierarchyBoundsListener()
        {

            @Override
            public void ancestorResized(HierarchyEvent e)
            {
                updateAutoResizeMode();
            }

            @Override
            public void ancestorMoved(HierarchyEvent e)
            {
                // do nothing
            }
        });

        addHierarchyListener(new HierarchyListener()
        {

            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                if (isDisplayable())
                {
                    updateAutoResizeMode();
                }
            }
        });
    }

    private void createMouseListener()
    {
        getTableHeader().addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Rebuilds the keys once, after the press or drag is over.
                readyForSorting = true;
                setSortKeys();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // A header drag fires columnMoved repeatedly, so setSortKeys is suspended while
                // the button is down.
                readyForSorting = false;
            }
        });
    }

    private void createColumnModelListener()
    {
        getColumnModel().addColumnModelListener(new TableColumnModelListener()
        {

            @Override
            public void columnSelectionChanged(ListSelectionEvent e)
            {
                // do nothing
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e)
            {
                // Showing or hiding a column changes both the set of sort keys and the table's
                // preferred width.
                setSortKeys();
                updateAutoResizeMode();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e)
            {
                setSortKeys();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e)
            {
                // do nothing
            }

            @Override
            public void columnAdded(TableColumnModelEvent e)
            {
                setSortKeys();
                updateAutoResizeMode();
            }
        });
    }

    private void initDefaultColumns(HashSet<Integer> visibleColumns)
    {
        // Set the visibility of columns according to the settings file. Mark column pre-configured
        // for presence and width.
        for (TableColumn c : getColumns(true))
        {
            // getColumns(true) includes hidden columns, so visibility is applied to every column.
            if (c instanceof TableColumnExt)
            {
                if (visibleColumns.contains(c.getModelIndex()))
                {
                    ((TableColumnExt) c).setVisible(true);
                }
                else
                {
                    ((TableColumnExt) c).setVisible(false);
                }

                // The mark column cannot be hidden and has a fixed width and its own header
                // renderer.
                if (c.getModelIndex() == 0)
                {
                    ((TableColumnExt) c).setHideable(false);
                    c.setPreferredWidth(25);
                    c.setMinWidth(25);
                    c.setMaxWidth(25);
                    c.setHeaderValue(Boolean.TRUE);
                    c.setHeaderRenderer(new MarkColumnRenderer());
                }
            }
        }
    }

    void updateAutoResizeMode()
    {

        int mode = JTable.AUTO_RESIZE_OFF;
        // When narrower than its preferred width, the table keeps its column widths; otherwise the
        // following columns absorb the width.
        if (getWidth() < getPreferredSize().getWidth())
        {
            mode = JTable.AUTO_RESIZE_OFF;
        }
        else
        {
            mode = JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
        }
        // Set only on a change, to avoid a needless relayout.
        if (mode != getAutoResizeMode())
        {
            setAutoResizeMode(mode);
        }
    }

    /**
     * Sets the correct sort keys, when visible column is changed or order changed, or sort key
     * changed
     */
    public void setSortKeys()
    {
        if (readyForSorting)
        {
            // Missing keys are appended before reordering, so new columns land in their view
            // position. Nothing happens while readyForSorting is false.
            addSortKeysForColumnsIfMissing();
            TableSortController<TableModel> sorter = (TableSortController<TableModel>) getRowSorter();
            orderSortKeys();
            sorter.setSortKeys(sortKeys);
        }
    }

    /**
     * Rebuilds the list by walking the visible columns left to right, so keys for hidden columns
     * are dropped. For example, view [mark, 3, 1] with keys [(1,ASC),(3,DESC)] gives
     * [(3,DESC),(1,ASC)].
     */
    private void orderSortKeys()
    {
        List<RowSorter.SortKey> newSortKeys = new ArrayList<RowSorter.SortKey>();
        // Reorder sort keys by ordered columns
        for (int i = 0; i < getColumnCount(false); i++)
        {
            int modelIndex = convertColumnIndexToModel(i);
            if (modelIndex != 0)
            {
                for (RowSorter.SortKey s : sortKeys)
                {
                    if (s.getColumn() == modelIndex)
                    {
                        RowSorter.SortKey temp = s;
                        newSortKeys.add(temp);
                    }
                }
            }
        }
        sortKeys = newSortKeys;
    }

    /**
     * When new columns added, add sort keys, meanwhile disable the columns from being sorted
     */
    private void addSortKeysForColumnsIfMissing()
    {
        for (int i = sortKeys.size(); i < getColumnCount(false); i++)
        {
            if (convertColumnIndexToModel(i) != 0)
            {
                // View column i needs key i - 1, so a key is appended only when i exceeds the key
                // count. For example, with the mark column plus three columns and two keys, i = 2
                // is skipped and i = 3 appends a key for view column 3.
                if (i > sortKeys.size())
                {
                    sortKeys.add(new RowSorter.SortKey(convertColumnIndexToModel(i),
                        SortOrder.ASCENDING));
                    sorter.setSortable(i, false);
                }
            }
        }
    }

    private final class ILColumnControlButton
        extends ColumnControlButton
    {

        private static final long serialVersionUID = 1L;

        /**
         * Creates a ColumnControlButton on the given table.
         * 
         * @param table the JXTable for which to show controls.
         */
        private ILColumnControlButton(JXTable table)
        {
            super(table);
        }

        @Override
        protected ColumnControlPopup createColumnControlPopup()
        {
            return new ILColumnControlPopup();
        }

        @Override
        protected List getColumnControlActionKeys()
        {
            // means no actions.
            return Collections.emptyList();
        }

        /**
         * ILColumnControlPopup extends {@code DefaultColumnControlPopup} to show a check sign on
         * the mark column
         * 
         */
        class ILColumnControlPopup
            extends DefaultColumnControlPopup
        {

            /**
             * Instantiates the instance to work for the outer class.
             */
            ILColumnControlPopup()
            {
                super();

            }

            @Override
            public void addVisibilityActionItems(List<? extends AbstractActionExt> actions)
            {
                JCheckBoxMenuItem chk;

                for (int i = 0; i < actions.size(); i++)
                {
                    AbstractActionExt action = actions.get(i);
                    chk = new JCheckBoxMenuItem(action);

                    // Show a disabled check sign on mark column popup
                    if (i == 0)
                    {
                        // The first action is taken to belong to the mark column. Its item is
                        // disabled and always checked, so that column cannot be hidden from the
                        // popup.
                        chk = new JCheckBoxMenuItem("");
                        chk.setEnabled(false);
                        chk.setSelected(true);
                        chk.setHideActionText(true);
                        final ImageIcon markIcon =
                            new ImageIcon(
                                PresentationPlugin.class
                                    .getResource(PresentationPlugin.getInstance().getResources()
                                        .getString("IssueSorterViewFlag.SMALL_ICON")));
                        JLabel label = new JLabel(markIcon);
                        label.setBorder(new EmptyBorder(0, 30, 1, 1));
                        chk.setLayout(new FlowLayout(FlowLayout.LEFT));
                        chk.add(label);
                    }
                    else
                    {
                        chk.setSelected(action.isSelected());
                    }

                    chk.addItemListener(action);
                    super.addItem(chk);
                }
            }

        }
    }

    /**
     * Listener for mouse events on the issue list table
     * 
     */
    final class IssueListTableMouseAdapter
        extends PopupMenuListener
        implements MouseMotionListener
    {
        private SafPopupMenu issueListPopup;

        @Override
        public void showPopup(MouseEvent e)
        {
            // show popup window when clicking the right button of mouse
            PresentationPlugin plugin = PresentationPlugin.getInstance();
            PresentationPluginPanel panel = plugin.getPanel();
            JTable presentationList = panel.getPresentationList();
            // do not show the pop up menu for the zero rows table or no row selected case
            if ((presentationList != null) && (presentationList.getRowCount() > 0)
                && (presentationList.getSelectedRow() >= 0))
            {
                final PresentationPluginPanel pluginPanel =
                    PresentationPlugin.getInstance().getPanel();
                // Show in results is enabled only for exactly one current slide that has a source.
                if (pluginPanel.getCurrentSlide() != null
                    && pluginPanel.getCurrentSlide().getSource() != null
                    && pluginPanel.getCurrentSlides().length == 1)
                    pluginPanel.getShowInResultsAction().setEnabled(true);
                else
                    pluginPanel.getShowInResultsAction().setEnabled(false);

                getIssueListTablePopup().show((Component) e.getSource(), e.getX(), e.getY());
            }

        }

        private SafPopupMenu getIssueListTablePopup()
        {
            // Fetches the panel's shared slide-list popup on every show rather than caching it.
            issueListPopup = PresentationPlugin.getInstance().getPanel().getSlideListPopup();
            return issueListPopup;
        }
    }

    /**
     * Listener for mouse events on the issue list table's header
     * 
     */
    final class IssueListTableHeaderMouseAdapter
        extends PopupMenuListener
        implements MouseMotionListener
    {
        private SafPopupMenu issueListPopup;
        private final SetSortOrderAction ascendingAction = new SetSortOrderAction(
            "SetAscendingAction", SortOrder.ASCENDING);
        private final SetSortOrderAction descendingAction = new SetSortOrderAction(
            "SetDescendingAction", SortOrder.DESCENDING);

        @Override
        public void showPopup(MouseEvent e)
        {
            int viewIndex = columnAtPoint(e.getPoint());
            int modelIndex = convertColumnIndexToModel(viewIndex);

            // columnAtPoint returns -1 outside any column, which converts to -1 here, so no popup
            // appears there either.
            if (modelIndex > 0)// do not show the popup menu for the mark column
            {
                ascendingAction.setColumn(viewIndex);
                descendingAction.setColumn(viewIndex);
                // Looks up the key of the clicked column in sortKeys. If no key is found, both
                // actions keep the enabled state left from the previous popup.
                RowSorter.SortKey key = null;
                for (RowSorter.SortKey k : sortKeys)
                {
                    if (k.getColumn() == modelIndex)
                    {
                        key = k;
                    }
                }

                // set the enabled or disable status for the ascending and descending menu items
                // through checking the sort keys
                if (key != null)
                {
                    if (key.getSortOrder().equals(SortOrder.ASCENDING))
                    {
                        ascendingAction.setEnabled(false);
                        descendingAction.setEnabled(true);
                    }
                    else
                    {
                        ascendingAction.setEnabled(true);
                        descendingAction.setEnabled(false);
                    }
                }
                // show popup
                getIssueListTableHeaderPopup().show((Component) e.getSource(), e.getX(), e.getY());
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Checked on both press and release because platforms differ in which of the two is
            // the popup trigger.
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopup(e);
            }
        }

        private SafPopupMenu getIssueListTableHeaderPopup()
        {
            if (issueListPopup == null)
            {
                issueListPopup = new SafPopupMenu();
                issueListPopup.add(ascendingAction);
                issueListPopup.add(descendingAction);
            }
            return issueListPopup;
        }

    }

    /**
     * Action for setting the sorting orders
     * 
     */
    private class SetSortOrderAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        SortOrder order;
        int column;

        SetSortOrderAction(String key, SortOrder o)
        {
            super(key, ItoPlugin.getInstance().getResources(), 1);
            order = o;
        }

        public void setColumn(int c)
        {
            column = c;
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (isEnoughModules())
            {
                // column is a view index; its key is looked up in sortKeys by the column's model
                // index. The new key is applied at once, without checking readyForSorting.
                int modelColumn = convertColumnIndexToModel(column);
                for (int sortKeyColumn = 0; sortKeyColumn < sortKeys.size(); sortKeyColumn++)
                {
                    if (sortKeys.get(sortKeyColumn).getColumn() == modelColumn)
                    {
                        sortKeys.set(sortKeyColumn, new RowSorter.SortKey(modelColumn, order));
                        sorter.setSortKeys(sortKeys);
                    }
                }
            }
        }
    }

    /**
     * Saves the settings to file
     * 
     * @param file to which the settings should be saved
     */
    public void saveSettings(File file)
    {
        // A null file is ignored, and write errors are only logged.
        if (file != null)
        {
            Element rootElement = getSettingsAsXml();
            try (FileOutputStream fileStream = new FileOutputStream(file))
            {
                XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
                Document doc = new Document(rootElement);
                outputter.output(doc, new BufferedOutputStream(fileStream));
            }
            catch (IOException e)
            {
                LOG.error("Could not save settings for issue details table.");
            }
        }
    }

    private Element getSettingsAsXml()
    {
        Element settings = new Element("columns");
        for (int i = 0; i < sortKeys.size(); i++)
        {
            RowSorter.SortKey key = sortKeys.get(i);
            Element column = new Element("column");

            column.setAttribute(new Attribute("id", key.getColumn() + ""));
            // Positions are 1-based because view 0 is the mark column; loading inserts at position
            // - 1. For example, keys [(3,DESCENDING),(1,ASCENDING)] write id 3 at position 1 and
            // id 1 at position 2.
            column.setAttribute(new Attribute("position", (i + 1) + ""));
            column.setAttribute(new Attribute("order", key.getSortOrder().name()));

            settings.addContent(column);
        }
        return settings;
    }

    /**
     * @param marked the mark state to be checked (true/false)
     * @return true if at least one of the selected rows has the given mark state
     */
    public boolean atLeastOneMarkStateInSelection(boolean marked)
    {
        // check the mark state of each of the selected rows, return true if any of the rows has the
        // given mark state
        for (int r : this.getSelectedRows())
        {
            // Rows are converted to model order because the view may be sorted; the mark state is
            // a Boolean in model column 0. An empty selection returns false.
            Object value = this.getModel().getValueAt(convertRowIndexToModel(r), 0);
            if (((Boolean) value).booleanValue() == marked)
            {
                return true;
            }
        }
        return false;
    }
}
