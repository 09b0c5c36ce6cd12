/*
 * After a layout is selected, opens the recommended files of the checking or ITO plugin. This
 * happens when a product model is loaded, the new layout shows that plugin's view, and that plugin
 * has no models yet.
 */
package com.renlerex.modelchecker.ui;

import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.OpenRecommendedFilesAction;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;

public final class SmcPerspectivePanel extends PerspectivePanel
{
    private static final long serialVersionUID = 1L;

    public SmcPerspectivePanel(Perspective perspective)
    {
        super(perspective);
    }


    @Override
    public void setSelectedLayout(ViewLayout layout)
    {
        // The base layout change runs before any files are opened.
        super.setSelectedLayout(layout);

        ProductModelHandlingPlugin mhp = ProductModelHandlingPlugin.getInstance();
        
        // Force opening the recommended files when the layout shows the checking or ITO view
        // and that view's plugin has no models yet
        if (mhp.isModel() && (CheckingPlugin.getInstance().getModels().isEmpty()
                || ItoPlugin.getInstance().getModels().isEmpty())) {
            // Collects the layout's view ids into a set for the membership tests below.
            HashSet<String> uuidSet = new HashSet<String>();
            Collections.addAll(uuidSet, layout.getViewIds());
            OpenRecommendedFilesAction<?> hack = null;
            if (uuidSet.contains(CheckingPlugin.getInstance().getCheckingView().getUniqueId())) {
                hack = CheckingPlugin.getInstance().getOpenRecommendedAction();
            }
            // This is tested after the checking view, so when both views are shown the ITO action
            // is used.
            if (uuidSet.contains(ItoPlugin.getInstance().getView().getUniqueId())) {
                hack = ItoPlugin.getInstance().getOpenRecommendedAction();
            }
            // The outer test only says that at least one of the two plugins is empty, so the
            // chosen plugin is checked again. Example: checking is empty, ITO has models and both
            // views are shown; the ITO action is chosen, its plugin has models, and nothing is
            // opened.
            if (hack != null && hack.isEnoughModules()
                    && ((ModelHandlingPlugin) hack.getPlugin()).getModels().isEmpty()) {
                // The event is built here with this panel as source and id 0, since no user event
                // exists.
                hack.openRecommendedFiles(
                    new ActionEvent(this, 0,
                        "Hacking action from SmcPerspectivePanel"), false);
            }
        }
    }

}
