/*
 * Element subtype with no members; beams, columns, proxies and components extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBUILDINGELEMENT extends IFCELEMENT {
}
