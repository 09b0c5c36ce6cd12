/*
 * For every constraint of every constraint model in the open model, shows each problem category's
 * issues in the 3D view and may zoom the camera. It then stores an issue viewpoint and writes a
 * default description on the issue's coordination. run walks the constraint models,
 * autoCommentConstraintModel walks their constraints and reports progress to the StatusPlugin, and
 * autoCommentConstraint does the visual work for each category. A category with more issues than
 * nrSnapshotsInOneCategory gets one shared viewpoint and description; a smaller one gets one per
 * issue.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.checkingplugin.DefaultDescriptionUtils;
import com.renlerex.saf.plugins.checkingplugin.ui.AutomaticIssueNavigationVisualizationTask;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Point3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCommentIssuesTask extends BatchTask
{
    /**
     * The largest issue count for which each issue gets its own snapshot; a category with more
     * issues gets a single snapshot.
     */
    private final int nrSnapshotsInOneCategory;
    /**
     * When true, the camera is moved to the issue or category before its viewpoint is updated;
     * when false, the camera stays where it is.
     */
    private final boolean zoom;
    private static final Logger LOG = LoggerFactory.getLogger(AutoCommentIssuesTask.class);

    public AutoCommentIssuesTask(int nrSnapshotsInOneCategory, boolean zoom)
    {
        this.nrSnapshotsInOneCategory = nrSnapshotsInOneCategory;
        this.zoom = zoom;
    }

    @Override
    public void run()
    {
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null)
        {
            // Every constraint model is handled before the count is checked, so an empty array
            // just skips the loop and leads to the warning.
            ConstraintModel[] constraintModels = model.getConstraintModels();
            for (ConstraintModel constraintModel : constraintModels)
            {
                autoCommentConstraintModel(constraintModel);
            }
            if (constraintModels.length == 0)
            {
                LOG.warn("Can't comment on issues. No rulesets found.");
            }
            else
            {
                LOG.info("Commented issues.");
            }
        }
        else
        {
            LOG.error("Can't create comments. No model open.");
        }
    }

    private void autoCommentConstraintModel(ConstraintModel constraintModel)
    {
        String taskName = BatchPlugin.getInstance().getResources().getString("AutoCommentIssuesTask.STATUS_MESSAGE");
        Constraint[] constraints = constraintModel.findAll(Constraint.class);
        for (int i = 0; i < constraints.length; i++)
        {
            // Progress is the integer percent of constraints already started. With 4 constraints
            // the values sent are 0, 25, 50 and 75, then 100 after the loop.
            int status = 100 * i / constraints.length;
            StatusPlugin.getInstance().setStatus(taskName, status);
            autoCommentConstraint(constraintModel, constraints[i]);
        }

        StatusPlugin.getInstance().setStatus(taskName, 100);
    }

    private void autoCommentConstraint(ConstraintModel constraintModel, Constraint constraint)
    {
        // The visualizer, camera and canvas are fetched once per constraint and reused for all of
        // its categories and issues.
        VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();
        Camera camera = Java3dPlugin.getInstance().getCamera();
        CanvasPanel canvas = Java3dPlugin.getInstance().getCanvasPanel();
        for (Category category : constraint.getCategories())
        {
            // The casts here and on each issue assume ProblemCategory and Problem instances; any
            // other type throws ClassCastException.
            ProblemCategory problemCategory = (ProblemCategory) category;
            Collection<Issue> problems = category.getIssues();
            // An empty category gets no visualization, viewpoint or description.
            if (problems.isEmpty())
            {
                continue;
            }
            // Too many issues: take one snapshot for the whole category instead of one per issue
            boolean snapshotInCategory = problems.size() > nrSnapshotsInOneCategory;
            // Example: with nrSnapshotsInOneCategory set to 5, a category of 6 issues gathers the
            // entities of all six here for one snapshot, while a category of 5 issues gets five
            // separate snapshots. The set removes duplicates when issues share entities.
            HashSet<Entity> allCategoryComponents = new HashSet<Entity>();
            for (Issue issue : problems)
            {
                Problem problem = (Problem) issue;
                Collection<Entity> problemEntities = problem.getAllInvolvedEntities();
                // Entities listed for information are removed, so only the remaining involved
                // entities are visualized, zoomed to and gathered for the category.
                problemEntities.removeAll(problem.getForInformationEntities());
                if (snapshotInCategory)
                {
                    allCategoryComponents.addAll(problemEntities);
                }
                else
                {
                    // A one-element list, so the visualization task shows this problem alone.
                    ArrayList<Problem> issues = new ArrayList<Problem>(1);
                    issues.add(problem);
                    AutomaticIssueNavigationVisualizationTask task =
                            new AutomaticIssueNavigationVisualizationTask();
                    task.setVisualizer(visualizer);
                    task.setProblems(issues);
                    task.setEntities(problemEntities);
                    task.setRule(constraint);
                    visualizer.visualize(task);
                    if (zoom)
                    {
                        Point3d minPoint = new Point3d();
                        Point3d maxPoint = new Point3d();
                        // getZoomBox fills minPoint and maxPoint when it returns true; otherwise
                        // the camera frames the problem's entities instead.
                        if (constraint.getZoomBox(problem, minPoint, maxPoint))
                        {
                            camera.lookAtBox(minPoint, maxPoint, false);
                        }
                        else
                        {
                            camera.lookAtComponents(problemEntities, false);
                        }
                    }
                    // The render wait comes before the viewpoint update, so the update follows the
                    // visualization and camera move just made.
                    canvas.waitForRender(3000L);
                    IssueViewpoint issueViewpoint = problem.getIssueViewpoint();
                    // An existing viewpoint is reused and updated; one is created only when the
                    // problem has none.
                    if (issueViewpoint == null)
                    {
                        issueViewpoint = new IssueViewpoint();
                        problem.setIssueViewpoint(issueViewpoint);
                    }
                    issueViewpoint.update(constraintModel, true);
                    Collection<ProblemStateInterface> psis = Arrays.asList(new ProblemStateInterface[] {problem});
                    // The description is built from the constraint and a one-element list holding
                    // this problem.
                    String desc = DefaultDescriptionUtils.getDefaultProblemDescription(constraint, psis);
                    problem.getCoordination().setDescription(desc);
                }
            }
            if (snapshotInCategory)
            {
                // The category-level snapshot shows all issues of the category together with their
                // combined entities. Its viewpoint and description are stored on the category, not
                // on each issue.
                AutomaticIssueNavigationVisualizationTask task =
                        new AutomaticIssueNavigationVisualizationTask();
                task.setVisualizer(visualizer);
                task.setProblems(problems);
                task.setEntities(allCategoryComponents);
                task.setRule(constraint);
                visualizer.visualize(task);
                if (zoom)
                {
                    // At category level the zoom always frames the gathered components; zoom boxes
                    // are not used here.
                    camera.lookAtComponents(allCategoryComponents, false);
                }
                canvas.waitForRender(3000L);
                IssueViewpoint issueViewpoint = problemCategory.getIssueViewpoint();
                if (issueViewpoint == null)
                {
                    issueViewpoint = new IssueViewpoint();
                    problemCategory.setIssueViewpoint(issueViewpoint);
                }
                issueViewpoint.update(constraintModel, true);
                Collection<ProblemStateInterface> psis = Arrays.asList(new ProblemStateInterface[] {problemCategory});
                String desc = DefaultDescriptionUtils.getDefaultProblemDescription(constraint, psis);
                problemCategory.getCoordination().setDescription(desc);
            }
        }
    }
}
