/*
 * Raw Vector type that IFCSHELLBASEDSURFACEMODEL reads from position 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCSHELL_VECTOR extends Vector {
}
