/*
 * Building element subtype without members, serving as the parent of IFCBUILDINGELEMENTPART.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBUILDINGELEMENTCOMPONENT extends IFCBUILDINGELEMENT {
}
