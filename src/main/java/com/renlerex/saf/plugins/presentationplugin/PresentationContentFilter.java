/*
 * Decides which presentations a caller works on and which items count as content. The Content mode
 * is fixed at construction. getPresentations returns every presentation, the panel's current ones,
 * or only the single current one, and accept passes only Slide instances.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.ItemFilter;

/**
 * Presentation content filter.
 */

public class PresentationContentFilter implements ItemFilter {
    public static enum Content {
        AllPresentations,
        CurrentPresentations,
        CurrentPresentation,
    }

    private final Content content;

    public PresentationContentFilter(Content content) {
        this.content = content;
    }

    public PresentationContentFilter() {
        this.content = Content.CurrentPresentations;
    }

    public Presentation[] getPresentations() {
        Presentation presentation;
        switch (content) {
            case AllPresentations:
                return PresentationUtils.getAllPresentations();
            case CurrentPresentations:
                return PresentationPlugin.getInstance().getPanel().getCurrentPresentations();
            case CurrentPresentation:
                presentation = PresentationPlugin.getInstance().getPanel().getCurrentPresentation();
                return (presentation != null ? new Presentation[] { presentation } : new Presentation[] {});
        }
        // All three current constants return inside the switch, so this line runs only for a
        // Content value that has no case above.
        return PresentationUtils.getAllPresentations();
    }

    public boolean accept(Object item) {
        return (item instanceof Slide);
    }
}
