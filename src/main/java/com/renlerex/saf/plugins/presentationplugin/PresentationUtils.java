/*
 * Reads presentations and slides from the current product model and keeps static sets of the
 * resolutions, stages, responsibilities and labels that slides use. These sets are shared across
 * models: the update methods fill them from all slides and must be called again after slides
 * change, and clearResolutionsStagesAndResponsibilities resets them when a model closes.
 * updatePresentation matches slides to checking problems by their source problem, deletes stale
 * result slides and converts new problems into slides. Other helpers read the BCF version of an
 * archive, move dates to the start or end of a day, and fire plugin state events.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.PresentedIn;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Presentations of the current model, the resolutions, stages, responsibilities and labels in use,
 * and the events of the presentation plugin.
 */
public final class PresentationUtils
{
    /**
     * Resolutions keep insertion order, so the defaults come first; stages, responsibilities and
     * labels are TreeSets, so they come out sorted and without duplicates.
     */
    private static final Set<String> resolutions = new LinkedHashSet<String>();
    private static final Set<String> stages = new TreeSet<String>();
    private static final Set<String> responsibilities = new TreeSet<String>();
    private static final Set<String> labels = new TreeSet<String>();

    static
    {
        // Seeding here, and again after clearing, keeps the default resolutions available before
        // any model is read.
        resolutions.addAll(Arrays.asList(IssueCoordination.getDefaultResolutions()));
    }

    private PresentationUtils()
    {
    }

    /**
     * The presentations sub-model of the current model, made when missing; null without a model.
     */
    public static PresentationsModel getPresentationsModel()
    {
        // With no model open there is nothing to attach a sub-model to, so callers get null and
        // must check for it.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model == null)
        {
            return null;
        }
        PresentationsModel presentationsModel = model.find(PresentationsModel.class);
        // A model without presentations gets an empty sub-model added, so later calls find this
        // same instance.
        if (presentationsModel == null)
        {
            presentationsModel = new PresentationsModel();
            model.add(presentationsModel);
        }
        return presentationsModel;
    }

