package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.Reporting;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.jdom.Element;

/**
 * Puts all presentations, or those of the report's content filter (the current ones when it is
 * no PresentationContentFilter), in a report: one Category element per presentation with its slides
 * as issues, in slide order.
 */
public class PresentationReportFiller extends ReportFiller
{
    private final boolean allPresentations;

    /**
     * Reports the presentations of the report's content filter.
     */
    public PresentationReportFiller()
    {
        this(false);
    }

    /**
     * @param allPresentations true to report every presentation of the model
     */
    public PresentationReportFiller(boolean allPresentations)
    {
        this.allPresentations = allPresentations;
    }

    @Override
    public void fill(Element root) throws IOException
    {
        ItemFilter filter = Reporting.getContentFilter();
        Presentation[] presentations = allPresentations ? PresentationUtils.getAllPresentations()
            : (filter instanceof PresentationContentFilter ? (PresentationContentFilter) filter
                : new PresentationContentFilter()).getPresentations();
        for (Presentation presentation : presentations)
        {
            if (Reporting.hasMatchingChildren(presentation))
            {
                root.addContent(presentation.getDOMElement(this));
            }
        }
    }

    /**
     * Slides by their sorter key, anything else as in other reports.
     */
    @Override
    public Object[] sortCollection(Collection collection)
    {
        Object[] sorted = collection.toArray();
        Arrays.sort(sorted, (o1, o2) -> o1 instanceof Slide && o2 instanceof Slide
            ? Slide.SLIDE_COMPATOR.compare((Slide) o1, (Slide) o2) : COMPARATOR.compare(o1, o2));
        return sorted;
    }
}
