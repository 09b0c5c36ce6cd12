package com.renlerex.sae.step.model;

import com.renlerex.ifc.ifc.StepModel;

/**
 * The step model of an IFC2x file.
 */
public class Ifc2xModel extends StepModel
{
}
