package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.DirectedRelation;

/**
 * This is a end nodes of relations between {@link Problem}s and {@link DisplayableLocation}s related to them.
 * {@link Location} can be a relevant when a user needs to be informed about additional locations
 * without them being specifically related to any component. These locations can be used in
 * {@link LocationCheckingConstraint}s.
 *
 */
public class RelatedLocations extends DirectedRelation {

  /**
   * A fixed serial version id keeps serialized relations readable after changes to this class.
   */
  private static final long serialVersionUID = -949330070336409200L;

}
