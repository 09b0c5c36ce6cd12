/*
 * Component subtype with no added fields; its parsing is entirely inherited.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBUILDINGELEMENTPART extends IFCBUILDINGELEMENTCOMPONENT {
}
