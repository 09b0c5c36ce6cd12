/*
 * Edits a FilterParameter's vector of ClassAndPropertyFilter through a FilterTablePanel built in
 * createValueComponent. tableChanged, registered on both the table model and the panel, turns each
 * edit into notifyParameterChange. updateValue pushes filters into the table and records a clone
 * of the parameter's value as the original. filterPanel is null until createValueComponent runs,
 * so updateValue and setEnabled need it to have run first.
 */
package com.renlerex.sae.greenox;

import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel to show Filter parameters.
 * 
 */
public class FilterParameterSettingPanel extends ConstraintParameterSettingPanel<FilterParameter> implements TableModelListener
{

	private FilterTablePanel filterPanel = null;
	
	/**
	 * Read only when createValueComponent builds the table panel, so setIncludeType takes effect
	 * only if called before that.
	 */
	private boolean includeType = false; 

	/**
	 * Creates a new FilterParameterSettingPanel for the given parameter.
	 * 
	 * @param parameter
	 *            Filter parameter
	 */
	public FilterParameterSettingPanel( FilterParameter parameter )
	{
		super( parameter );
	}

	@SuppressWarnings("unchecked")
	@Override
    protected Component createValueComponent()
	{
		filterPanel = new FilterTablePanel((Vector<ClassAndPropertyFilter>)parameter.getValue(),
				getNameComponent(), ClassSelectionDialog.ContainerOption.All_Containers, includeType);
		filterPanel.getAddFilterAction().setEnabled( true );
		filterPanel.getOpenFilterAction().setEnabled( true );
		filterPanel.getSaveFilterAsAction().setEnabled( true );
		filterPanel.getFilterTable().getModel().addTableModelListener( this );
		filterPanel.addTableModelListener( this );
		return filterPanel;
	}
	
	@Override
	public boolean isShowNameComponent()
	{
		// The name component is passed into the FilterTablePanel instead of being shown beside it.
		return false;
	}
	
	@SuppressWarnings("unchecked")
    @Override
	protected void updateValue(Object value)
	{
		Collection<ClassAndPropertyFilter> filters = (Collection<ClassAndPropertyFilter>) value;
		filterPanel.setFilters( filters );
		// store a copy of the current value as the original value
		setOriginalValue( getParameter().cloneValue() );
	}
	
	@Override
	public void tableChanged( TableModelEvent e )
	{
		notifyParameterChange();
	}
	
	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		filterPanel.setEnabled( enabled );
	}
	
	
	@Override
	public int getLayoutFillPolicy()
	{
		// Lets the filter table grow both horizontally and vertically.
		return GridBagConstraints.BOTH;
	}

	public void setIncludeType( boolean b )
    {
		includeType = b;
	    
    }
}
