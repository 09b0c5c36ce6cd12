/*
 * Boolean combination of two operands under one operator, read from attribute positions 0 to 2
 * after the super call. Because it is itself an IFCBOOLEANOPERAND, a result can be an operand of
 * another result, so nested operations form a tree. It can also be held as an IFCCSGSELECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOOLEANRESULT extends IFCGEOMETRICREPRESENTATIONITEM implements IFCBOOLEANOPERAND, IFCCSGSELECT {
	protected IFCBOOLEANOPERATOR Operator;
	protected IFCBOOLEANOPERAND FirstOperand;
	protected IFCBOOLEANOPERAND SecondOperand;

	public IFCBOOLEANOPERATOR getOperator() {
		return Operator;
	}

	public IFCBOOLEANOPERAND getFirstOperand() {
		return FirstOperand;
	}

	public IFCBOOLEANOPERAND getSecondOperand() {
		return SecondOperand;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Operator = at(a, 0, IFCBOOLEANOPERATOR.class);
		FirstOperand = at(a, 1, IFCBOOLEANOPERAND.class);
		SecondOperand = at(a, 2, IFCBOOLEANOPERAND.class);
	}
}
