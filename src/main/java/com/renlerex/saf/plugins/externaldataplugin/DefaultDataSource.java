package com.renlerex.saf.plugins.externaldataplugin;

public abstract class DefaultDataSource
    implements DataSource, Comparable
{
  private static final long serialVersionUID = -5630773753415412104L;

  /**
   * The column reference array
   */
  private ColumnReference[] columnReferences;

  public DefaultDataSource(ColumnReference[] columnRefs)
  {
    // Wraps each reference in a new DefaultColumnReference, so later changes to the caller's
    // objects do not reach this source.
    columnReferences = new ColumnReference[columnRefs.length];
    for (int i = 0; i < columnRefs.length; i++)
    {
      columnReferences[i] = new DefaultColumnReference(columnRefs[i]);
    }
  }

  public DefaultDataSource()
  {
    super();
  }

  public void setColumnReferences(ColumnReference[] columnReferences)
  {
    // Stores the given array itself, without copying it.
    this.columnReferences = columnReferences;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ColumnReference[] getColumnReferences()
  {
    return columnReferences;
  }

  /**
   * Just compare the DataSources based on their names.
   * 
   * @return a negative number, zero or a positive number depending on whether this object's name
   *         is less than, equal to or greater than the given object's name.
   */
  @Override
  public int compareTo(Object o)
  {
    // Compares display names only. Both names must be non-null, and o must be a DataSource.
    return getDisplayName().compareTo(((DataSource) o).getDisplayName());
  }

}
