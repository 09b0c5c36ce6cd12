package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;
import com.renlerex.sae.redox.Item;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * This is the end nodes of relations between {@link ComponentProblemState}s and {@link Problem}s
 * related to them. This relation is used to relate {@link Location}s to {@link Problem}s to which
 * these locations relate to.
 * 
 */
public class RelatedProblems extends DirectedRelation {

  private static final long serialVersionUID = 512004128868496461L;

  /**
   * Read the object from the stream. Remove all deleted, removed or unknown references.
   */
  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Remove all removed references.
    Item[] itemArray = (Item[]) getValue();
    // Removals wait until the scan is done, so the loop walks an unchanged set of items. The list
    // is only allocated when something is removed.
    ArrayList<Item> removedItems = null;

    for (Item item : itemArray) {
      if (item == null) {
        continue;
      }
      boolean remove = false;

      // Null entries are skipped, not removed. An item is removed if it is deleted, if it is a
      // Problem with no constraint, or if it is a ComponentProblemState with no component.
      if (item.isDeleted()) {
        remove = true;
      } else if (item.getClass() == Problem.class) {
        if ((((Problem) item)).getConstraint() == null) {
          remove = true;
        }
      } else if (item.getClass() == ComponentProblemState.class) {
        if (((ComponentProblemState) item).getComponent() == null) {
          remove = true;
        }
      }

      if (remove) {
        if (removedItems == null) {
          removedItems = new ArrayList<Item>();
        }
        removedItems.add(item);
      }
    }

    if (removedItems != null) {
      for (Item item : removedItems) {
        remove(item);
      }
    }
  }
}
