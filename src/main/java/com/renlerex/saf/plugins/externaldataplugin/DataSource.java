package com.renlerex.saf.plugins.externaldataplugin;

import java.io.Serializable;

/**
 * A named set of columns: a data source requirement or a solution that fills it.
 */
public interface DataSource extends Serializable
{
  public ColumnReference[] getColumnReferences();

  public String getDisplayName();

  public String getReferenceName();
}
