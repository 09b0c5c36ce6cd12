package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.UnitType;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DefaultColumnReference
    implements ColumnReference
{

  private static final long serialVersionUID = 1884893867420876140L;

  private ColumnDataTypes dataType;
  private String displayName;
  private String referenceName;
  private int sourceColumn;
  private UnitType sourceColumnType;

  /**
   * Copies field by field. The data type constant and the UnitType are shared references, not
   * duplicated.
   */
  public DefaultColumnReference(ColumnReference columnReference)
  {
    dataType = columnReference.getDataType();
    displayName = columnReference.getLocalizedStringDisplayName();
    referenceName = columnReference.getReferenceName();
    sourceColumn = columnReference.getSourceColumn();
    sourceColumnType = columnReference.getSourceColumnType();
  }

  /**
   * sourceColumnType is stored as the given reference.
   */
  public DefaultColumnReference(ColumnDataTypes dataType, String displayName,
      String referenceName, int sourceColumn, UnitType sourceColumnType)
  {
    this.dataType = dataType;
    this.displayName = displayName;
    this.referenceName = referenceName;
    this.sourceColumn = sourceColumn;
    this.sourceColumnType = sourceColumnType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ColumnDataTypes getDataType()
  {
    return dataType;
  }

  /**
   * Returns the display name of this column.
   * 
   * @return the string stored for the user
   */
  @Override
  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * Returns the name of this column.
   * 
   * @return the name referencing this column
   */
  @Override
  public String getReferenceName()
  {
    return referenceName;
  }

  /**
   * Returns the display name of this column.
   * 
   * @return the string stored for the user
   */
  @Override
  public String getLocalizedStringDisplayName()
  {
    // Reads the same field as getDisplayName. Old LocalizedString values are unwrapped to a String
    // on load.
    return (displayName);
  }

  /**
   * Returns either the expected source column for each solution, or column in a solution matching
   * this description.
   * 
   * @return the column number from which a match can be made
   */
  @Override
  public int getSourceColumn()
  {
    return sourceColumn;
  }

  /**
   * The source column type that is expected from each solution.
   * 
   * @return the UnitType stored as a prototype for this column
   */
  @Override
  public UnitType getSourceColumnType()
  {
    return sourceColumnType;
  }

  /**
   * Sets the data type of this column.
   */
  public void setDataType(ColumnDataTypes dataType)
  {
    this.dataType = dataType;
  }

  /**
   * Sets the display name of this column.
   */
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * Sets the name of this column.
   * 
   * @param name the name referencing this column
   */
  public void setReferenceName(String name)
  {
    referenceName = name;
  }

  /**
   * Sets the source column.
   * 
   * @param sourceColumn the column number from which a match can be made
   */
  @Override
  public void setSourceColumn(int sourceColumn)
  {
    this.sourceColumn = sourceColumn;
  }

  /**
   * Sets the source UnitType prototype for this column.
   * 
   * @param sourceColumnType the UnitType stored as a prototype for this column
   */
  @Override
  public void setSourceColumnType(UnitType sourceColumnType)
  {
    this.sourceColumnType = sourceColumnType;
  }

  @Override
  public String toString()
  {
    return getDisplayName();
  }

  /**
   * This is for handling old saved ColumnReferences which have LocalizedStrings as displayName
   * values
   */
  private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException
  {
    // Fields are read by name, so renaming any of these fields stops saved projects from loading.
    ObjectInputStream.GetField fields = ois.readFields();
    // ColumnDataTypes.readResolve turns this value into the shared constant.
    dataType = (ColumnDataTypes) fields.get("dataType", null);
    // Old streams may hold a LocalizedString here; only its value is kept, as a String.
    Object displayName = fields.get("displayName", null);
    if (displayName instanceof LocalizedString)
    {
      this.displayName = ((LocalizedString) displayName).getValue();
    }
    else
    {
      this.displayName = (displayName == null) ? null : displayName.toString();
    }
    referenceName = (String) fields.get("referenceName", null);
    // Reads as 0 when the stream has no such field.
    sourceColumn = fields.get("sourceColumn", 0);
    sourceColumnType = (UnitType) fields.get("sourceColumnType", null);
  }
}
