/*
 * Provides a shared, lazily loaded PMI resource bundle that is reloaded whenever the default
 * locale changes.
 */
package com.renlerex.sai.pmi.res;

import java.util.Locale;
import java.util.ResourceBundle;

public class Res
{
  private static ResourceBundle res = null;

  public static ResourceBundle getResources() {
    // The bundle loads on the first call. Later calls reuse it only while its locale still equals
    // the current default, and any other locale triggers a reload.
    if (res == null)
      res = ResourceBundle.getBundle("com.renlerex.sai.pmi.res.PMI", Locale.getDefault());
    else if (!res.getLocale().equals(Locale.getDefault())) {
      res = ResourceBundle.getBundle("com.renlerex.sai.pmi.res.PMI", Locale.getDefault());
    }
    return res;
  }
}
