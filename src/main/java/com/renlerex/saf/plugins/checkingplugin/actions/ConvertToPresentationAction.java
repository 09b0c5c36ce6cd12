/*
 * Collects presentable problem states for the selected constraint results, or for every model when
 * nothing is selected, and turns them into slides of a newly named presentation. performAction
 * gathers the rule sets and calls findProblems, which walks models, constraints, categories,
 * issues and their component states depth-first in sorted order. It keeps only states whose
 * viewpoint passes getViewpoint. It then asks for a name, creates the presentation, and calls
 * convertToPresentation to link rules and problems through PresentedIn and build the slides.
 * reactToPluginEvent enables the action only while checking is idle and some model is checked.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.PresentedIn;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.ui.IObjectTreeTableNode;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.csetfactoryplugin.CsetFactoryPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * An action for converting the selected issues into a {@link Presentation}. If no constraint
 * result was selected, the issues of all models are used. Calling this action brings up a
 * dialog where user can give the new presentation its name. After that, the slides are created.
 */
public final class ConvertToPresentationAction extends AbstractPluginAction<CheckingPlugin>
{
    private static final long serialVersionUID = 1L;


    public ConvertToPresentationAction(CheckingPlugin plugin)
    {
        super(plugin, "ConvertToPresentationAction", 1);
    }


