/*
 * Base for data-source solutions that satisfy a DataSourceRequirement. A solution starts from its
 * own copies of the requirement's column references, takes its display and reference names from
 * that requirement, and can hold a table model whose column classes follow the column data types.
 * The model itself is not serialized; only its data vector is saved, and readObject rebuilds the
 * model from that vector and reapplies the column classes.
 */
package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * An abstract class for data sources.
 */
public abstract class DataSourceSolution
    extends DefaultDataSource
{
  private static final long serialVersionUID = -3697436262483159411L;

  private DataSourceRequirement dataSourceRequirement;

  private transient DefaultTableParameterModel tableModel = null;
  private Vector tableModelDataVector = null;

  /**
   * Creates a solution for the given requirement, copying its column references.
   */
  public DataSourceSolution(DataSourceRequirement dataSourceRequirement)
  {
    // The superclass wraps each of the requirement's column references in a new
    // DefaultColumnReference, so setters called on this solution's references do not change the
    // requirement's reference objects.
    super(dataSourceRequirement.getColumnReferences());
    setDataSourceRequirement(dataSourceRequirement);
  }

  public DataSourceRequirement getDataSourceRequirement()
  {
    return dataSourceRequirement;
  }

  @Override
  public String getDisplayName()
  {
    // Delegates to the requirement, which must be set, so solutions also sort by their
    // requirement's display name.
    return dataSourceRequirement.getDisplayName();
  }

  @Override
  public String getReferenceName()
  {
    return dataSourceRequirement.getReferenceName();
  }

  public void setDataSourceRequirement(DataSourceRequirement dataSourceRequirement)
  {
    this.dataSourceRequirement = dataSourceRequirement;
  }

  /**
   * Returns the display name of this solution.
   * 
   * @return The result of getDisplayName().
   */
  @Override
  public String toString()
  {
    return getDisplayName();
  }

  /**
   * set a parameter model that has the correct column classes set
   */
  public void setTableModel(DefaultTableParameterModel model)
  {
    tableModel = model;
    if (model == null)
    {
      tableModelDataVector = null;
    }
    else
    {
      // The data vector is kept in a serialized field because the model field is transient.
      tableModelDataVector = model.getDataVector();
      ColumnReference[] columnRefs = getColumnReferences();
      for (int i = 0; i < columnRefs.length; i++)
      {
        Class clazz = Object.class;
        ColumnDataTypes type = columnRefs[i].getDataType();
        // ColumnDataTypes does not override equals, so these are identity checks against the
        // shared constants, which readResolve keeps valid after deserialization; BOOLEAN, STRING
        // and COLOR fall through to Object.
        if (ColumnDataTypes.AREA.equals(type))
        {
          clazz = AreaFormat.class;
        }
        else if (ColumnDataTypes.LENGTH.equals(type))
        {
          clazz = LengthFormat.class;
        }
        else if (ColumnDataTypes.VOLUME.equals(type))
        {
          clazz = VolumeFormat.class;
        }
        else if (ColumnDataTypes.PERCENTAGE.equals(type))
        {

          clazz = PercentFormat.class;
        }
        else if (ColumnDataTypes.INTEGER.equals(type) || ColumnDataTypes.NUMBER.equals(type))
        {
          clazz = DecimalFormat.class;
        }
        // Column i of the model is taken to match column reference i, so the model needs at least
        // as many columns as there are references.
        tableModel.setColumnClass(i, clazz);
      }
    }
  }

  public DefaultTableParameterModel getTableModel()
  {
    return tableModel;
  }

  /**
   * Checks if the data source is available.
   * 
   * @return true if it is.
   */
  public abstract boolean isAvailable();

  @Override
  public abstract Object clone();

  /**
   * Rebuilds the transient table model from the saved data vector.
   */
  private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException
  {
    ois.defaultReadObject();
    if (tableModelDataVector != null)
    {
      // Column names come from the requirement's references, while the column classes set by
      // setTableModel come from this solution's own copies; a null saved vector leaves the model
      // null.
      ColumnReference[] columnRefs = dataSourceRequirement.getColumnReferences();
      Vector columnNameVector = new Vector(columnRefs.length);
      for (int i = 0; i < columnRefs.length; i++)
      {
        columnNameVector.add(columnRefs[i].getLocalizedStringDisplayName());
      }
      setTableModel(new DefaultTableParameterModel(tableModelDataVector, columnNameVector));
    }
  }

  public ColumnReference getColumnReference(String name)
  {
    ColumnReference[] columnReferences = getColumnReferences();
    for (int i = 0; i < columnReferences.length; i++)
    {
      // Returns the first reference whose name matches exactly, or null when none matches.
      if (columnReferences[i].getReferenceName().equals(name))
      {
        return columnReferences[i];
      }
    }
    return null;
  }

}
