/*
 * Project entity with name and phase text properties. Its display name is cached after it is first
 * built.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.StringProperty;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * <p>SProject represents a Project entity.</p>
 *
 */
public class SProject extends SProduct {

  static final long serialVersionUID = 8624596461074598280L;


  public StringProperty name = new StringProperty(this, "");
  public StringProperty phase = new StringProperty(this, "");
  
  public SProject() {
  }


  @Override
  public void setCalculators() {
    super.setCalculators();


  }
  
  @Override
  public String getDisplayName() {
    // The deleted check comes before the cache, so a deleted project never shows its cached name.
    if (isDeleted()) {
      return "Deleted! :" + toString();
    }

    if (this.displayName != null) {
      return this.displayName;
    }

    String name = getLabel();
    // An empty or "Undefined" label is replaced by the sub-model indicator, localized class name,
    // a dot and the index value.
    if ((name == null) || (name.length() <= 0) || (name.equals("Undefined"))) {
      this.displayName = (getSubModelIndicator() + getLocalizedClassName() + "." + getIndex().getValue());
    } else {
      this.displayName = (getSubModelIndicator() + getLabel());
    }
    return this.displayName;
  }


  private void readObject(ObjectInputStream ois)
    throws ClassNotFoundException, IOException {
    ois.defaultReadObject();

    // Field initializers do not run during deserialization.
    if (this.phase == null) { // This is needed for old savefiles after introducing phase
      this.phase = new StringProperty(this, "");
    }
  }
}
