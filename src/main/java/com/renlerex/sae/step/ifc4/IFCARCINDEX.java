/*
 * ArrayList of IFCPOSITIVEINTEGER that also serves as an IFCSEGMENTINDEXSELECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.ArrayList;

public class IFCARCINDEX extends ArrayList<IFCPOSITIVEINTEGER> implements IFCSEGMENTINDEXSELECT {
}
