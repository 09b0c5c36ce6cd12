/*
 * Empty SuperRoot subclass that is the shared base of the curve, point, port and surface
 * connection geometry classes.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCCONNECTIONGEOMETRY extends SuperRoot {
}
