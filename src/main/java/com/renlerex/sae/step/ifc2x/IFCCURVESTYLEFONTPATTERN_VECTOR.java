/*
 * Raw Vector subclass with no members, used as IFCCURVESTYLEFONT's pattern list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCURVESTYLEFONTPATTERN_VECTOR extends Vector {
}
