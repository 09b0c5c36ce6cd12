package com.renlerex.sae.redox;

import java.io.Serializable;

/**
 * An interface for implementing classes that accept or reject entities on
 * some criteria.
 *
 */
public interface EntityFilterInterface extends Serializable {
  /**
   * @param e entity to test
   * @return true iff entity e should be accepted
   */
  public boolean accept(Entity e);
}
