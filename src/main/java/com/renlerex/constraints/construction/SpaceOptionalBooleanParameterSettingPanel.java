package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.BooleanParameterSettingPanel;
import com.renlerex.sae.renlerex.construction.SSpace;

import javax.swing.table.TableModel;

/**
 * A boolean setting panel that can be enabled only while the given column of the table refers to a
 * space class.
 */
class SpaceOptionalBooleanParameterSettingPanel extends BooleanParameterSettingPanel
{
    private int column;
    private TableModel tableModel;


    /**
     * Creates the panel for the parameter; the given column of the table model holds classes.
     */
    public SpaceOptionalBooleanParameterSettingPanel(BooleanParameter parameter,
        TableModel tm,
        int col)
    {
        super(parameter);
        column = col;
        tableModel = tm;
    }
    
    /**
     * Enables/disables the panel. The panel is enabled only if some row of the table model holds
     * a class that is a space class.
     * 
     * @param enabled if true the panel is enabled, else is not
     */
    @Override
    public void setEnabled(boolean enabled) 
    {
        // A request to disable is always granted. A request to enable succeeds only if a non-null
        // cell in the column is SSpace or a subclass. An empty table leaves the panel disabled.
        if(enabled)
        {
            enabled = false;
            if(tableModel.getRowCount() > 0)
            {
                for(int i = 0; i < tableModel.getRowCount();i++)
                {
                    if(tableModel.getValueAt(i, column) != null)
                    {
                        // Non-null cells in the column must hold Class objects, or this cast
                        // throws.
                        Class clazz = (Class)tableModel.getValueAt(i, column);
                        enabled = SSpace.class.isAssignableFrom(clazz);
                        if(enabled)
                        {
                            break;
                        }
                    }
                }
            }
        }        
        super.setEnabled(enabled);
    }

}
