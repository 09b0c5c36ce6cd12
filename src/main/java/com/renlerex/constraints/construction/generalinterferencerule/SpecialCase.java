package com.renlerex.constraints.construction.generalinterferencerule;

import com.renlerex.constraints.construction.GeneralInterferenceConstraint;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;

import java.io.Serializable;

/**
 * Class for storing the parameters of a special case.
 *
 */
public class SpecialCase implements Serializable
{

	// required by Serializable
	private static final long serialVersionUID = -4433380747975857772L;

	private final BooleanParameter caseSelected;

	private final FilterParameter filterParamComp1;

	private final FilterParameter filterParamComp2;

	private final LengthMeasureParameter rpTolerance;

	/** Uniquely identifies this special case. Starts from 0. */
	private int fpId;

	/**
	 * Defines the logic that determines if a case matches.
	 */
	private enum SpecialCaseMatchers
	{
		PIPE_THROUGH_WALL {
			@Override
			SpecialCaseGeometryMatcher getMatcher(SEntity component1, SEntity component2)
			{
				return new HorizontalOrthogonalIntersectionMatcher(component1, component2);
			}
		},
		PIPE_THROUGH_SLAB {
			@Override
			SpecialCaseGeometryMatcher getMatcher(SEntity component1, SEntity component2)
			{
				return new VerticalOrthogonalIntersectionMatcher(component1, component2);
			}
		},
		LIGHT_FIXTURE_THROUG_SLAB {
			@Override
			SpecialCaseGeometryMatcher getMatcher(SEntity component1, SEntity component2)
			{
				return new VerticalProtusionMatcher(component1, component2);
			}
		},
		TERMINAL_THROUGH_WALL {
			@Override
			SpecialCaseGeometryMatcher getMatcher(SEntity component1, SEntity component2)
			{
				return new HorizontalProtusionMatcher(component1, component2);
			}
		};

		// All resolvable enum keys must overwrite this method
		abstract SpecialCaseGeometryMatcher getMatcher(SEntity component1, SEntity component2);
	}

	/**
	 * Creates a new special case whose parameters belong to the given rule. All parameter names
	 * are suffixed with the given id.
	 *
	 */
	public SpecialCase(GeneralInterferenceConstraint rule, int fpId)
	{
		this.fpId = fpId;
		caseSelected = new BooleanParameter(rule, "caseSelected_" + fpId);
		filterParamComp1 = new FilterParameter(rule, "filterParamComp1_" + fpId);
		filterParamComp2 = new FilterParameter(rule, "filterParamComp2_" + fpId);
		rpTolerance = new LengthMeasureParameter(rule, "rpTolerance_" + fpId);
	}

	/**
	 * Copies the id and the parameter values of the given special case into this one.
	 *
	 * @return true if any parameter value changed
	 */
	public boolean set(SpecialCase other)
	{
		boolean modified = false;
		fpId = other.fpId;
		modified |= setParameterValue(caseSelected, other.caseSelected.getValue());
		modified |= setParameterValue(rpTolerance, other.rpTolerance.getValue());
		modified |= setParameterValue(filterParamComp1, other.filterParamComp1.cloneValue());
		modified |= setParameterValue(filterParamComp2, other.filterParamComp2.cloneValue());
		return modified;
	}

	private boolean setParameterValue(ConstraintParameter target, Object value)
	{
		Object current = target.getValue();
		// modify the parameter only if the value changed
		if ((current == null && value != null) || (current != null && !current.equals(value))) {
			target.setValue(value);
			target.getSettingParameterPanel().getValueComponent();
			return true;
		}
		return false;
	}

	/**
	 * Returns the parameter that defines if this special case is selected.
	 */
	public BooleanParameter getCaseSelected()
	{
		return caseSelected;
	}

	/**
	 * Returns the parameter that defines the first filter
	 */
	public FilterParameter getFilter1()
	{
		return filterParamComp1;
	}

	/**
	 * Returns the parameter that defines the second filter
	 */
	public FilterParameter getFilter2()
	{
		return filterParamComp2;
	}

	/**
	 * Returns the parameter that defines the tolerance
	 */
	public LengthMeasureParameter getToleranceParameter()
	{
		return rpTolerance;
	}

	/**
	 * @return The ID of this special case, starting from 0.
	 */
	public int getId()
	{
		return fpId;
	}

	/**
	 * Decides if the given components match this special case.
	 * Checks both filter assignments (first component with the first filter and second component
	 * with the second filter, and vice versa).
	 * <br/>
	 * Also checks the geometric match of the components.
	 *
	 * @param comp1 The first component to test
	 * @param comp2 The second component to test
	 * @return true if the given components match this special case
	 */
	public boolean matches(SEntity comp1, SEntity comp2)
	{
		if (caseSelected.getBooleanValue()) {
			// Check filter match without and with changing components
			EntityFilterInterface filter1 = filterParamComp1.getFilter();
			EntityFilterInterface filter2 = filterParamComp2.getFilter();
			if (filter1.accept(comp1) && filter2.accept(comp2)) {
				SpecialCaseGeometryMatcher matcher = getSpecialCaseGeometryMatcher(comp1, comp2);
				if (matcher.matches()) {
					return true;
				}
			}
			if (filter1.accept(comp2) && filter2.accept(comp1)) {
				SpecialCaseGeometryMatcher matcher = getSpecialCaseGeometryMatcher(comp2, comp1);
				return matcher.matches();
			}
		}
		return false;
	}

	private SpecialCaseGeometryMatcher getSpecialCaseGeometryMatcher(SEntity comp1, SEntity comp2)
	{
		SpecialCaseGeometryMatcher matcher = SpecialCaseMatchers.values()[fpId].getMatcher(comp1,
			comp2);
		matcher.tolerance = rpTolerance.getDoubleValue();
		return matcher;
	}

}
