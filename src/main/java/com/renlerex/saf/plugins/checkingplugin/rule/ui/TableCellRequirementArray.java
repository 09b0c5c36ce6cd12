/*
 * Row of TableCellRequirement cells with matching, default lookup and display text. Rows are not
 * changed after construction: new values give a new row built from an existing one, cell by cell.
 * matches tests given strings against each cell's value used as a pattern. toString joins the
 * cells that have displayable text.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.ui;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.Serializable;

/**
 * Represents a row of TableCellRequirements within a requirement table.
 */
public class TableCellRequirementArray implements Serializable
{
	private static final long serialVersionUID = 120236326230133894L;

	private final TableCellRequirement[] requirements;

	public TableCellRequirementArray(TableCellRequirement[] requirements)
	{
		this.requirements = requirements;
	}

	/**
	 * The new row has the length of other. Missing trailing values count as null. A cell equal to
	 * its old value is copied; otherwise it is rebuilt with the new value and the old type and
	 * key. For example, old ["A", null] with values ["A"] copies both cells, since null equals
	 * null.
	 */
	public TableCellRequirementArray(TableCellRequirementArray other, Serializable[] values)
	{
		this.requirements = new TableCellRequirement[other.requirements.length];
		for(int i = 0; i < this.requirements.length; i++)
		{
			Serializable oldValue = other.requirements[i].value;
			Serializable newValue = i < values.length ? values[i] : null;
			if(oldValue == newValue || (oldValue != null && oldValue.equals(newValue)))
			{
				this.requirements[i] = new TableCellRequirement(other.requirements[i]);
			}
			else
			{
				this.requirements[i] = new TableCellRequirement(other.requirements[i], newValue);
			}
		}
	}

	public int length()
	{
		return requirements.length;
	}

	public boolean matches(String[] values)
	{
		// Having more values than cells fails at once. Only the first values.length cells are
		// checked.
		boolean matches = values.length <= requirements.length;
		for(int i = 0; i < values.length && matches; i++)
		{
			Serializable reqValue = requirements[i].value;
			String pattern = (reqValue != null ? reqValue.toString() : null);
			// A null, empty or "*" pattern matches anything. Any other pattern is decided by
			// Operators.MATCHES. For example, cells ["Of*", null] against ["Office", "x"] tests
			// only the first cell.
			if(pattern != null && pattern.length() != 0 && !pattern.equals("*"))
			{
				if(!Operators.MATCHES.accept(values[i], pattern))
					matches = false;
			}
		}
		return matches;
	}

	/**
	 * Falls back to the same index in defaultValues when this row's cell is null or the index lies
	 * outside this row.
	 */
	public Serializable getValue(int i, TableCellRequirementArray defaultValues)
	{
		Serializable value = null;
		if(i >= 0 && i < requirements.length)
			value = requirements[i].value;
		return (value != null) ? value : defaultValues.requirements[i].value;
	}

	public Serializable getValue(int i)
	{
		return (i >= 0 && i < requirements.length) ? requirements[i].value : null;
	}

	public TableCellRequirement[] getRequirements()
	{
		return requirements;
	}

	public TableCellRequirement getRequirement(int i)
	{
		return (i >= 0 && i < requirements.length) ? requirements[i] : null;
	}

	public Serializable[] getValues()
	{
		Serializable[] values = new Serializable[requirements.length];
		for(int i = 0; i < requirements.length; i++)
			values[i] = requirements[i].value;
		return values;
	}

	/**
	 * Cells with no text are skipped, so no leading, trailing or doubled commas appear. For
	 * example, "Office", FALSE and a LENGTH 12.5 give "Office," followed by the formatted 12.5.
	 */
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		for(int i = 0; i < requirements.length; i++)
		{
			String string = toString(requirements[i]);
			if(string != null)
			{
				if(buffer.length() > 0)
				{
					buffer.append(',');
				}
				buffer.append(string);
			}
		}

		return buffer.toString();
	}

	private String toString(TableCellRequirement req)
	{
		String result = null;
		// The instanceof checks come before the type checks, so a String in a LENGTH cell is shown
		// as-is. Booleans show only when true.
		if(req.value instanceof String)
		{
			String s = (String)req.value;
			if(s.length() > 0)
				result = s;
		}
		else if(req.value instanceof Boolean)
		{
			Boolean b = (Boolean)req.value;
			if(b.booleanValue())
				result = SaeRes.getString("TRUE");
		}
		else if(TableCellRequirement.LENGTH.equals(req.type))
		{
			// A non-number value in a length, area or volume cell is formatted as 0. Other types
			// with non-String, non-Boolean values produce no text.
			double value = req.value instanceof Number ? ((Number)req.value).doubleValue() : 0.;
			result = UnitSettingPlugin.getInstance().getLengthFormat().format(value);
		}
		else if(TableCellRequirement.AREA.equals(req.type))
		{
			double value = req.value instanceof Number ? ((Number)req.value).doubleValue() : 0.;
			result = UnitSettingPlugin.getInstance().getAreaFormat().format(value);
		}
		else if(TableCellRequirement.VOLUME.equals(req.type))
		{
			double value = req.value instanceof Number ? ((Number)req.value).doubleValue() : 0.;
			result = UnitSettingPlugin.getInstance().getVolumeFormat().format(value);
		}
		return result;
	}

}
