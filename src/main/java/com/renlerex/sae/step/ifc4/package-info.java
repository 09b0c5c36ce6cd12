/**
 * The IFC4_ADD2_TC1 schema: a class per entity, defined type, enumeration and select, generated from its EXPRESS file.
 */
package com.renlerex.sae.step.ifc4;
