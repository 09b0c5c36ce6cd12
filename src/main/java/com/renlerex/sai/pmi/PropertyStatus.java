/*
 * Uses the type-safe enum pattern for the five property statuses. Each is a singleton compared by
 * identity. Each status's toString fetches a localized label from the PMI resource bundle through
 * Res.
 */
package com.renlerex.sai.pmi;

import com.renlerex.sai.pmi.res.Res;

public class PropertyStatus
{
  /**
   * The label is looked up on every toString call instead of being cached, so it follows any
   * change in the default locale.
   */
  public static final PropertyStatus NOT_DETERMINED = new PropertyStatus()
  {
    public String toString() {
      return Res.getResources().getString("PropertyStatus.NOT_DETERMINED");
    }
  };

  public static final PropertyStatus DEFAULT = new PropertyStatus()
  {
    public String toString() {
      return Res.getResources().getString("PropertyStatus.DEFAULT");
    }
  };

  public static final PropertyStatus REMOVED = new PropertyStatus()
  {
    public String toString() {
      return Res.getResources().getString("PropertyStatus.REMOVED");
    }
  };

  public static final PropertyStatus CALCULATED = new PropertyStatus()
  {
    public String toString() {
      return Res.getResources().getString("PropertyStatus.CALCULATED");
    }
  };

  public static final PropertyStatus SET = new PropertyStatus()
  {
    public String toString() {
      return Res.getResources().getString("PropertyStatus.SET");
    }
  };

  /**
   * The private constructor still allows the anonymous subclasses above, because they are nested
   * inside this class. No other code can create a status.
   */
  private PropertyStatus()
  {
  }
}
