/*
 * Shows a non-modal dialog with one titled panel per model location of the 3D scene model. Each
 * panel gives the location's center coordinates, a table of the models found there with their
 * counts, and a toolbar that zooms the camera or changes the selection. Coordinates are in
 * kilometres or miles with one decimal, depending on whether the current length setting uses an SI
 * unit. The selection actions search the model search tree inside the location's bounding box,
 * limited to the models of the selected rows or, with none selected, of every row. Panel content
 * is built lazily on showing and discarded by clearData.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.ui.ItemTableCellRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.saf.plugins.unitsettingplugin.DecimalType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.vecmath.Point3d;

public final class ModelLocationDialog
    extends OkCancelDialog
{
  private static final long serialVersionUID = 1L;

  /**
   * Shows a warning message box with text from the plugin resources; getDataPanel adds its button
   * only when the scene has more than one location.
   */
  private class MoreInfoAction
      extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    MoreInfoAction()
    {
      super("ModelLocationDialog.MoreInfoAction", SelectionPlugin.getInstance().getResources(),
          KeyEvent.VK_UNDEFINED);
      setEnabled(true);
    }

    public void performAction(ActionEvent e)
    {
      String text = SelectionPlugin.getInstance().getString("ModelLocationDialog.MoreInfoAction.TEXT");
      String title = SelectionPlugin.getInstance().getString("ModelLocationDialog.MoreInfoAction.NAME");
      JOptionPane.showMessageDialog(ModelLocationDialog.this, text, title, JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * One renderer instance is shared by the model column of every location table.
   */
  private static final ItemTableCellRenderer tableRenderer = new ItemTableCellRenderer();

  /** Length unit type for the values. */
  private final LengthUnitType lengthUnit;

  /** Length format for the values. */
  private final LengthFormat lengthFormat;

  /**
   * Creates a model location dialog.
   */
  public ModelLocationDialog()
  {
    super(Application.getApplication().getFrame(), SelectionPlugin.getInstance().getString(
        "ModelLocationDialog.TITLE"));
    setModal(false);

    // The dialog's unit depends only on whether the user's length unit is SI: SI gives kilometres,
    // anything else gives miles, always with one decimal.
    boolean isSIUnit = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType().isSIUnit();
    lengthUnit = isSIUnit ? LengthUnitType.KILOMETER : LengthUnitType.MILE;
    lengthFormat = new LengthFormat(lengthUnit, true, DecimalType.DECIMAL_1);

    // scrollPane is assigned only in getCustomComponent, and both setVisible and clearData
    // dereference it.
    initialize();
    setSize(500, 600);
  }

  protected Vector<JButton> getButtons()
  {
    Vector<JButton> buttons = new Vector<JButton>();
    // The dialog offers only a close button.
    buttons.add(getCloseButton());
    return buttons;
  }

  protected JComponent getCustomComponent()
  {
    scrollPane = new JScrollPane();
    scrollPane.setBorder(null);
    return scrollPane;
  }

  private JPanel getDataPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());

    // Locations are read from the scene when the panel is built, so the dialog shows that snapshot
    // until clearData or a later first showing rebuilds it.
    ModelLocation[] locations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0);

    if (locations.length > 1) {
      JComponent moreInfoButton = new JButton(new MoreInfoAction());
      panel.add(moreInfoButton, gbc);
      // Leaves gridx at -1, the value of GridBagConstraints.RELATIVE, for the location panels that
      // follow, and moves them to the row below the button.
      gbc.gridx--;
      gbc.gridy++;
    }

    // Create a panel for each location.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Panels are numbered from 1, so the location at array index 0 shows as number 1.
    for (int i = 0; i < locations.length; i++) {
      panel.add(new ModelLocationPanel(locations[i], i + 1), gbc);
      gbc.gridy++;
    }
    // The empty trailing panel is the only one with vertical weight, so it takes all spare height
    // and keeps the location panels packed at the top.
    gbc.weighty = 1.0;
    panel.add(new JPanel(), gbc);

    return panel;
  }

  /**
   * Panel that holds the data for one model location.
   */
  private final class ModelLocationPanel
      extends JPanel
  {
    private static final long serialVersionUID = 1L;
    private final LocationTable table;
    private final AddRowsToSelectionAction addRowsToSelectionAction;
    private final RemoveRowsFromSelectionAction removeRowsFromSelectionAction;
    private final SetRowsToSelectionAction setRowsToSelectionAction;
    private final ZoomAction zoomAction;

    public ModelLocationPanel(ModelLocation location, int index)
    {
      super(new BorderLayout());
      Point3d center = location.getCenter();
      // Coordinates go through the dialog's own kilometre or mile format, not the user's length
      // format.
      String labelText = "x = " + lengthFormat.format(center.x) + " y = " +
          lengthFormat.format(center.y) + " z = " + lengthFormat.format(center.z);

      String borderText = SelectionPlugin.getInstance().getString("ModelLocationDialog.LOCATION") +
          " " + index;
      setBorder(BorderFactory.createTitledBorder(borderText));

      table = new LocationTable(location);
      addRowsToSelectionAction = new AddRowsToSelectionAction(table);
      removeRowsFromSelectionAction = new RemoveRowsFromSelectionAction(table);
      setRowsToSelectionAction = new SetRowsToSelectionAction(table);
      zoomAction = new ZoomAction(table);

      add(table, BorderLayout.CENTER);

      DefaultViewToolBar toolbar = new DefaultViewToolBar("");
      toolbar.add(zoomAction);
      toolbar.addSeparator();
      toolbar.add(addRowsToSelectionAction);
      toolbar.add(removeRowsFromSelectionAction);
      toolbar.add(setRowsToSelectionAction);

      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(toolbar, BorderLayout.EAST);
      topPanel.add(new JLabel(labelText), BorderLayout.WEST);
      // The table is not inside a scroll pane, so its header is placed by hand above it, under the
      // toolbar and the label.
      topPanel.add(table.getTableHeader(), BorderLayout.SOUTH);

      add(topPanel, BorderLayout.NORTH);
    }

  };

  private final static String[] columnNames = new String[] { //
  SelectionPlugin.getInstance().getString("ModelLocationDialog.MODEL"), //
      SelectionPlugin.getInstance().getString("ModelLocationDialog.COUNT") //
  };

  private final static Class<?>[] columnClasses = new Class[] { //
  SModel.class, Integer.class,};

  private JScrollPane scrollPane;

  /**
   * Table that shows the model location data.
   */
  private final class LocationTable
      extends SafTable
  {
    private static final long serialVersionUID = 1L;
    private final ModelLocation location;

    public LocationTable(ModelLocation location)
    {
      super(new ModelLocationTableModel(location));
      this.location = location;
      setEditable(false);
      setDefaultRenderer(SModel.class, tableRenderer);

      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // A double click zooms like the toolbar zoom button, using the row selection at the
          // moment of the click.
          if (e.getClickCount() == 2) {
            zoom();
          }
        }
      });
    }

    private Collection getSelectedComponents()
    {
      // Builds the model filter from the models of the selected rows, or from every count in the
      // location when no row is selected.
      ModelFilter filter = new ModelFilter();
      int[] selectedRows = getSelectedRows();
      if (selectedRows.length > 0) {
        for ( int i : selectedRows ) {
          filter.models.add((SModel) getValueAt(i, 0));
        }
      }
      else {
        for ( ModelLocation.Count count : location.getCounts() ) {
          filter.models.add(count.getModel());
        }
      }

      Point3d lower = new Point3d();
      Point3d upper = new Point3d();
      // The search box is always the whole location's box, even when only some rows are selected;
      // the row choice narrows the result by model only.
      location.getBoundingBox(lower, upper);

      ArrayList result = new ArrayList(1024);
      // Results are appended to this list; its initial capacity of 1024 only sizes the first
      // allocation.
      ModelSearchTreePlugin.getInstance().search(lower, upper, filter, 0, 0, result);
      return result;
    }

    private void zoom()
    {
      Point3d lower = new Point3d();
      Point3d upper = new Point3d();
      int[] selectedRows = getSelectedRows();
      if (selectedRows.length > 0) {
        BoundingBox box = new BoundingBox();
        for (int i = 0; i < selectedRows.length; i++) {
          int row = selectedRows[i];
          // Uses the selected row index directly as an index into getCounts. createData builds row
          // i from count i, so this holds while view rows match model rows.
          location.getCounts()[row].getBoundingBox(lower, upper);
          if (i == 0) {
            box.setLower(lower);
            box.setUpper(upper);
          }
          else {
            // Grows the box to cover the corners of each further row; boxes (0,0,0)-(1,1,1) and
            // (2,0,0)-(3,1,1) give (0,0,0)-(3,1,1).
            box.combine(lower);
            box.combine(upper);
          }
        }
        box.getLower(lower);
        box.getUpper(upper);
      }
      else {
        // With no row selected, the camera frames the whole location.
        location.getBoundingBox(lower, upper);
      }
      // Makes every scene object visible before framing, so hidden objects inside the box appear.
      Java3dPlugin.getInstance().getSceneModel().setAllVisible(true);
      Java3dPlugin.getInstance().getCamera().lookAtBox(lower, upper, true);
    }
  };

  /**
   * Filter that accepts entities belonging to specific models.
   */
  private static final class ModelFilter
      implements EntityFilterInterface
  {
    private static final long serialVersionUID = 1L;
    private final HashSet<SModel> models = new HashSet<SModel>();

    public boolean accept(Entity entity)
    {
      // Accepts an entity exactly when its model is one of the collected models; an empty set
      // accepts nothing.
      return models.contains(entity.getModel());
    }

  }

  /**
   * Sets selected rows as the current selection.
   */
  private static final class SetRowsToSelectionAction
      extends SetToSelectionAction
  {

    private static final long serialVersionUID = 1L;
    private final LocationTable table;

    private SetRowsToSelectionAction(LocationTable table)
    {
      this.table = table;
      setEnabled(true);
    }

    @Override
    public Collection getIncrement()
    {
      // Each call runs a fresh search for the current row selection of the table this action was
      // built for; the add and remove actions below do the same.
      return table.getSelectedComponents();
    }
  }

  /**
   * Adds selected rows into current selection.
   */
  private static final class AddRowsToSelectionAction
      extends AddToSelectionAction
  {
    private static final long serialVersionUID = 1L;

    private final LocationTable table;

    private AddRowsToSelectionAction(LocationTable table)
    {
      this.table = table;
      setEnabled(true);
    }

    @Override
    public Collection getIncrement()
    {
      return table.getSelectedComponents();
    }

  }

  /**
   * Removes selected rows from the current selection.
   */
  private static final class RemoveRowsFromSelectionAction
      extends RemoveFromSelectionAction
  {
    private static final long serialVersionUID = 1L;

    private final LocationTable table;

    private RemoveRowsFromSelectionAction(LocationTable table)
    {
      this.table = table;
      setEnabled(true);
    }

    @Override
    public Collection getIncrement()
    {
      return table.getSelectedComponents();
    }

  }

  /**
   * Zooms to selected rows.
   */
  private static final class ZoomAction
      extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;
    private final LocationTable table;

    private ZoomAction(LocationTable table)
    {
      super("ZoomAction", SelectionPlugin.getInstance().getResources(), KeyEvent.VK_UNDEFINED);
      this.table = table;
      setEnabled(true);
    }

    public void performAction(ActionEvent e)
    {
      // Shares the zoom logic that a double click on the table uses.
      table.zoom();
    }

  }

  /**
   * Table model for the model counts table.
   */
  private final static class ModelLocationTableModel
      extends DefaultTableModel
  {
    private static final long serialVersionUID = 1L;
    private static final String[] columnNames = new String[] { //
    SelectionPlugin.getInstance().getString("ModelLocationDialog.MODEL"), //
        SelectionPlugin.getInstance().getString("ModelLocationDialog.COUNT")
    };

    private static final Class<?>[] columnClasses = new Class[] { //
    SModel.class, Integer.class,};

    private static Object[][] createData(ModelLocation modelLocation)
    {
      // Each row holds the model and its count boxed as an Integer, in the order of getCounts.
      ModelLocation.Count[] counts = modelLocation.getCounts();
      Object[][] data = new Object[counts.length][];
      for (int i = 0; i < counts.length; i++) {
        data[i] = new Object[2];
        data[i][0] = counts[i].getModel();
        data[i][1] = new Integer(counts[i].getCount());
      }
      return data;
    }

    private ModelLocationTableModel(ModelLocation modelLocation)
    {
      super(createData(modelLocation), columnNames);
    }

    public Class<?> getColumnClass(int columnIndex)
    {
      // Reports SModel for column 0, so the table applies the shared item renderer registered for
      // SModel, and Integer for column 1.
      return columnClasses[columnIndex];
    }

  }

  /**
   * Makes the dialog visible and updates the contents if necessary.
   */
  public void setVisible(boolean b)
  {
    if (b) {
      // Builds the panel only when the viewport is empty, which is on the first showing or the
      // first after clearData; later showings reuse the existing panels.
      if (scrollPane.getViewport().getView() == null) {
        scrollPane.setViewportView(getDataPanel());
      }
      if (isVisible()) {
        // Showing an already visible non-modal dialog again brings it to the front instead of
        // leaving it behind other windows.
        toFront();
      }
    }
    super.setVisible(b);
  }

  /**
   * Clears the data.
   */
  public void clearData()
  {
    // Empties the viewport. A visible dialog is rebuilt at once from the current scene, and a
    // hidden one is rebuilt on its next showing.
    scrollPane.getViewport().setView(null);
    if (isVisible()) {
      scrollPane.setViewportView(getDataPanel());
    }
  }
}
