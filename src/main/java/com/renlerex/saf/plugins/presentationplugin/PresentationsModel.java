package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Refers;

import java.util.SortedSet;

/**
 * Sub-model of a product model that holds its presentations, related to it through Refers in the
 * order they were made.
 */
public class PresentationsModel extends Model
{
    private static final long serialVersionUID = 1L;

    public Presentation[] getPresentations()
    {
        SortedSet<Presentation> presentations = getRelated(Refers.class, true, Presentation.class);
        return presentations.toArray(new Presentation[presentations.size()]);
    }

    public Presentation createPresentation(String name, String trackingIdPrefix)
    {
        Presentation presentation = new Presentation(this);
        presentation.setName(name);
        presentation.setTrackingIdPrefix(trackingIdPrefix);
        relate(Refers.class, presentation);
        return presentation;
    }

    /**
     * Deletes the presentation with its slides.
     */
    public void removePresentation(Presentation presentation)
    {
        presentation.delete();
    }
}
