package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.InvolvesWithState;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Refers;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.Icon;

/**
 * Presentation.
 */

public class Presentation extends ProblemCategory {
    /**
     * Fixed serial version, so instances written before later compatible field changes still
     * deserialize.
     */
    private static final long serialVersionUID =  3256438110077399861L;
    private static final Icon ICON = Icons.getIcon("/icons/presentation/presentation_16x16.png");

    private BCFProject project = null;

    @Override
    public Icon getIcon() {
        return (ICON);
    }

    private String trackingIdPrefix = ""; //$NON-NLS-1$

    public Presentation(Model model) {
        super(model);
    }

    public Slide createSlide() {
        return createSlide(null);
    }

    /**
     * Creates a new empty slide, and sort it by appending it to the end of the slide list.
     *
     * @return The created empty slide
     */
    public Slide createEmptySlide() {
        return createEmptySlide(true);
    }

    /**
     * Creates a new empty slide, and sort it by appending it to the end of the slide list.
     *
     * @param createViewpoint whether a new viewpoint is created for the slide
     * @return The created empty slide
     */
    public Slide createEmptySlide(boolean createViewpoint) {
        Slide slide = new Slide(getModel(), createViewpoint);
        SortedSet<Slide> slides = getRelated(Refers.class, true, Slide.class);
        relate(Refers.class, slide);
        // The key is the size of the slide set fetched before relate(), so keys stay zero-based
        // and contiguous: with slides keyed 0 to 2 the new slide gets 3 and sorts last.
        slide.setSorterKey(new Integer(slides.size()));
        return (slide);
    }

    public Slide createSlide(ProblemStateInterface psi) {
        Model model = getModel();
        Slide slide;
        if (psi == null) {
            slide = new Slide(model);
            // Force viewpoint update when creating a new viewpoint.
            IssueViewpoint viewpoint = slide.getIssueViewpoint();
            if (viewpoint != null) {
                viewpoint.update(model);
            }
        } else {
            slide = new Slide(model, psi);
        }
        // Read before relating the new slide, so that its size equals the next free sorter key.
        SortedSet<Slide> slides = getRelated(Refers.class, true, Slide.class);
        relate(Refers.class, slide);
        slide.setSorterKey(new Integer(slides.size()));
        return (slide);
    }


    /**
     * Opens a gap of slides.length keys at selectedIndex, then fills it. For example, with keys 0
     * to 4 and two slides inserted at 2, the old keys 2, 3 and 4 become 4, 5 and 6, and the new
     * slides get 2 and 3. An index past the last key shifts nothing.
     */
    public void insertSlides(Problem[] slides, int selectedIndex) {
        Collection<Slide> currentSlides = getSlides();
        // Adjust all sorter keys in the list that is bigger or equal than the insert point to the
        // right offset.
        Iterator<Slide> iterator = currentSlides.iterator();
        while (iterator.hasNext()) {
            Problem slide = iterator.next();
            Integer currentKey = (Integer) slide.getSorterKey();
            if (currentKey.intValue() >= selectedIndex) {
                currentKey = currentKey + slides.length;
                slide.setSorterKey(new Integer(currentKey));
            }
        }

        // Unrelate slide from all presentations if possible and insert slides to the current presentation
        // by adding them with the correct sorter keys.
        HashSet<Presentation> allOldPresentations = new HashSet<Presentation>();
        for (int i = 0; i < slides.length; ++i) {
            Problem slide = slides[i];

            SortedSet<Presentation> oldPresentations = slide.getRelated(Refers.class, false, Presentation.class);
            allOldPresentations.addAll(oldPresentations);
            Iterator<Presentation> iterator1 = oldPresentations.iterator();
            while (iterator1.hasNext()) {
                Presentation presentation = iterator1.next();
                // Slide may already be in the list of this presentation
                if (presentation != this) {
                    presentation.unrelate(Refers.class, slide);
                }
            }
            relate(Refers.class, slide);
            // This overwrites any shifted key a slide already had, when it was already in this
            // presentation.
            slide.setSorterKey(new Integer(selectedIndex + i));
        }

        // Reset sorter keys of those presentations which slides slide was unrelated from.
        Iterator<Presentation> iterator1 = allOldPresentations.iterator();
        while (iterator1.hasNext()) {
            Presentation presentation = iterator1.next();
            presentation.resetSorterKeys();
        }
    }

    /**
     * Orders slides by sorter key only. Arrays.sort keeps the array order for equal keys, and that
     * order comes from a HashSet, so it is not predictable.
     */
    private static class SorterKeyComparator implements Comparator<Slide> {

        private static final SorterKeyComparator INSTANCE = new SorterKeyComparator();

        public int compare(Slide o1, Slide o2) {
            return o1.getSorterKey().compareTo(o2.getSorterKey());
        }
    }

