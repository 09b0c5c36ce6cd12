package com.renlerex.sae.greenox;

import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;

import java.util.EventObject;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

class SolutionTable extends SafTable {

  private static final long serialVersionUID = 1L;  
  
  public SolutionTable(DataSourceRequirement req, DataSourceSolution solution) {
    setCellSelectionEnabled(true); // Allow one cell to be selected
    // With no solution, an empty table is built from the requirement's column names, so req must
    // then be non-null.
    if (solution != null) {
      setSolutionTableModel(solution);
    } else {
      setEmptyTableModel(req);
    }
  }  
  
  /**
   * Method to set the table from a data source solution object. If the model 
   * is not null, then a new table model will be set.
   * @param solution Data that the user wants to enter in the source.
   */
  public void setSolutionTableModel(DataSourceSolution solution) {
    TableModel model = solution.getTableModel();
    // A null model leaves whatever model the table already has.
    if (model != null) {
      setModel(model);
    } 
  }  
  
  /**
   * Method which creates the empty table when the user wants to use a new
   * solution in a source.
   * @param req Intermediate results are needed to create an empty solution to 
   *   find the names of the columns.
   */
  public void setEmptyTableModel(DataSourceRequirement req) {
    // Zero rows, so only the column headers show.
    TableModel model = new DefaultTableModel(req.getColumnDisplayNames(), 0);
    setModel(model);
  }

  /**
   * Make cells noneditable, so that we
   * cannot edit cells in the table.
   * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
   */
  @Override
  public boolean editCellAt(int row, int column, EventObject e) {
    // Returning false stops every edit from starting, whether by double click or typing. Cells can
    // still be selected.
    return false;
  }



}
