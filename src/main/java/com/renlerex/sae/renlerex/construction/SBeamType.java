/*
 * Adds no members to SType; it only fixes its own serialVersionUID.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SType;

public class SBeamType extends SType {
    static final long serialVersionUID = -4155657377752588428L;
}
