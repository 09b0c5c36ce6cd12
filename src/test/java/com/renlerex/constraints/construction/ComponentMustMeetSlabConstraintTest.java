/*
 * Checks that a rule saved with its spacing and intersection as real parameters still reads back
 * with those values. It sets spaceBetween to 50 and intersection to 20 and serializes the rule
 * through a stream that swaps each LengthMeasureParameter for a RealParameter with the same name
 * id and value. It then deserializes with a plain ObjectInputStream and compares both numbers.
 */
package com.renlerex.constraints.construction;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.RealParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * Rules saved before the spacing and intersection became lengths hold them as real parameters.
 */
public class ComponentMustMeetSlabConstraintTest
{
	/** Writes the length parameters as the real parameters of the older rule files. */
	private static final class OldRuleOutputStream extends ObjectOutputStream
	{
		/**
		 * The rule becomes the owner of each replacement RealParameter it creates.
		 */
		private final ComponentMustMeetSlabConstraint rule;

		OldRuleOutputStream(OutputStream out, ComponentMustMeetSlabConstraint rule) throws IOException
		{
			super(out);
			this.rule = rule;
			// Java serialization calls replaceObject only after this is enabled, so without it the
			// length parameters would be written unchanged.
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(Object obj)
		{
			// Only length parameters are swapped; every other object in the graph is written as it
			// is.
			if (obj instanceof LengthMeasureParameter) {
				LengthMeasureParameter length = (LengthMeasureParameter) obj;
				RealParameter real = new RealParameter(rule, length.getNameID());
				real.setValue(length.getValue());
				return real;
			}
			return obj;
		}
	}

	@Test
	public void oldRealSpacingAndIntersectionAreKept() throws Exception
	{
		ComponentMustMeetSlabConstraint rule = new ComponentMustMeetSlabConstraint();
		rule.getControlParameter("spaceBetween").setValue(50.0);
		rule.getControlParameter("intersection").setValue(20.0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new OldRuleOutputStream(bytes, rule)) {
			out.writeObject(rule);
		}
		ComponentMustMeetSlabConstraint read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (ComponentMustMeetSlabConstraint) in.readObject();
		}
		// Values are read through Number so the check holds whatever numeric type the read
		// parameter returns, and a delta of 0.0 requires exact equality.
		assertEquals(50.0, ((Number) read.getControlParameter("spaceBetween").getValue()).doubleValue(), 0.0);
		assertEquals(20.0, ((Number) read.getControlParameter("intersection").getValue()).doubleValue(), 0.0);
	}
}
