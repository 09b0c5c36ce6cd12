/*
 * Shows tools for the currently selected rule result in a ConstraintToolPanel and refreshes it
 * from plugin events. The panel is created with this view, and update swaps its content whenever
 * the selected result changes, a check ends or the product model is modified.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.ConstraintToolPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import javax.swing.ImageIcon;

/**
 * View, which contains tools for the rule result.
 */
public class ConstraintToolsView extends DefaultView {

    public ConstraintToolsView()
    {
        // The name comes from CheckingPlugin.getString under ConstraintToolsView.NAME, while the
        // icon path is read from the resource bundle and resolved relative to CheckingPlugin.
        super( "CONSTRAINT_TOOLS_VIEW", CheckingPlugin.getInstance().getString("ConstraintToolsView.NAME"), 
                1 );
        
        setViewPanel(new ConstraintToolPanel( this ) );
        ImageIcon icon = new ImageIcon( CheckingPlugin.class.getResource( 
            CheckingPlugin.getInstance().getResources().getString("ConstraintToolsView.ICON") ) );
        setIcon(icon);
    }


    /**
     * Unlike the results view, a starting check does not clear this panel, and hyperlink events
     * are ignored.
     */
    public void update( PluginStateChangedEvent event )
    {
        if ( event instanceof CheckingPluginStateChangedEvent )
        {
            CheckingPluginStateEventTypes type = 
                ((CheckingPluginStateChangedEvent) event).getType();
            if ( type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED )
            {
                ConstraintControlInterface changed = 
                    ((CheckingPluginStateChangedEvent) event).first();
                ((ConstraintToolPanel) getViewPanel()).set(changed);
            }
            else if ( type == CheckingPluginStateEventTypes.CHECKING_ENDED )
            {
                // After checking, the tools switch to the plugin's first constraint result.
                ConstraintControlInterface ccis = 
                    CheckingPlugin.getInstance().getFirstConstraintResult();
                ((ConstraintToolPanel) getViewPanel()).set(ccis);
            }
        }
        else if (event instanceof ModelHandlingPluginStateChangedEvent)
        {
            ModelHandlingPluginStateChangedEvent mhpsce = 
                (ModelHandlingPluginStateChangedEvent) event;
            if (mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance())
            {
                // Any modification of the product model reloads the first constraint result;
                // closing a model changes nothing here.
                if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
                {
                    ConstraintControlInterface ccis = 
                            CheckingPlugin.getInstance().getFirstConstraintResult();
                    ((ConstraintToolPanel) getViewPanel()).set(ccis);
                }
            }
        }
    }
}
