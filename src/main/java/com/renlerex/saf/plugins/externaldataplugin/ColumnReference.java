package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.saf.plugins.unitsettingplugin.UnitType;

import java.io.Serializable;

/**
 * Describes a column that a data source provides: its data type, names, the column of the source
 * table it is read from and the unit the source uses for it.
 */
public interface ColumnReference extends Serializable
{
  public ColumnDataTypes getDataType();

  public String getDisplayName();

  public String getLocalizedStringDisplayName();

  public String getReferenceName();

  public int getSourceColumn();

  public void setSourceColumn(int sourceColumn);

  public UnitType getSourceColumnType();

  public void setSourceColumnType(UnitType sourceColumnType);
}
