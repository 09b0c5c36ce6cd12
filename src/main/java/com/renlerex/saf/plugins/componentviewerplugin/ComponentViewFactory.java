package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.sae.redox.Property;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import javax.swing.JPanel;

public interface ComponentViewFactory
{
    /**
     * The plugin's view casts the returned panel to DefaultComponentViewerPanel, so a factory used
     * by the plugin must return that type.
     */
    public JPanel getPanel();

    /**
     * Creates the actual view for given object.
     * 
     * @param objectToView
     *            The object to be viewed.
     * @param emptyPropertySetHidden 
     */
    public void createView(IObject objectToView, boolean emptyPropertySetHidden, String preferredTabKey);
    /**
     * The plugin calls the three-argument form when asked to view an object, and the one-argument
     * form when refreshing after an event.
     */
    public void createView(IObject objectToView, boolean propertySetsWithoutPropertyHidden);
    public void createView(IObject objectToView);
    
    /**
     * Clears the view.
     */
    public void clearView();
    
    /**
     * Gets the quantity properties of a component, using its preferred measurement units and
     * precision.
     * 
     * @param component
     *            the component of which quantities are queried
     * @return an array of quantity Properties
     */
    public Property[] getQuantityProperties(IComponent component);
}
