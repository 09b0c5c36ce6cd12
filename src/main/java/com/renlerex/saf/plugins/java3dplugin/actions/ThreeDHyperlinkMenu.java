/*
 * A hyperlink menu for the 3D view that targets the single component under the mouse. The
 * constructor picks at the event's coordinates once and keeps the result only if it is an SEntity.
 * The overridden queries then report a valid selection, a one-item list and the fixed filter list,
 * all based on that stored entity.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.hyperlinkplugin.ui.AbstractHyperlinkMenu;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class ThreeDHyperlinkMenu extends AbstractHyperlinkMenu
{
    private static final long serialVersionUID = 1L;

    private final SEntity entity;

    public ThreeDHyperlinkMenu(ThreeDView view, MouseEvent mouseEvent)
    {
        int mx = mouseEvent.getX();
        int my = mouseEvent.getY();
        // Picking happens once, at construction, so the menu works on whatever was under the
        // cursor when it was created.
        IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(mx, my);
        entity = component instanceof SEntity ? (SEntity) component : null;
    }

    @Override
    protected boolean isValidSelection()
    {
        return entity != null;
    }

    @Override
    protected Collection<Item> getSelectedItems()
    {
        if (entity != null) {
            ArrayList<Item> entities = new ArrayList<Item>();
            entities.add(entity);
            return entities;
        }
        
        // When nothing usable was picked, an empty immutable list is returned.
        return Collections.emptyList();
    }

    @Override
    protected Collection<HyperlinkFilter<Item>> getSelectedFilters()
    {
        return fixedFilterList;
    }
}
