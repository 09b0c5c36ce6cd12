package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * Unitary Equipment is an element that represents simple forms of energy
 * conversion equipment, designed as a unit. The class is equivalent to the
 * IfcUnitaryEquipment class in <i>IFC</i>.
 *
 */
public class SUnitaryEquipment
    extends SEnergyConversionDevice
{
    /**
     * Fixed so serialized unitary equipment stays readable after recompiling.
     */
    private static final long serialVersionUID = 3257567299996562744L;
}