    @Override
    public void performAction(ActionEvent event)
    {
        // Dialogs are parented to the checking panel when it is on screen, otherwise to the main
        // frame, so they open over something visible.
        CheckingViewPanel checkingPanel = (CheckingViewPanel)CheckingPlugin.getInstance().getCheckingView()
                .getViewPanel();
        Component parent = checkingPanel.isShowing() ? checkingPanel : Application.getApplication().getFrame();
        ArrayList<ConstraintControlInterface> ruleSets = new ArrayList<ConstraintControlInterface>();
        // The current selection is first reduced to non-redundant constraint results; an empty
        // result makes every model a source instead.
        Collection<ConstraintControlInterface> selected = CheckingPlugin
            .getNonRedundantCurrentConstraintResults(checkingPanel.getSelected());
        if (selected.isEmpty()) {
            ruleSets.addAll(CheckingPlugin.getInstance().getModels());
        } else {
            ruleSets.addAll(selected);
        }
        ArrayList<ProblemStateInterface> problems = new ArrayList<ProblemStateInterface>();
        // Each rule set is cast to Entity and appended to in order, so the slide order follows the
        // order of ruleSets and then the traversal order inside findProblems.
        Iterator<ConstraintControlInterface> iter = ruleSets.iterator();
        while (iter.hasNext()) {
            Entity entity = (Entity)iter.next();
            findProblems(entity, problems);
        }
        // When nothing qualifies, an information message is shown and the method returns before
        // any naming dialog or presentation is created.
        if (problems.isEmpty()) {
            String message = getPlugin().getResources().getString("ConvertToPresentationAction.MESSAGE");
            String title = getPlugin().getResources().getString("ConvertToPresentationAction.TITLE");
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The suggested name is the first rule set's display name, with a numeric suffix if taken;
        // if "Clearance" and "Clearance 1" exist, the loop tries "Clearance 1" with index 1, then
        // "Clearance 2" with index 2, and stops there.
        String ruleName = ((Entity)ruleSets.get(0)).getDisplayName();
        String presentationName = ruleName;
        int index = 1;
        while (presentationExists(presentationName)) {
            presentationName = ruleName + " " + index;
            index++;
        }

        String title = PresentationPlugin.getInstance().getResources()
            .getString("NewPresentationAction.DIALOG_TITLE");

        // The input dialog is prefilled with the suggested name, and its returned text replaces
        // it.
        presentationName = (String)JOptionPane.showInputDialog(parent, "", title, JOptionPane.QUESTION_MESSAGE,
            null, null, presentationName);

        Presentation presentation = PresentationPlugin.getInstance().getNewPresentationAction()
            .createNewPresentation(presentationName, "", false);
        // All follow-up work (slides, slide list refresh, enabling the slide show) happens only
        // when a presentation object was actually created.
        if (presentation != null) {
            convertToPresentation(presentation, ruleSets, problems);

            PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
            panel.updateSlideList();

            PresentationPlugin.getInstance().getSlideShowAction().setEnabled(true);
            ProductModelHandlingPlugin.getInstance().setModelModified(false);

            // Switches to the perspective's "Communication" layout when one exists; otherwise the
            // presentation view is shown directly.
            Perspective perspective = Application.getApplication().getPerspective();
            ViewLayout layout = perspective.getPerspectivePanel().getLayout("Communication");

            DefaultView view = PresentationPlugin.getInstance().getView();
            if (layout != null) {
                perspective.getPerspectivePanel().setSelectedLayout(layout);
            } else {
                perspective.showView(view, false, false);
            }
        }
    }


    /**
     * Exact, case-sensitive linear scan over all presentations; a presentation whose name is null
     * never matches because name.equals(null) is false.
     */
    private boolean presentationExists(String name)
    {

        for (Presentation p : PresentationUtils.getAllPresentations()) {
            if (name.equals(p.getName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Events from other plugins leave the enabled state unchanged.
        if (event.getPlugin() instanceof CsetFactoryPlugin || event.getPlugin() instanceof CheckingPlugin) {
            List<ConstraintModel> models = CheckingPlugin.getInstance().getModels();
            // Enabled when not busy and at least one rule set is checked.
            boolean enabled = !CheckingPlugin.getInstance().isBusy() && !models.isEmpty();
            boolean found = false;
            Iterator<ConstraintModel> iter = models.iterator();
            // When the action is busy or there are no models the loop body never runs, so found
            // stays false; otherwise it stops at the first checked model.
            while (enabled && iter.hasNext()) {
                if (iter.next().isChecked()) {
                    // Found
                    found = true;
                    break;
                }
            }
            setEnabled(enabled && found);
        }
    }


    /**
     * Creates the slides of problems in the presentation.
     * 
     * @param presentation where the slides are to be created.
     * @param rules which problems are about creating the slides.
     * @param problems which will be turned into slides.
     */
    public static void convertToPresentation(Presentation presentation,
                                             Collection<ConstraintControlInterface> rules,
                                             Collection<ProblemStateInterface> problems)
    {
        // Every rule is related to the presentation before any slide is created, including rules
        // that end up contributing no slide.
        for (ConstraintControlInterface rule : rules) {
            ((Item)rule).relate(PresentedIn.class, presentation);
        }
        for (ProblemStateInterface problem : problems) {
            // No slide for subissues
            if (Issue.hasParentIssue(problem)) {
                continue;
            }
            // Checking for correct view point
            IssueViewpoint issueViewpoint = getViewpoint(problem);
            if (issueViewpoint != null && issueViewpoint.hasSnapshot()) {
                // The new slide is related back to its problem through PresentedIn, so each
                // presented problem links to its own slide; a viewpoint without a snapshot yields
                // no slide even though getViewpoint already accepted it.
                Problem slide = presentation.createSlide(problem);
                ((Item)problem).relate(PresentedIn.class, slide);
            }
        }
        // The list model is refreshed once, after all slides exist.
        PresentationPlugin.getInstance().getPanel().getListModel().updateSlideList();
    }


    /**
     * Appends to result in depth-first order. A ConstraintModel expands into its direct sub-models
     * and constraints, merged and sorted by node index. A Constraint expands into its main
     * categories. Any other entity type adds nothing.
     */
    public static void findProblems(Entity entity, ArrayList result)
    {
        Entity[] sorted = null;
        if (entity instanceof ConstraintModel) {
            ConstraintModel model = (ConstraintModel)entity;
            // The array is sized from getEntityCount(false), so this relies on that count matching
            // the sub-models plus constraints enumerated below.
            sorted = new Entity[model.getEntityCount(false)];
            int i = 0;
            Enumeration<ConstraintModel> enu = model.getEntities(ConstraintModel.class,
                Utils.ACCEPT_ALL_FILTER, false);
            while (enu.hasMoreElements()) {
                sorted[i++] = enu.nextElement();
            }
            Enumeration<Constraint> enu1 = model.getEntities(Constraint.class, Utils.ACCEPT_ALL_FILTER,
                false);
            while (enu1.hasMoreElements()) {
                sorted[i++] = enu1.nextElement();
            }
            // Sorting by INDEX_COMPARATOR interleaves sub-models and constraints by their index
            // rather than keeping the two groups apart.
            Arrays.sort(sorted, IObjectTreeTableNode.INDEX_COMPARATOR);
        } else if (entity instanceof Constraint) {
            sorted = new Entity[] { entity };
        }
        if (sorted != null) {
            for (int i = 0; i < sorted.length; i++) {
                if (sorted[i] instanceof ConstraintModel) {
                    findProblems((ConstraintModel)sorted[i], result);
                } else if (sorted[i] instanceof Constraint) {
                    Constraint constraint = (Constraint)sorted[i];
                    Collection<Category> mainCats = constraint.getMainCategories();
                    // Converting into a ProblemCategory array needs every main category to be a
                    // ProblemCategory; any other Category type throws ArrayStoreException.
                    ProblemCategory[] mainCatArray = mainCats.toArray(new ProblemCategory[mainCats.size()]);
                    Arrays.sort(mainCatArray, ReportFiller.COMPARATOR);
                    for (int j = 0; j < mainCatArray.length; j++) {
                        findProblems(mainCatArray[j], result);
                    }
                }
            }
        }
    }


    /**
     * Pre-order walk: the category itself, then its sorted subcategories recursively, then its
     * sorted issues. Each issue is followed by the component states of its involved entities, then
     * of its for-information entities. Every item is added only if getViewpoint accepts it.
     */
    private static void findProblems(ProblemCategory category, ArrayList result)
    {
        if (getViewpoint(category) != null) {
            result.add(category);
        }
        Set<Category> subCategories = category.getSubCategories();
        ProblemCategory[] categoryArray = subCategories.toArray(new ProblemCategory[subCategories.size()]);
        Arrays.sort(categoryArray, ReportFiller.COMPARATOR);
        for (int i = 0; i < categoryArray.length; i++) {
            findProblems(categoryArray[i], result);
        }
        Set<Issue> issues = category.getIssues();
        Problem[] issueArray = issues.toArray(new Problem[issues.size()]);

        // A failed sort, such as a comparator contract violation, is only logged, and the issues
        // are still processed.
        try {
            Arrays.sort(issueArray, ReportFiller.COMPARATOR);
        } catch (IllegalArgumentException e) {
            System.err.println("Error in sorting issues." + e.getLocalizedMessage());
        }

        for (int i = 0; i < issueArray.length; i++) {
            Problem problem = issueArray[i];
            if (getViewpoint(problem) != null) {
                result.add(problem);
            }
            Collection<Entity> entities = problem.getAllInvolvedEntities();
            Set<Entity> infoEntities = problem.getForInformationEntities();
            // Removing the for-information entities from the involved set keeps an entity found in
            // both sets from being added twice; such entities are handled only in the second,
            // information pass.
            entities.removeAll(infoEntities);
            Entity[] entityArray = entities.toArray(new Entity[entities.size()]);
            fillComponentViewPoints(result, problem, entityArray);
            Entity[] infoArray = infoEntities.toArray(new Entity[infoEntities.size()]);
            fillComponentViewPoints(result, problem, infoArray);
        }
    }


    /**
     * Sorts the given array in place, then adds the component state of each entity that has an
     * acceptable viewpoint, in that sorted order.
     */
    private static void fillComponentViewPoints(ArrayList result, Problem problem, Entity[] entityArray)
    {
        Arrays.sort(entityArray, ReportFiller.COMPARATOR);
        for (int i = 0; i < entityArray.length; i++) {
            ProblemStateInterface componentState = problem.getComponentState(entityArray[i]);
            if (getViewpoint(componentState) != null) {
                result.add(componentState);
            }
        }
    }


    /**
     * The viewpoint is also discarded when the problem state is not marked as used in a
     * presentation, so null means either there is no viewpoint or the state is not presentable.
     */
    private static IssueViewpoint getViewpoint(ProblemStateInterface problemStateInterface)
    {
        // snapshot, animation and visualization must be set
        IssueViewpoint issueViewpoint = problemStateInterface.getIssueViewpoint();
        if (issueViewpoint != null
            && (issueViewpoint.getSnapshot() == null || issueViewpoint.getAnimationKeyFrame() == null
                || issueViewpoint.getVisualization() == null || !problemStateInterface
                    .isUsedInPresentation())) {
            issueViewpoint = null;
        }
        return issueViewpoint;
    }
}