    /**
     * Re-orders the sorter keys after a change.
     */
    void resetSorterKeys() {
        // Renumbers the keys to 0 to n-1 in current key order. For example, keys 0, 2 and 5 become
        // 0, 1 and 2.
        Collection<Slide> slideSet = getSlides();
        Slide[] currentSlides = slideSet.toArray(new Slide[slideSet.size()]);
        Arrays.sort(currentSlides, SorterKeyComparator.INSTANCE);
        for (int i = 0; i < currentSlides.length; ++i) {
            currentSlides[i].setSorterKey(new Integer(i));
        }
    }

    /**
     * getSlides() builds a new set on every call, so removing rejected slides here changes only
     * the returned collection. A null filter returns all slides.
     */
    public Collection<Slide> getSlides(SlideFilterInterface filter) {
        Collection<Slide> slides = getSlides();
        if (filter != null) {
            for (Iterator<Slide> iterator = slides.iterator(); iterator.hasNext();) {
                Slide slide = iterator.next();
                if (!filter.accept(slide)) {
                    iterator.remove();
                }
            }
        }
        return (slides);
    }

    /**
     * Even a read has a side effect here. Slides related through InvolvesWithState are moved to
     * Refers before the result is built. The result is an unordered HashSet, so callers must order
     * it by sorter key.
     */
    public Collection<Slide> getSlides() {
        // Check if there are any old style main-slides, slides related with InvolvesWithState.
        HashSet<Slide> slides = new HashSet<Slide>();
        getRelated(InvolvesWithState.class, true, Slide.class, 1, slides);
        if (!slides.isEmpty()) {
            // Found old style slides. Go through all and relate to new style it's "with sub" slides.
            unrelate(InvolvesWithState.class, slides, true);
             Iterator<Slide> iter = slides.iterator();
            while (iter.hasNext()) {
                Slide slide = iter.next();
                relate(Refers.class, slide, true);
            }
        }

        // Return with sub slides.
        getRelated(Refers.class, true, Slide.class, 1, slides);
        return slides;
    }

    /**
     * Linear scan that also triggers the migration in getSlides(). Returns null when no slide has
     * the key. If keys are duplicated, any matching slide may be returned.
     */
    public Slide getSlide(int index) {
        Slide current;
        Collection slides = getSlides();
        Iterator iter = slides.iterator();
         while (iter.hasNext()) {
            current = (Slide) iter.next();
             if (((Integer) current.getSorterKey()).intValue() == index) {
                return (current);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public IssueSeverity getSeverity() {
        return IssueSeverity.NORMAL;
    }

    public String getTrackingIdPrefix() {
        // A null prefix reads as empty, so callers never get null.
        return (trackingIdPrefix == null ? "" : trackingIdPrefix);
    }

    public void setTrackingIdPrefix(String trackingIDPrefix) {
        this.trackingIdPrefix = trackingIDPrefix;
    }

    @Override
    public void delete() {
        // Slides are deleted before the presentation so that they are not left without an owner.
        SortedSet slides = getRelated(Refers.class, true, Slide.class);
        Iterator iter = slides.iterator();
        while (iter.hasNext()) {
            Problem slide = (Problem) iter.next();
            slide.delete();
        }
        super.delete();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // The slide collection is written after the default fields. Any reader must consume it in
        // the same order, right after the default fields.
        stream.defaultWriteObject();
        Collection slides = getSlides();
        stream.writeObject(slides);
    }

    public BCFProject getProject() {
        return project;
    }

    public void setProject(BCFProject project) {
        this.project = project;
    }

    public boolean isFromBCFServer() {
        return false;
    }

    /** Enum for fixed BCF Status types. */
    private enum BCFStatus {
        Error,
        Warning,
        Info,
        Unknown,
    }

    /**
     * Built-in topic types are the BCFStatus constant names in declaration order. Adding a
     * constant adds a built-in type.
     */
    private static final String[] TOPIC_TYPES;
    static {
        TOPIC_TYPES = new String[BCFStatus.values().length];
        int i = 0;
        for (BCFStatus status : BCFStatus.values()) {
            TOPIC_TYPES[i++] = status.toString();
        }
    }

    /**
     * Merges the built-in types with the non-empty topic types of the slides and their comment
     * statuses. Duplicates are removed case-sensitively, but the result is sorted
     * case-insensitively, so "Error" and "error" both appear. A null presentation yields only the
     * built-ins: Error, Info, Unknown, Warning.
     */
    public static String[] getAllTopicTypes (Presentation presentation) {
        HashSet<String> topicTypes = new HashSet<>(Arrays.asList(TOPIC_TYPES));
        if (presentation != null) {
            for (Slide slide : presentation.getSlides()) {
                String topicType = slide.getCoordination().getTopicType();
                if (topicType != null && !topicType.isEmpty()) {
                    topicTypes.add(topicType);
                }

                for (IssueViewpoint viewpoint : slide.getIssueViewpoints()) {
                    CommentSupport cs = viewpoint.getComments();
                    for (Comment comment : cs) {
                        String stat = comment.getStat();
                        if (stat != null && !stat.isEmpty()) {
                            topicTypes.add(stat);
                        }
                    }
                }
            }
        }
        String[] array = topicTypes.toArray(new String[topicTypes.size()]);
        Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
        return array;
    }
}