    public static Presentation[] getAllPresentations()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // Unlike getPresentationsModel this never adds a sub-model; a missing model or sub-model
        // gives an empty array, so reports and the update methods can run without changing the
        // model.
        PresentationsModel presentationsModel = model == null ? null : model.find(PresentationsModel.class);
        return presentationsModel == null ? new Presentation[0] : presentationsModel.getPresentations();
    }

    private static List<Slide> getAllSlides()
    {
        // Slides of every presentation in presentation order; this list feeds the update methods
        // of the value sets.
        List<Slide> slides = new ArrayList<Slide>();
        for (Presentation presentation : getAllPresentations())
        {
            slides.addAll(presentation.getSlides());
        }
        return slides;
    }

    /**
     * Deletes the slide and renumbers the remaining slides of the presentation.
     */
    public static void removeSlide(Presentation presentation, Problem slide)
    {
        slide.delete();
        // Renumbering follows the delete, so the keys are computed from the slides that remain.
        presentation.resetSorterKeys();
    }

    /**
     * Updates the presentation from the rule sets presented in it.
     */
    public static boolean updatePresentation(Presentation presentation, boolean remove, boolean add)
    {
        List<ConstraintControlInterface> sources = new ArrayList<ConstraintControlInterface>();
        ArrayList<ProblemStateInterface> problems = new ArrayList<ProblemStateInterface>();
        // Only related items that are rule sets count as sources; their problems go into one list,
        // so a presentation fed by two rule sets is matched against the problems of both.
        for (Item item : presentation.getRelated(PresentedIn.class, false))
        {
            if (item instanceof ConstraintControlInterface)
            {
                sources.add((ConstraintControlInterface) item);
                ConvertToPresentationAction.findProblems((Entity) item, problems);
            }
        }
        return updatePresentation(presentation, sources, problems, remove, add);
    }

    /**
     * Brings the slides made from checking results in line with the given problems. With remove,
     * slides whose source problem is gone or no longer among the problems are deleted; with add,
     * problems not yet presented get new slides. Returns whether any slide was removed or added.
     */
    public static boolean updatePresentation(Presentation presentation, Collection<ConstraintControlInterface> sources,
                                             Collection<ProblemStateInterface> problems, boolean remove, boolean add)
    {
        boolean modified = false;
        // Holds the source problems that still have a slide. Example: slides from problems A and
        // B, problems now B and C, remove and add set: the slide of A is deleted, presented is
        // {B}, only C gets a new slide, and the result is true.
        Set<ProblemStateInterface> presented = new HashSet<ProblemStateInterface>();
        for (Slide slide : presentation.getSlides())
        {
            ProblemStateInterface source = slide.getSource();
            // contains relies on the problems' equals, so a problem counts as presented only if an
            // equal one is in the collection.
            if (source != null && problems.contains(source))
            {
                presented.add(source);
            }
            else if (remove && slide.isCreatedFromResults())
            {
                removeSlide(presentation, slide);
                modified = true;
            }
        }
        if (add)
        {
            // Converts only problems that have no slide yet, so existing slides are not
            // duplicated.
            List<ProblemStateInterface> newProblems = new ArrayList<ProblemStateInterface>(problems);
            newProblems.removeAll(presented);
            int count = presentation.getSlides().size();
            ConvertToPresentationAction.convertToPresentation(presentation, sources, newProblems);
            // Whether conversion added slides is read from the slide count before and after the
            // call.
            modified |= presentation.getSlides().size() != count;
        }
        return modified;
    }

    public static Object[] getAllResolutions()
    {
        // The returned array is a new one; changing it leaves the stored set unchanged.
        return resolutions.toArray();
    }

    public static void addResolution(String resolution)
    {
        // Null and empty values are ignored; a duplicate is dropped by the set and keeps its first
        // position.
        if (resolution != null && !resolution.isEmpty())
        {
            resolutions.add(resolution);
        }
    }

    public static void updateAllResolutions()
    {
        // Only adds, so a resolution no slide uses any more stays until the sets are cleared,
        // unlike responsibilities and labels, which are rebuilt.
        for (Slide slide : getAllSlides())
        {
            addResolution(slide.getCoordination().getResolution());
        }
    }

    public static Object[] getCustomStages()
    {
        return stages.toArray();
    }

    public static void addStages(String stage)
    {
        if (stage != null && !stage.isEmpty())
        {
            stages.add(stage);
        }
    }

    public static void updateAllStages()
    {
        // Only adds, like the resolutions: stages no slide uses any more stay until the sets are
        // cleared.
        for (Slide slide : getAllSlides())
        {
            addStages(slide.getCoordination().getStage());
        }
    }

    public static String[] getAllResponsibilities()
    {
        return responsibilities.toArray(new String[responsibilities.size()]);
    }

    /**
     * Collects again the responsibilities of all slides.
     */
    public static void updateAllResponsibilities()
    {
        // Clearing first makes the set exactly the non-empty responsibilities of the current
        // slides.
        responsibilities.clear();
        for (Slide slide : getAllSlides())
        {
            for (String responsibility : slide.getCoordination().getResponsibilities())
            {
                if (responsibility != null && !responsibility.isEmpty())
                {
                    responsibilities.add(responsibility);
                }
            }
        }
    }

    public static String[] getAllLabels()
    {
        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Collects again the labels of all slides.
     */
    public static void updateAllLabels()
    {
        // Clearing first makes the set exactly the non-empty labels of the current slides.
        labels.clear();
        for (Slide slide : getAllSlides())
        {
            for (String label : slide.getCoordination().getLabels())
            {
                if (label != null && !label.isEmpty())
                {
                    labels.add(label);
                }
            }
        }
    }

    /**
     * Forgets the values of a closed model; the default resolutions stay.
     */
    public static void clearResolutionsStagesAndResponsibilities()
    {
        resolutions.clear();
        // The defaults go back right after clearing, so the resolutions are never left empty.
        resolutions.addAll(Arrays.asList(IssueCoordination.getDefaultResolutions()));
        stages.clear();
        responsibilities.clear();
        labels.clear();
    }

    /**
     * The VersionId of the archive's bcf.version entry; "1.0" for an archive without one.
     */
    public static String getBCFVersion(File file) throws IOException
    {
        // The archive is closed in the finally block on every path, including the early return and
        // the rethrown parse error.
        ZipFile zip = new ZipFile(file);
        try
        {
            ZipEntry entry = zip.getEntry("bcf.version");
            if (entry == null)
            {
                return "1.0";
            }
            SAXBuilder builder = new SAXBuilder();
            // With DOCTYPE declarations disallowed, the parser rejects an entry that has one
            // instead of reading any entity it declares.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return builder.build(zip.getInputStream(entry)).getRootElement().getAttributeValue("VersionId").trim();
        }
        catch (JDOMException e)
        {
            // Parse errors become an IOException naming the file, so callers handle one exception
            // type.
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        finally
        {
            zip.close();
        }
    }

    public static Date setTimeToBeginningOfDay(Date date)
    {
        return setTimeOfDay(date, 0, 0, 0, 0);
    }

    public static Date setTimeToEndOfDay(Date date)
    {
        // End of day is the last millisecond, 23:59:59.999, so a range check with <= covers the
        // whole day.
        return setTimeOfDay(date, 23, 59, 59, 999);
    }

    private static Date setTimeOfDay(Date date, int hour, int minute, int second, int millisecond)
    {
        // Calendar.getInstance uses the default time zone, so start and end of day are those of
        // the local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * The date in the date format of the unit settings; empty for no date.
     */
    public static String getFormattedDateAsString(Date date)
    {
        // Uses the date-only format of the unit settings, so the time of day is not shown.
        return date == null ? "" : UnitSettingPlugin.getInstance().getDateOnlyFormat().format(date);
    }

    public static void fireSlideAdded(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.SLIDE_ADDED);
    }

    public static void fireSlideDataChanged(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.SLIDE_DATA_CHANGED);
    }

    public static void fireSlideSelectionChanged(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.SLIDE_SELECTION_CHANGED);
    }

    public static void fireMarkingChanged(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.SLIDE_MARKING_CHANGED);
    }

    public static void firePresentationRenamed(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.PRESENTATION_RENAMED);
    }

    public static void fireCommentAdded(Object source)
    {
        fire(source, PresentationPluginStateEventTypes.COMMENT_ADDED);
    }

    private static void fire(Object source, PresentationPluginStateEventTypes type)
    {
        // Every fire method comes here; the event names the given source, the plugin singleton and
        // the kind, and is sent through that plugin.
        PresentationPlugin plugin = PresentationPlugin.getInstance();
        plugin.firePlugInStateChangedEvent(new PresentationPluginStateChangedEvent(source, plugin, type));
    }
}
