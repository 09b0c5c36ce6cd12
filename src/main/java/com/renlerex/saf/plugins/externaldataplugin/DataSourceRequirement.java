/*
 * A named data-source requirement that holds a display name and a reference name alongside the
 * column references copied by its superclass. Its custom deserialization accepts a display name
 * stored either as a plain value or as a LocalizedString.
 */
package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.sae.util.LocalizedString;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DataSourceRequirement extends DefaultDataSource
{

  private static final long serialVersionUID = 138939838757935127L;
  private String displayName;
  private String referenceName;

  public DataSourceRequirement(ColumnReference[] columnReferences, String displayName,
      String referenceName)
  {
    super(columnReferences);
    // The display name is also the sort key used by compareTo in DefaultDataSource.
    this.displayName = displayName;
    this.referenceName = referenceName;
  }

  public DataSourceRequirement()
  {
    // Leaves the column references null, so getColumnDisplayNames needs setColumnReferences to be
    // called first.
    super();
  }

  public String[] getColumnDisplayNames()
  {
    ColumnReference[] columnReferences = getColumnReferences();
    String[] names = new String[columnReferences.length];
    for (int i = 0; i < columnReferences.length; i++)
    {
      names[i] = columnReferences[i].getDisplayName();
    }
    return names;
  }

  @Override
  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  @Override
  public String getReferenceName()
  {
    return referenceName;
  }

  public void setReferenceName(String referenceName)
  {
    this.referenceName = referenceName;
  }

  /**
   * This is for handling old saved DataSourceRequirements which have LocalizedStrings as
   * displayName values
   */
  private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException
  {
    // Reads this class's fields by name so that a LocalizedString display name can be turned into
    // its String value; any other non-null object is stored through toString.
    ObjectInputStream.GetField fields = ois.readFields();
    Object displayName = fields.get("displayName", null);
    if (displayName instanceof LocalizedString)
    {
      this.displayName = ((LocalizedString) displayName).getValue();
    }
    else
    {
      this.displayName = displayName == null ? null : displayName.toString();
    }
    referenceName = (String) fields.get("referenceName", null);
  }
}
