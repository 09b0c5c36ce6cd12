package com.renlerex.csm;

import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;

import java.awt.Component;

import org.jdom.Element;

/**
 * The Ruleset Manager: a perspective for editing rule sets, with the rule set view and the rule
 * parameters view of the checking plug-in side by side.
 */
public final class CSMPerspective extends Perspective
{
    private static CSMPerspective theInstance = null;

    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public static CSMPerspective getInstance()
    {
        if (theInstance == null)
            theInstance = new CSMPerspective();

        return theInstance;
    }

    private CSMPerspective()
    {
        super("CSM", "Ruleset Manager", 0);
        setViews(new IView[] { CheckingPlugin.getInstance().getCheckingView(),
            CheckingPlugin.getInstance().getParametersView() });
    }

    @Override
    public DefaultViewToolBar getToolBar()
    {
        DefaultViewToolBar toolbar = new DefaultViewToolBar("Searchbar");
        toolbar.setOpaque(false);
        toolbar.add((Component) getAddViewButton());
        return toolbar;
    }

    /**
     * The default is one layout with the two views side by side.
     */
    @Override
    public void restoreDefaultLayouts()
    {
        Element split = new Element("split");
        split.setAttribute("orientation", "horizontal");
        split.addContent(new Element("view").setAttribute("uniqueId",
            CheckingPlugin.getInstance().getCheckingView().getUniqueId()).setAttribute("weight", "0.4"));
        split.addContent(new Element("view").setAttribute("uniqueId",
            CheckingPlugin.getInstance().getParametersView().getUniqueId()).setAttribute("weight", "0.6"));
        Element layout = new Element("layout");
        layout.setAttribute("name", getName());
        layout.addContent(split);
        openLayout(new Element(XML_ELEMENT_NAME).addContent(layout));
    }
}
