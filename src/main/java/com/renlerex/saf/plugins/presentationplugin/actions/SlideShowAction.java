/*
 * Brings the 3D view to the front and selects a slide in the presentation panel. The slide is the
 * panel's current one, or else the first slide of the current presentation; with neither, only the
 * view is shown. The action is enabled only while at least one presentation exists.
 */
package com.renlerex.saf.plugins.presentationplugin.actions;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public final class SlideShowAction extends AbstractPluginAction<PresentationPlugin>
{
    private static final long serialVersionUID = 1L;

    public SlideShowAction(final PresentationPlugin plugin) {
        super(plugin, "SlideShowAction", 0);
    }

    @Override
    public void performAction(final ActionEvent event)
    {
        PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
        ThreeDView threeDView = Java3dPlugin.getInstance().getThreeDView();
        // The view is shown first, even when no slide is found afterwards.
        Application.getApplication().getPerspective().showView(threeDView, true, true);

        Problem slide = panel.getCurrentSlide();
        if (slide == null) {
            Presentation presentation = panel.getCurrentPresentation();
            if (presentation != null) {
                Iterator<Slide> iterator = presentation.getSlides().iterator();
                if (iterator.hasNext()) {
                    // Only the first slide in the collection's iteration order is taken; an empty
                    // presentation leaves slide null, so no selection is made.
                    slide = iterator.next();
                }
            }
        }

        if (slide != null) {
            panel.setSelectedSlide(slide, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reactToPluginEvent(final PluginStateChangedEvent event)
    {
        setEnabled(PresentationUtils.getAllPresentations().length > 0);
    }
}
