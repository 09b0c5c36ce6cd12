package com.renlerex.bcf.interfaces;

import java.util.List;

/**
 * Components of a viewpoint: the flat BCF 2.0 list, or the BCF 2.1 hints, selection, visibility
 * and coloring.
 */
public interface IComponents
{
    List<IComponent> getComponent();

    IViewSetupHints getViewSetupHints();

    IComponentSelection getSelection();

    IComponentVisibility getVisibility();

    IComponentColoring getColoring();
}
