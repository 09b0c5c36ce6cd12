/**
 * The IFC2X3 schema: a class per entity, defined type, enumeration and select, generated from its EXPRESS file.
 */
package com.renlerex.sae.step.ifc2x;
