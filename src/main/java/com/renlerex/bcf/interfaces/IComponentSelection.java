/*
 * Holds the list of components of a viewpoint's selection.
 */
package com.renlerex.bcf.interfaces;

import java.util.List;

public interface IComponentSelection
{
    List<IComponent> getComponent();
}
