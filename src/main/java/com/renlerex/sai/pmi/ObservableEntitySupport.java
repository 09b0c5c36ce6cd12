/*
 * Keeps a list of property observers and calls update on each when a property changes. The list is
 * created lazily on the first registration. Removal and notification do nothing while no observer
 * has been added.
 */
package com.renlerex.sai.pmi;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ObservableEntitySupport
  implements ObservableEntity
{
  /**
   * The list stays null until the first addPropertyObserver call, which is why the other two
   * methods check for null first.
   */
  List propertyObservers = null;

  public void removePropertyObserver(PropertyObserver propertyObserver)
  {
    if (this.propertyObservers == null)
      return;
    this.propertyObservers.remove(propertyObserver);
  }

  public void addPropertyObserver(PropertyObserver propertyObserver, String[] propertyNames)
  {
    if (this.propertyObservers == null)
      this.propertyObservers = new Vector();
    // Adding the same observer twice leaves a single entry, so it is notified once per change.
    if (!this.propertyObservers.contains(propertyObserver))
      this.propertyObservers.add(propertyObserver);
  }

  public void notifyPropertyObservers(IProperty property)
  {
    if (this.propertyObservers == null)
      return;
    Iterator iterator = this.propertyObservers.iterator();
    // Observers are called in registration order, and each receives the same property instance.
    while (iterator.hasNext()) {
      ((PropertyObserver)iterator.next()).update(property);
    }
  }
}
