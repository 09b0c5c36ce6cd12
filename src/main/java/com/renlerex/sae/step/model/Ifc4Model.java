package com.renlerex.sae.step.model;

import com.renlerex.ifc.ifc.StepModel;

/**
 * The step model of an IFC4 file.
 */
public class Ifc4Model extends StepModel
{
}
