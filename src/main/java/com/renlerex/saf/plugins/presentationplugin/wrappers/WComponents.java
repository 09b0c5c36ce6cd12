/*
 * Groups what a viewpoint says about components: a plain component list plus visibility,
 * selection, view setup hints and coloring objects, each created empty at construction. Setters
 * replace these objects outright. Only visibility is rebuilt on demand, so after
 * setVisibility(null) getVisibility returns a fresh WComponentVisibility. A null selection, hints
 * or coloring, in contrast, is returned as null.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentColoring;
import com.renlerex.bcf.interfaces.IComponentSelection;
import com.renlerex.bcf.interfaces.IComponentVisibility;
import com.renlerex.bcf.interfaces.IComponents;
import com.renlerex.bcf.interfaces.IViewSetupHints;

import java.util.ArrayList;
import java.util.List;

/**
 * Components is collection of component, color and selection.
 */
public class WComponents implements IComponents
{

    /**
     * Returned directly by getComponent and separate from the lists held by the selection and
     * exceptions objects.
     */
    private List<IComponent> component = new ArrayList<IComponent>();
    private IComponentVisibility visibility = new WComponentVisibility();
    private IComponentSelection selection = new WComponentSelection();
    private IViewSetupHints viewSetupHints = new WViewSetupHints();
    private IComponentColoring coloring = new WComponentColoring();

    @Override
    public List<IComponent> getComponent()
    {
        return component;
    }

    @Override
    public IViewSetupHints getViewSetupHints()
    {
        return viewSetupHints;
    }

    public void setViewSetupHints(IViewSetupHints value)
    {
        viewSetupHints = value;
    }

    /**
     * Collection of selected components.
     */
    @Override
    public IComponentSelection getSelection()
    {
        return selection;
    }

    public void setSelection(IComponentSelection value)
    {
        selection = value;
    }

    /**
     * Visibility status of components. Created on demand if missing.
     */
    @Override
    public IComponentVisibility getVisibility()
    {
        // The new default is stored, so repeated calls after a null set all return the same
        // instance.
        if (visibility == null) {
            visibility = new WComponentVisibility();
        }
        return visibility;
    }

    public void setVisibility(IComponentVisibility value)
    {
        visibility = value;
    }

    /**
     * Coloring of components.
     */
    @Override
    public IComponentColoring getColoring()
    {
        return coloring;
    }

    public void setColoring(IComponentColoring value)
    {
        coloring = value;
    }

}
