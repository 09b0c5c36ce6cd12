/*
 * Shows a dialog that lists imported models with their source files, lets the user pick one of
 * three update strategies per row, and lets the user point a row at another file. The constructor
 * fills the table model from the selected models that are not deleted. The header radio buttons
 * set one strategy for every row and record it as the dialog's default. The browse column and the
 * find/replace popup change file paths, and table events keep the OK button enabled only while
 * every row marked UPDATE has a file. On OK the strategies are written back to the models and
 * files are re-linked. Existing files marked UPDATE are then grouped by type, queued as one
 * ModelUpdateTask, and the layout holding the view captured in targetViewId is shown.
 */
package com.renlerex.saf.plugins.ifcplugin.ui;

import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.UpdateStrategy;
import com.renlerex.sae.renlerex.construction.ui.ItemTableCellRenderer;
import com.renlerex.sae.ui.FileNameTableCellRenderer;
import com.renlerex.sae.ui.IconHeaderRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.AbstractFindReplaceDialog;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.ifcplugin.ModelUpdateTask;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class IfcUpdateDialog
    extends OkCancelDialog
    implements TableModelListener, ItemListener
{

  /**
   * Captured while the dialog's fields initialise, from the unique id of the view returned by
   * Java3dPlugin's getThreeDView; okPressed later switches the perspective to the layout
   * containing this view.
   */
  private String targetViewId= setTargetViewId(
      Java3dPlugin.getInstance().getThreeDView().getUniqueId());

  /**
   * Stores the view id and returns it, so it can serve both as a setter and as the field
   * initializer above.
   */
  public String setTargetViewId(String targetViewName)
  {
    targetViewId = targetViewName;
    return targetViewId;
  }


  private static final long serialVersionUID = 1L;

  /**
   * Action which launches the FindReplaceDialog
   * for file replacement
   *
   */
  private class LaunchFindReplaceDialogAction
      extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    LaunchFindReplaceDialogAction()
    {
      // The resource key prefix and bundle come from IfcPlugin, so the menu text is looked up
      // there.
      super("IfcUpdateDialog.LaunchUpdateDialogAction", IfcPlugin.getInstance().getResources(),
            1);
      setEnabled(true);
    }

    /**
     * Perform action
     */
    @Override
    public void performAction(ActionEvent e)
    {
      // init is called on every launch, so the find and replace boxes are re-seeded from whichever
      // row is selected at that moment.
      findReplaceFileNamesDialog.init();
      Ui.centerInContainer(findReplaceFileNamesDialog, IfcUpdateDialog.this);
      findReplaceFileNamesDialog.setVisible(true);
    }

  }
  /**
   * A find/replace dialog which can be launched from the IfcUpdateDialog
   * in order to enable replacing parts of the file names (eg. D: ->
   * Z: in drive names)
   */
  private class FindReplaceFileNamesDialog
      extends AbstractFindReplaceDialog
  {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public FindReplaceFileNamesDialog()
    {
      super("Find/Replace File Names", false, false, true);
    }

    /**
     * Initialize the dialog
     */
    private void init()
    {
      // Only the first selected row seeds the dialog; with no selection (row -1) the boxes and
      // size are left as they were.
      int row = getTable().getSelectedRow();

      if (row >= 0)
      {
        Object value = getTable().getValueAt(row, FILE_COLUMN);

        if (value instanceof File)
        {
          // Use the directory of the file
          String url = ((File) value).getParentFile().getAbsolutePath();

          findComboBox.addItem(url);
          findComboBox.setSelectedItem(url);
          replaceComboBox.addItem(url);
          replaceComboBox.setSelectedItem(url);

          // Just guess that the dialog should be a bit larger than the
          // directory url itself, adding some extra area for buttons, checkboxes,
          // labels, etc.
          FontMetrics fontMetrics = getFontMetrics(getFont());
          // Width is 80 pixels plus the text width, never smaller than the current width and
          // capped at 500: a 300-pixel path on a 250-wide dialog gives 380, while a 600-pixel path
          // gives 680, capped to 500.
          int width = 80 + fontMetrics.stringWidth(url);
          width = Math.max(getWidth(), width);
          // Limit the width to 500
          width = Math.min(width, 500);
          setSize(width, getHeight());
        }
      }
    }

    /**
     * Finds the given string
     */
    @Override
    protected void find(String find, boolean matchCase)
    {
      // Find not supported
    }

    /**
     * Replace one instance of the find string
     */
    @Override
    protected void replace(String find, String replacement, boolean matchCase)
    {
      // Replace is not supported
    }

    /**
     * Replace all instances of the find string
     */
    @Override
    protected int replaceAll(String find, String replacement, boolean matchCase)
    {
      // matchCase picks the case-sensitive operator; otherwise the case-insensitive MATCHES
      // operator is used.
      OperatorInterface operator = matchCase ? Operators.MATCHES_CASE
                                 : Operators.MATCHES;
      int nr = 0;
      // Only the selected rows are rewritten, so the user must select the rows to change before
      // choosing Replace All.
      int[] rows = getTable().getSelectedRows();
      // The path is tested against the find text followed by '*', using the Operators pattern
      // syntax, so the find text is matched at the start of the path.
      String pattern = find + '*';

      for (int i = 0; i < rows.length; ++i)
      {
        int row = rows[i];
        Object value = tableModel.getValueAt(row, FILE_COLUMN);

        if (value instanceof File)
        {
          File file = (File) value;
          String path = file.getAbsolutePath();

          if (operator.accept(path, pattern))
          {
            // String.replace substitutes every literal occurrence of the find text, so with find
            // "D:" and replacement "Z:" the path D:\models\a.ifc becomes Z:\models\a.ifc.
            String replace = path.replace(find, replacement);
            File newFile = new File(replace);
            tableModel.setValueAt(newFile, row, FILE_COLUMN);

            // A row is switched to UPDATE only when the rewritten path exists; setting TRUE in
            // that column clears the other two strategy columns through
            // IfcFileTableModel.setValueAt.
            if (newFile.exists())
            {
              tableModel.setValueAt(Boolean.TRUE, row, UPDATE_COLUMN);
            }
            ++nr;
          }
        }
      }

      // The count covers every row whose path matched, whether or not its new file exists.
      return nr;
    }
  }

  /**
   * Predicate class for checking whether the file referenced by the table cell
   * still exists. Used for highlighting a table cell in red if the file doesn't
   * exist.
   *
   */
  private class FileExistsPredicate
      implements HighlightPredicate
  {
    /**
     * Tests if cell identified by adapter is highlighted.
     *
     * @param renderer the renderer component
     * @param adapter  the adapter pointing to the cell to check.
     * @return true if the cell identified by adapter is highlighted.
     */
    public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
    {
      // Cells that hold no File, including null file cells, are never highlighted; only a File
      // whose path does not exist on disk turns red.
      Object value = adapter.getValue();

      if (value instanceof File)
      {
        return !(((File) value).exists());
      }
      return false;
    }
  }

  /**
   * Class to draw radio button on header of IfcTable
   *
   *
   */
  private class RadioButtonHeaderRenderer
    extends IconHeaderRenderer
    implements MouseListener
  {
    private static final long serialVersionUID = 1L;
    /**
     * Index of the strategy column this header controls (0 to 2), compared with the header column
     * under the mouse.
     */
    private final int column;
    private final RadioButtonIcon button;

    public RadioButtonHeaderRenderer(int column, RadioButtonIcon button)
    {
      // The dialog's table header must already be the RuleTreeTableHeader when this runs, because
      // the listener below is registered on whatever header the table has now; getTable replaces
      // the header before building these renderers.
      super(IfcUpdateDialog.this.table.getTableHeader(), button);
      this.column= column;
      this.button= button;

      // Each of the three header renderers listens on the same header, so every release reaches
      // all three and each one reacts only when the point lies over its own column.
      IfcUpdateDialog.this.table.getTableHeader().addMouseListener(this);

    }

    /**
     * Scans the header rectangles and returns the view index of the column containing the point,
     * or -1 when the point is over none; view and model indexes match because column reordering is
     * disabled.
     */
    private int getColumn(JTableHeader header, Point p)
    {
      TableColumnModel model = header.getColumnModel();

      for (int column = 0; column < model.getColumnCount(); ++column)
      {
        if (header.getHeaderRect(column).contains(p))
        {
          return column;
        }
      }
      return -1;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      JTableHeader header = (JTableHeader) e.getSource();
      Point p = e.getPoint();
      int col = getColumn(header, p);
      if (this.column == col)
      {
        // Toggles rather than sets, so releasing on an already selected header turns it off and
        // the dialog default becomes DONT_UPDATE.
        button.isSelected = !button.isSelected;
        // Columns 0 to 2 all carry RadioButtonHeaderRenderer headers (set up in getTable), which
        // is what makes the cast safe and lets the three headers act as one radio group.
        for (int c = 0; c <= 2; c++)
        {
          if (c != this.column)
          {
            // deselect all other columns's buttons
            RadioButtonHeaderRenderer buttonRenderer = ((RadioButtonHeaderRenderer) IfcUpdateDialog.this.table
                .getColumn(c).getHeaderRenderer());
            buttonRenderer.button.isSelected = false;

          }
        }
        Boolean value= button.isSelected ? Boolean.TRUE : Boolean.FALSE;
        // Writes through the table model so that TRUE clears the other two strategy columns in
        // each row; FALSE clears only this column and leaves the others unchanged.
        for (int row= 0; row < IfcUpdateDialog.this.tableModel.getRowCount(); row++)
        {
          // set the value for all the rows in the table
          IfcUpdateDialog.this.tableModel.setValueAt(value, row, this.column);
        }

        // The header icons hold their own state outside the table model, so the header must be
        // repainted explicitly to show the new selection.
        IfcUpdateDialog.this.table.getTableHeader().repaint();
        // The recorded default is written to the current root model in okPressed.
        IfcUpdateDialog.this.defaultStrategy = this.button.isSelected ? this.button.strategy
                                                                      : UpdateStrategy.DONT_UPDATE;

      }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

  }

  private final class RadioButtonIcon
    implements Icon
  {
    /**
     * Two buttons are kept, one permanently selected and one not, so painting only needs to choose
     * between them and never changes button state.
     */
    private final JRadioButton buttonOn= new JRadioButton();
    private final JRadioButton buttonOff= new JRadioButton();
    private boolean isSelected= false;
    private final UpdateStrategy strategy;

    public RadioButtonIcon(UpdateStrategy strategy)
    {
      this.strategy= strategy;
      this.buttonOn.setText(strategy.toString());
      this.buttonOn.setToolTipText(strategy.getToolTip());
      this.buttonOn.setSize(this.buttonOn.getPreferredSize());
      this.buttonOn.setOpaque(false);
      this.buttonOn.setSelected(true);
      this.buttonOff.setText(strategy.toString());
      this.buttonOff.setToolTipText(strategy.getToolTip());
      // The off button takes the on button's preferred size so both images have the same
      // dimensions and the header does not shift when the selection toggles.
      this.buttonOff.setSize(this.buttonOn.getPreferredSize());
      this.buttonOff.setOpaque(false);
      // Reads defaultStrategy at construction time, so the header starts selected only for the
      // strategy taken from the current model in the dialog constructor.
      this.isSelected= strategy == defaultStrategy;
    }


    @Override
    public int getIconHeight()
    {
      // Icon size is the sized button's size; getTable uses this width as both minimum and maximum
      // width of the strategy column.
      return this.buttonOn.getHeight();
    }


    @Override
    public int getIconWidth()
    {
      return this.buttonOn.getWidth();
    }


    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      Rectangle clipBounds = g.getClipBounds();
      Dimension size = this.buttonOn.getSize();
      // Centres the button vertically inside the clip area: a 24-pixel clip and an 18-pixel button
      // give an offset of 3; the x argument is not used and drawing starts at 0.
      int yOffset = (clipBounds.height - size.height) / 2;
      Graphics sg = g.create(0, yOffset, size.width, size.height);
      if (this.isSelected)
      {
        this.buttonOn.paint(sg);
      }
      else
      {
        this.buttonOff.paint(sg);
      }
      // The child Graphics is created here, so it is disposed here.
      sg.dispose();
    }

  }

  /**
   * Table contained in this dialog
   */
  private SafTable table = null;

  /**
   * Scollpane for the table
   */
  private JScrollPane tableScrollPane = null;

  /**
   * The TableModel
   */
  private final IfcFileTableModel tableModel = new IfcFileTableModel();

  /**
   * Find/Replace file names dialog
   */
  private FindReplaceFileNamesDialog findReplaceFileNamesDialog =
      new FindReplaceFileNamesDialog();

  /**
   * File chooser
   */
  private JFileChooser fileChooser;

  /**
   * Main panel of the dialog
   */
  private JPanel mainPanel = null;

  /**
   * Default update strategy
   */
  private UpdateStrategy defaultStrategy = null;

  /**
   * Index of the Update column
   */
  private static final int UPDATE_COLUMN = 0;

  /**
   * Index of the Automatic column
   */
  private static final int AUTOMATIC_COLUMN = 1;

  /**
   * Index of the Prompt column
   */
  private static final int PROMPT_COLUMN = 2;

  /**
   * Index of the model column
   */
  private static final int MODEL_COLUMN = 3;

  /**
   * Index of the file column
   */
  private static final int FILE_COLUMN = 4;

  /**
   * Index of the browse column
   */
  private static final int BROWSE_COLUMN = 5;

  /**
   * Constructor
   */
  public IfcUpdateDialog(SModel[] selectedModels)
  {
    // The dialog title is looked up from IfcPlugin's resources.
    super(IfcPlugin.getInstance().getString("IfcUpdateDialog.UPDATE_MODELS"));

    // Rows are only built when a current model exists; without one the table stays empty and the
    // default strategy stays null.
    SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

    if (model != null)
    {
      UpdateStrategy strategy = model.getUpdateStrategy();
      if (strategy != null)
      {
        this.defaultStrategy = strategy;
      }

      // Deleted models are skipped, so the table can hold fewer rows than selectedModels has
      // entries.
      if (selectedModels!= null && selectedModels.length > 0)
      {
        boolean allDeleted = true;

        for (int i= 0; i < selectedModels.length; i++)
        {
          SModel m = selectedModels[i];

          boolean isDeleted = m.isDeleted();
          allDeleted = allDeleted && isDeleted;
          if (!isDeleted)
          {
            ExternalFile eFile = (ProductModelHandlingPlugin.getImportedFile(
                                            m));
            // The file is null when the model has no imported file, which the file renderer shows
            // as "file not found" and which disables OK if the row is marked UPDATE.
            File file = (eFile != null) ? eFile.getFile() : null;

            // Row layout follows the column constants: three strategy flags, the model, then the
            // file; a model whose strategy is DONT_UPDATE or null gets three FALSE flags.
            Vector<Object> row = new Vector<Object>(6);
            row.add(
                m.getUpdateStrategy() == UpdateStrategy.UPDATE ? Boolean.TRUE
                                                               : Boolean.FALSE);
            row.add(
                m.getUpdateStrategy() == UpdateStrategy.AUTOMATIC ? Boolean.TRUE
                                                                  : Boolean.FALSE);
            row.add(
                m.getUpdateStrategy() == UpdateStrategy.PROMPT_FOR_UPDATE ? Boolean.TRUE
                                                                          : Boolean.FALSE);
            row.add(m);
            row.add(file);
            tableModel.addRow(row);
          }
        }
        if (allDeleted)
        {
          selectedModels= null;
        }
     }
    }

    initialize();
    // Run explicitly so the OK button reflects the rows loaded above before any table change event
    // arrives.
    updateStatus();
  }

  /**
   * Return the custom component.
   *
   * @return the custom component
   */
  protected JComponent getCustomComponent()
  {
    return getMainPanel();
  }

  /**
   * Return the main panel
   *
   * @return the main panel
   */
  private JPanel getMainPanel()
  {
    if (mainPanel == null)
    {
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(getTableScrollPane(), BorderLayout.CENTER);
    }

    return mainPanel;
  }

  /**
   * Return the table scroll pane
   *
   * @return the table scroll pane
   */
  private JScrollPane getTableScrollPane()
  {
    if (tableScrollPane == null)
    {
      tableScrollPane = Ui.createScrollPane(getTable());
      // Preferred size is 600 by 100 pixels; the scroll pane handles any overflow.
      tableScrollPane.setPreferredSize(new Dimension(600, 100));
    }

    return tableScrollPane;
  }

  /**
   * Returns the table used in this dialog
   *
   * @return the table
   */
  private SafTable getTable()
  {
    if (table == null)
    {
      table = new SafTable(tableModel);
      // The custom header must be installed before the loop below, because each
      // RadioButtonHeaderRenderer attaches its mouse listener to the header present at
      // construction.
      table.setTableHeader(new RuleTreeTableHeader(table));
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      // Setup the radio button columns. The column headers are drawn as
      // radio buttons so that they act as a radio button group.
      for (int column= 0; column <= PROMPT_COLUMN; column++)
      {
        UpdateStrategy s= null;
        switch (column)
        {
          case 0:
            s = UpdateStrategy.UPDATE;
            break;
          case 1:
            s = UpdateStrategy.AUTOMATIC;
            break;
          case 2:
            s = UpdateStrategy.PROMPT_FOR_UPDATE;
            break;
        }

        RadioButtonIcon rb = new RadioButtonIcon(s);
        RadioButtonHeaderRenderer headerRenderer = new RadioButtonHeaderRenderer(
            column, rb);
        int width= rb.getIconWidth();
        TableColumn tableColumn= table.getColumnModel().getColumn(column);
        // Fixing both minimum and maximum width to the icon width keeps each strategy column
        // exactly as wide as its header radio button.
        tableColumn.setMaxWidth(width);
        tableColumn.setMinWidth(width);
        tableColumn.setHeaderRenderer(headerRenderer);
      }

      table.getColumnModel().getColumn(MODEL_COLUMN).setPreferredWidth(40);
      table.getColumnModel().getColumn(BROWSE_COLUMN).setMaxWidth(20);

      // Highlight file names in red if they do not exist
      ColorHighlighter fileExistHighlighter =
        new ColorHighlighter(new FileExistsPredicate());
      fileExistHighlighter.setForeground(Color.RED);
      table.addHighlighter(fileExistHighlighter);

      // Set editors and renderers
      table.setDefaultEditor(Boolean.class, new RadioButtonCellEditor());
      table.setDefaultRenderer(Boolean.class, new RadioButtonCellRenderer());
      table.setDefaultRenderer(SModel.class, new ItemTableCellRenderer());
      table.setDefaultRenderer(File.class,
                               new FileNameAndExistenseRenderer());

      // Setup browse button
      DefaultTableCellRenderer browseIconCellRenderer =
        new DefaultTableCellRenderer();
      browseIconCellRenderer.setIcon((Icon) ProductModelHandlingPlugin.getInstance().
                                     getOpenAction().getValue(Action.SMALL_ICON));
      browseIconCellRenderer.setText("");
      String popupText = IfcPlugin.getInstance().getResources().
          getString("IfcUpdateDialog.CLICK_TO_SELECT_FILE");
      browseIconCellRenderer.setToolTipText(popupText);
      // Column 5 reports Icon.class while its value is always null, so this renderer draws the
      // same open icon and tooltip in every row.
      table.setDefaultRenderer(Icon.class, browseIconCellRenderer);

      // Every table change, including those made by header clicks, find/replace and file browsing,
      // re-runs updateStatus.
      table.getModel().addTableModelListener(this);

      JPopupMenu menu = new JPopupMenu();
      menu.add(new LaunchFindReplaceDialogAction());
      table.addMouseListener(new PopupMenuListener()
      {
        @Override
        public void showPopup(MouseEvent e)
        {
          menu.show(e.getComponent(), e.getX(), e.getY());
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
          // Only left clicks on the browse column open the file chooser; clicks elsewhere fall
          // through to normal table handling and the popup trigger.
          int column = getTable().columnAtPoint(e
              .getPoint());
          if (column == BROWSE_COLUMN)
          {
            if (SwingUtilities.isLeftMouseButton(e)
                && e.getClickCount() > 0)
            {
              // Uses the selected row rather than the row under the pointer.
              int row= getTable().getSelectedRow();
              if (column == BROWSE_COLUMN)
              {
                // The row's current strategy is read before changing the file so changeFile can
                // mark the same strategy again afterwards.
                UpdateStrategy strategy = tableModel.getRowStrategy(row);
                changeFile(row,strategy);
              }
            }
          }
        }
      });
    }
    return table;
  }

  /**
   * Returns the file chooser
   *
   * @return file chooser
   */
  private JFileChooser getFileChooser(FileTypeFilter filter, File dir)
  {
    // The chooser is built only once, so the dir argument and the recent-directory fallback matter
    // only on the first call; later calls only replace the file filter.
    if (fileChooser == null)
    {
      fileChooser = new JFileChooser();
      String title = IfcPlugin.getInstance().getResources()
          .getString("IfcUpdateDialog.SELECT_FILE");
      fileChooser.setDialogTitle(title);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      fileChooser.setMultiSelectionEnabled(false);
      if (dir == null)
      {
        dir =RecentResource.getRecentDirectory(ResourceType.Model.name());
      }
      if (dir != null)
      {
        fileChooser.setCurrentDirectory(dir);
      }
    }
    fileChooser.setFileFilter(filter);

    return fileChooser;
  }

  /**
   * Get the column number of the given UpdateStrategy
   * @param updateStrategy the update strategy
   * @return the column number, or -1 if there is no column for the strategy
   */
  private int getColumnNumber(UpdateStrategy updateStrategy)
  {
    // Returns the strategy column index, which must stay in step with the column order set up in
    // getTable; null and DONT_UPDATE both give -1.
    int strategy= -1;
    if (updateStrategy != null)
    {
      switch (updateStrategy)
      {
        case UPDATE:
          strategy= 0;
          break;
        case AUTOMATIC:
          strategy= 1;
          break;
        case PROMPT_FOR_UPDATE:
          strategy= 2;
          break;
        default:
          strategy= -1;
      }
    }
    return strategy;
  }

  /**
   * Change the file associated with the given table row.
   *
   * @param row the row to change
   */
  private void changeFile(int row, UpdateStrategy updateStrategy)
  {
    File file = (File) getTable().getValueAt(row, FILE_COLUMN);
    SModel model = (SModel) getTable().getValueAt(row, MODEL_COLUMN);
    FileTypeFilter filter =
        ProductModelHandlingPlugin.getImportedFileFilter(model);
    // Starts browsing in the folder of the row's current file when it has one.
    JFileChooser chooser = getFileChooser(filter,
      file != null ? file.getParentFile() : null);
    File newFile = null;

    if (chooser.showDialog(IfcUpdateDialog.this, null) ==
        JFileChooser.APPROVE_OPTION)
    {
      newFile = chooser.getSelectedFile();
    }

    // A chosen file must pass ProductModelHandlingPlugin.ADD_FILE_FILTER; otherwise a warning is
    // shown and the row is left unchanged.
    if (newFile != null && !ProductModelHandlingPlugin.ADD_FILE_FILTER.accept(newFile))
    {
      Object[] name = new Object[] { newFile.getName() };
      String message = IfcPlugin.getInstance().getString("IfcUpdateDialog.INVALID_BROWSED_FILE", name);
      JOptionPane.showMessageDialog(IfcUpdateDialog.this, message, " ", JOptionPane.WARNING_MESSAGE);
    }
    else if (newFile != null)
    {
      boolean isAlready = false;
      // While scanning for duplicates, the models already in the table are collected so the second
      // check below only examines models that are not listed.
      HashSet<SModel> modelsInTable = new HashSet<SModel>();
      for (int i = 0; i < tableModel.getRowCount(); i++)
      {
        modelsInTable.add((SModel)tableModel.getValueAt(i, MODEL_COLUMN));
        File current = (File)tableModel.getValueAt(i, FILE_COLUMN);
        if (newFile.equals(current))
        {
          isAlready = true;
          // The row number in the message is 1-based, so a match in the first table row is
          // reported as row 1.
          Object[] values = new Object[] { newFile.getName(), i+1 };
          String message = IfcPlugin.getInstance().getString("IfcUpdateDialog.BROWSED_FILE_EXISTS_ALREADY", values);
          JOptionPane.showMessageDialog(IfcUpdateDialog.this, message, " ", JOptionPane.WARNING_MESSAGE);
          break;
        }
      }
      if (!isAlready)
      {
        // The chosen file must also not already be the imported file of any other model in the
        // current model; any match blocks the change.
        SModel[] allModels = ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(SModel.class);
        for (int i = 0; i < allModels.length; i++)
        {
        	if (!modelsInTable.contains(allModels[i]))
        	{
        		ExternalFile importedFile = ProductModelHandlingPlugin.getImportedFile(allModels[i]);
        		File current = importedFile != null ? importedFile.getFile() : null;
        		if (newFile.equals(current))
        		{
        			isAlready = true;
        			Object[] name = new Object[] { newFile.getName() };
        			String message = IfcPlugin.getInstance().getString("IfcUpdateDialog.BROWSED_FILE_EXISTS_ALREADY_POPUP", name);
        			JOptionPane.showMessageDialog(IfcUpdateDialog.this, message, " ", JOptionPane.WARNING_MESSAGE);
        			break;
        		}
        	}
        }
      }

      if  (!isAlready)
      {
        tableModel.setValueAt(newFile, row, FILE_COLUMN);
        // Re-applies the row's strategy in its own column; a row that had none (DONT_UPDATE gives
        // -1) is switched to UPDATE, so a browsed file is always marked for some kind of update.
        int strategy=  getColumnNumber(updateStrategy);
        if (strategy >= 0 && strategy <= 2)
        {
          tableModel.setValueAt(Boolean.TRUE, row, strategy);
        }
        else
        {
           tableModel.setValueAt(Boolean.TRUE, row, UPDATE_COLUMN);
        }
      }
    }
  }

  /**
   * Called by table model on data changes
   */
  public void tableChanged(TableModelEvent e)
  {
    updateStatus();
  }

  /**
   * Item state changes are ignored
   */
  public void itemStateChanged(ItemEvent e)
  {
  }

  /**
   * Updates the status of the dialog: the OK button is disabled if a row marked for update has no file
   */
  private void updateStatus()
  {
    // OK stays enabled unless some row has TRUE in the UPDATE column and a null file; AUTOMATIC
    // and PROMPT rows may lack a file. For example, a row marked UPDATE with no file disables OK
    // until a file is browsed.
    boolean validRows = true;

    for (int row=0; row<tableModel.getRowCount(); row++)
    {
      if (Boolean.TRUE.equals(tableModel.getValueAt(row, UPDATE_COLUMN)))
      {
        if (tableModel.getValueAt(row,  FILE_COLUMN)==null)
        {
          validRows=false;
          break;
        }
      }
    }
    getOkButton().setEnabled(validRows);
  }

  /**
   * Perform OK actions
   */
  @Override
  protected void okPressed()
  {
    // The dialog default is applied to the root model first; setUpdateStrategy's result tells
    // whether anything was changed.
    SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
    boolean setModelModified = false;

    if (rootModel != null)
    {
      if (this.defaultStrategy != null &&
          rootModel.setUpdateStrategy(this.defaultStrategy))
      {
        setModelModified = true;
      }
    }

    int rowCount = getTable().getRowCount();

    ArrayList<SModel> models= new ArrayList<SModel>();
    ArrayList<File> files= new ArrayList<File>();

    // Each row's strategy is written to its model before any file check, so strategies are already
    // applied even if the missing-file check below later stops OK.
    for (int i = 0; i < rowCount; ++i)
    {
      File file = (File) getTable().getValueAt(i, FILE_COLUMN);
      SModel model = (SModel) getTable().getValueAt(i, MODEL_COLUMN);
      UpdateStrategy strategy= tableModel.getRowStrategy(i);
      boolean modelsUpdated = false;

      if (model.setUpdateStrategy(strategy))
      {
        setModelModified = true;
      }

      // Only rows whose file exists are considered; of those only UPDATE rows are queued, but
      // every existing file is re-linked through updateImportedFile.
      if (file != null && file.exists())
      {
        if (UpdateStrategy.UPDATE.equals(strategy))
        {
          models.add(model);
          files.add(file);
        }
        modelsUpdated = ProductModelHandlingPlugin.updateImportedFile(model, file);
      }

      if (modelsUpdated)
      {
    	// Called once for each row whose re-link returned true.
    	IfcPlugin.getInstance().refreshModelsToUpdate();

      }
    }

    // Check all files for existence
    ArrayList<File> missingsFiles= new ArrayList<File>();

    // Check ifc files for file existence.
    ArrayList<File> ifcfileList = new ArrayList<File>();
    ArrayList<SModel> ifcModelList = new ArrayList<SModel>();
    // The three filters split the queued UPDATE rows by file type; a file none of them accepts
    // joins no list, and one accepted by several joins each list.
    getFilesAndModelsOfType(files, models, ifcfileList,
                            ifcModelList, ProductModelHandlingPlugin.IFC_FILTER);
    getMissingFiles(ifcfileList, missingsFiles);

    // Check dwg files too.
    ArrayList<File> dwgFileList = new ArrayList<File>();
    ArrayList<SModel> dwgModelList = new ArrayList<SModel>();
    getFilesAndModelsOfType(
        files, models, dwgFileList,
        dwgModelList, ProductModelHandlingPlugin.DWG_FILTER);
    getMissingFiles(dwgFileList, missingsFiles);

    // Check pdf-files for file existence.
    ArrayList<File> pdfFileList= new ArrayList<File>();
    ArrayList<SModel> pdfModelList= new ArrayList<SModel>();
    getFilesAndModelsOfType(files, models, pdfFileList,
                            pdfModelList, ProductModelHandlingPlugin.PDF_FILTER);
    getMissingFiles(pdfFileList, missingsFiles);

    // Handle missing files.
    if (!missingsFiles.isEmpty())
    {
      String message= "";
      for (File file : missingsFiles)
      {
        message += file.getAbsolutePath() + "\n";
      }
      String title= IfcPlugin.getInstance().getString("IfcUpdateDialog.FileNotFound");
      JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (setModelModified)
    {
      // Reached only when at least one setUpdateStrategy call above returned true.
      ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }

    // A task is queued only when at least one file of a known type was marked UPDATE.
    if (!dwgFileList.isEmpty() || !ifcfileList.isEmpty() || !pdfFileList.isEmpty())
    {
      // One ModelUpdateTask carries the IFC, DWG and PDF model lists together.
      IfcPlugin.getInstance().addModelUpdateTask
      (new ModelUpdateTask(ifcModelList, dwgModelList,
    	        pdfModelList));

      PerspectivePanel perspectivePanel= Application.getApplication().getPerspective().getPerspectivePanel();
      // Shows the layout holding the view captured in targetViewId when the dialog was built.
      perspectivePanel.switchToLayoutContainingView(targetViewId,false);

    }

    super.okPressed();
  }

  /**
   * Finds the missing files from the file list.
   * @param files   list of files.
   * @param missingsFiles list of missing files.
   */
  private static void getMissingFiles(List<File> files,
                                      List<File> missingsFiles)
  {
    // Appends to the caller's list without clearing it, so several calls collect missing files
    // from all file types into one list.
    for (File file : files)
    {
      if (!file.exists())
      {
        missingsFiles.add(file);
      }
    }
  }

  /**
   * Finds the files which are accepted by the filter and fills the output
   * lists with these files and their models.
   * @param files           Input file list.
   * @param models          Input model list.
   * @param filteredFiles   Output file list.
   * @param filteredModels  Output model list.
   * @param filter          Filter used to collect the files.
   */
  private void getFilesAndModelsOfType(ArrayList<File> files,
                                       ArrayList<SModel> models,
                                       ArrayList<File> filteredFiles,
                                       ArrayList<SModel> filteredModels,
                                       FileFilter filter)
  {
    // nextIndex is read before next so index names the position of the file just returned, keeping
    // files and models paired: for files [a.ifc, b.dwg] and models [M1, M2], a filter accepting
    // only a.ifc adds a.ifc and M1.
    ListIterator<File> iterator = files.listIterator();
    while (iterator.hasNext())
    {
      int index = iterator.nextIndex();
      File file = iterator.next();
      if (filter.accept(file))
      {
        filteredFiles.add(file);
        filteredModels.add(models.get(index));
      }
    }
  }

  /**
   * Renderer used to show file name
   */
  private static class FileNameAndExistenseRenderer
    extends FileNameTableCellRenderer
  {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor, default to use short names
     */
    FileNameAndExistenseRenderer()
    {
      super(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
    		boolean isSelected, boolean hasFocus, int row, int column)
    {
      if (value == null)
      {
        // A row without a file shows the localised "file not found" text instead of an empty cell.
        value = IfcPlugin.getInstance().getString("IfcUpdateDialog.FileNotFound");
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                                 column);
    }
  }


  /**
   * Table model for the table
   */
  private static class IfcFileTableModel
    extends DefaultTableModel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Model column name
     */
    private final String modelColumnName;

    /**
     * File column name
     */
    private final String fileColumnName;

    /**
     * Constructor
     */
    private IfcFileTableModel()
    {
      ResourceBundle res = IfcPlugin.getInstance().getResources();
      modelColumnName = res.getString("IfcUpdateDialog.MODEL_COLUMN_NAME");
      fileColumnName = res.getString("IfcUpdateDialog.FILE_COLUMN_NAME");
    }

    /**
     * Returns the number of columns in this table model
     */
    @Override
    public int getColumnCount()
    {
      // Six columns: three strategy flags, model, file and browse.
      return 6;
    }

    /**
     * Returns the name of the specified column
     */
    @Override
    public String getColumnName(int column)
    {
      String name = "";
      switch (column)
      {
      case 0:
      case 1:
      case 2:
        // Strategy headers carry no text because RadioButtonHeaderRenderer draws their labels;
        // column 5 falls through and keeps the empty name too.
        name = "";
        break;
      case 3:
        name = modelColumnName;
        break;
      case 4:
        name = fileColumnName;
        break;
      }
      return name;
    }

    /**
     * Returns the class of the specified column
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
      // Unlisted columns report String.class.
      Class<?> clazz = String.class;
      switch (column)
      {
      case 0:
      case 1:
      case 2:
        clazz = Boolean.class;
        break;
      case 3:
        clazz = SModel.class;
        break;
      case 4:
        clazz = File.class;
        break;
      case 5:
        clazz = Icon.class;
        break;
      }
      return clazz;
    }

    /**
     * Returns the value of the specified cell
     */
    @Override
    public Object getValueAt(int row, int column)
    {
      if (column != 5)
      {
        return super.getValueAt(row, column);
      }

      // The browse column never holds data; its icon comes from the renderer registered for
      // Icon.class.
      return null;
    }

    /**
     * Return true if the specified cell is editable
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
      // Only the strategy flags can be edited in place; model and file change only through
      // browsing or find/replace.
      boolean editable;
      switch (column)
      {
      case 0:
      case 1:
      case 2:
        editable = true;
        break;
      default:
        editable = false;
      }
      return editable;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
      super.setValueAt(aValue, row, column);

      // Setting TRUE in a strategy column clears the other two in the same row, so each row holds
      // at most one TRUE flag. The clearing goes through super.setValueAt to avoid re-entering
      // this method.
      if (Boolean.TRUE.equals(aValue) && column >= 0 && column <= 2)
      {
        for (int c= 0; c <= 2; c++)
        {
          if (c != column)
          {
            super.setValueAt(Boolean.FALSE, row, c);
          }
        }
      }
    }

    private UpdateStrategy getRowStrategy(int row)
    {
      // DONT_UPDATE is returned when no flag is set; the cast unboxes each flag, so all three
      // strategy cells must hold Booleans, as the constructor provides.
      UpdateStrategy strategy= UpdateStrategy.DONT_UPDATE;

      for (int c= 0; c <= 2; c++)
      {
        boolean value= (Boolean) getValueAt(row, c);
        if (value)
        {
          switch (c)
          {
            case 0:
              strategy= UpdateStrategy.UPDATE;
              break;
            case 1:
              strategy= UpdateStrategy.AUTOMATIC;
              break;
            case 2:
              strategy= UpdateStrategy.PROMPT_FOR_UPDATE;
              break;
          }
        }
      }
      return strategy;
    }


  }

  /**
   * Renderer which shows radio buttons inside a table
   */
  private static final class RadioButtonCellRenderer
      extends JRadioButton
      implements TableCellRenderer, UIResource
  {
    private static final long serialVersionUID = 1L;

    /**
     * Border to display when the cell is not selected and not focused
     */
    private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Constructor, set horizontal alignment and border
     */
    public RadioButtonCellRenderer()
    {
      super();
      setHorizontalAlignment(CENTER);
      setBorderPainted(true);
    }

    /**
     * Returns the radio button component
     */
    public Component getTableCellRendererComponent(
        JTable      table,
        Object      value,
        boolean     isSelected,
        boolean     hasFocus,
        int         row,
        int         column)
    {
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }

      // A null value draws an unselected button.
      setSelected(value != null && ((Boolean) value).booleanValue());

      if (hasFocus)
      {
        // The focus border comes from the current look and feel.
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      }
      else
      {
        setBorder(noFocusBorder);
      }

      return this;
    }
  }

  /**
   * Cell editor which uses a radio button
   */
  private static final class RadioButtonCellEditor
    extends DefaultCellEditor
  {
    private static final long serialVersionUID = 1L;

    /**
     * The radio button used as the editor component
     */
    private final JRadioButton button;

    /**
     * Constructor
     */
    public RadioButtonCellEditor()
    {
      // DefaultCellEditor accepts a JCheckBox; the radio button below is what the user actually
      // sees.
      super(new JCheckBox());
      button = new JRadioButton();
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setBorderPainted(true);
    }

    /**
     * Returns the component to show as an editor. This is the radio button in this
     * case.
     */
    public Component getTableCellEditorComponent(JTable      table,
                                                 Object      value,
                                                 boolean     isSelected,
                                                 int         row,
                                                 int         column)
    {
      JCheckBox checkBox = (JCheckBox) super.getTableCellEditorComponent(
        table, value, isSelected, row, column);

      // Sharing the radio button's model lets actions on the radio button reach the listeners
      // DefaultCellEditor attached to the check box, which end the edit.
      checkBox.setModel(button.getModel());
      button.setForeground(checkBox.getForeground());
      button.setBackground(checkBox.getBackground());
      button.setBorder(checkBox.getBorder());
      // The radio button has no ButtonGroup, so clicking an already set cell turns it off and
      // stores FALSE, leaving that row with no strategy.
      button.setSelected(Boolean.TRUE.equals(value));

      return button;
    }

    /**
     * Returns the inner value from the radio button
     */
    public Object getCellEditorValue()
    {
      // Only TRUE triggers the row-wide exclusivity in IfcFileTableModel.setValueAt.
      return Boolean.valueOf(button.isSelected());
    }
  }

  /**
   * Header for the rule tree table
   */
  private static class RuleTreeTableHeader
    extends JXTableHeader
  {
    private static final long serialVersionUID = 1L;

    /**
     * List of column tool tips
     */
    private static String [] columnToolTips = new String []
      { UpdateStrategy.UPDATE.getToolTip(), UpdateStrategy.AUTOMATIC.getToolTip(), UpdateStrategy.PROMPT_FOR_UPDATE.getToolTip() };

    /**
     * Constructor
     */
    private RuleTreeTableHeader(SafTable table)
    {
      super(table.getColumnModel());
      // Reordering is disabled so view column indexes stay equal to the model indexes that the
      // header renderers and the browse-click handler compare against.
      setReorderingAllowed(false);
    }

    /**
     * Returns the header tool tip depending on the column over which the cursor is
     */
    public String getToolTipText(MouseEvent e)
    {
      String tip = null;
      java.awt.Point p = e.getPoint();
      // getColumnIndexAtX returns -1 when the pointer is past the last column, in which case no
      // tooltip is shown.
      final int index = columnModel.getColumnIndexAtX(p.x);

      if (index != -1)
      {
        final int realIndex = columnModel.getColumn(index).
          getModelIndex();

        if (realIndex >= 0 && realIndex < columnToolTips.length)
        {
          tip = columnToolTips[realIndex];
        }
      }

      return tip;
    }
  }
}
