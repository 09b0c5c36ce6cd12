/*
 * Turns a reported problem of the component-inside-component rule into scene marks. visualize
 * reads component ids from the problem key and splits the involved entities into those components
 * and the rest. For dimension-category problems it reruns the rule's distance check and draws, for
 * each issue, a dimension or an arrow plus a half-transparent overlay of the surrounding entity's
 * faces. Both groups are then drawn in the colors of the two material parameters.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.BrepEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

/**
 * Utility class for visualization methods.
 *
 */
final class Visualization
{
    /**
     * Builds a red arrow in the horizontal plane at the point's height, pointing from the centre
     * of the entity's bounds toward the point; if the two coincide in x and y it points along -x.
     */
    private static LineArrayEntity createArrow(SEntity entity, Point point)
    {
        double x = point.x;
        double y = point.y;
        double z = point.z;

        Point lower = new Point();
        Point upper = new Point();
        ModelSearchTreePlugin.getInstance().getBounds(entity, lower, upper);

        Point p1 = new Point();
        Point p2 = new Point(x, y, 0);

        p1.interpolate(lower, upper, 0.5);

        Vector3d dir = new Vector3d();

        dir.sub(p2, p1);
        dir.z = 0;
        double length = dir.length();
        if (length == 0) {
            dir.set(-1, 0, 0);
        }
        else {
            dir.scale(1 / length);
        }

        // Puts the tail 1000 units back from the tip, so the barb offsets below are 100 units; for
        // dir=(1,0,0), dx=100 and dy=0, and the barbs end at (p2.x-100, p2.y-100) and (p2.x-100,
        // p2.y+100).
        p1.scaleAdd(-1000, dir, p2);

        double dx = .1 * (p2.x - p1.x);
        double dy = .1 * (p2.y - p1.y);

        // Three endpoint pairs: the shaft and the two barbs.
        Point[] lines = { new Point(p1.x, p1.y, z),
            new Point(p2.x, p2.y, z),
            new Point(p2.x, p2.y, z),
            new Point(p2.x + dy - dx, p2.y - dx - dy, z),
            new Point(p2.x, p2.y, z),
            new Point(p2.x - dy - dx, p2.y + dx - dy, z) };

        Color3f red = new Color3f(1, 0, 0);

        return new LineArrayEntity(lines, red, 0f, 3f);
    }

    private static BrepEntity getSurfaceVisualization(SortedSet<SEntity> sources,
        IssueInfo info,
        MaterialInfo material)
    {
        // Sources are merged into one solid so the overlay shows the target's outside relative to
        // all of them together.
        PolygonBrep union = Utils3d.createUnionBrep(sources);
        TriangleIterator tris = Utils3d.getTargetTriangles(union, info.entity, info.req.surface);

        PolygonBrep brep = new PolygonBrep(tris);
        Color3f color = new Color3f();
        material.getColor(color);
        // The overlay uses half the material's transparency value, e.g. 0.6 becomes 0.3.
        float transparency = material.transparency * 0.5f;

        return new BrepEntity(brep, color, transparency, 1f);
    }

    static Set<Integer> getComponentIdsFromProblemKey(String key)
    {
        // Ids follow the last '$' as a comma-separated list, e.g. "key$12,7" gives {12, 7}; a key
        // with no '$' or with '$' only at its first character gives an empty set, and
        // Integer.parseInt throws NumberFormatException on a non-numeric piece.
        int index = key.lastIndexOf("$");
        HashSet<Integer> ids = new HashSet<>();

        if (index > 0) {
            String idList = key.substring(index + 1, key.length());
            for (String id : idList.split(",")) {
                ids.add(Integer.parseInt(id));
            }
        }

        return ids;
    }

    static void visualize(ComponentInsideComponentRule rule,
        Problem problem,
        VisualizerInterface vi,
        MaterialParameter inputMaterial,
        MaterialParameter requirementMaterial)
    {

        String key = problem.getKey().toString();
        Set<Integer> ids = getComponentIdsFromProblemKey(key);

        if (ids.isEmpty()) {
            return;
        }

        TreeSet<SEntity> sources = new TreeSet<>();
        TreeSet<SEntity> targets = new TreeSet<>();

        // Entities that are not SEntity are ignored; the rest are sources when their id is in the
        // key and targets otherwise.
        for (Entity ent : problem.getAllInvolvedEntities()) {
            if (ent instanceof SEntity) {
                if (ids.contains(ent.getId())) {
                    sources.add((SEntity) ent);
                }
                else {
                    targets.add((SEntity) ent);
                }
            }
        }

        if (sources.isEmpty() || targets.isEmpty()) {
            return;
        }

        MaterialInfo mat1 = inputMaterial.getMaterialValue();
        MaterialInfo mat2 = requirementMaterial.getMaterialValue();

        Color3f color1 = new Color3f();
        Color3f color2 = new Color3f();

        mat1.getColor(color1);
        mat2.getColor(color2);

        // Only dimension problems get measurement marks; the component highlighting below happens
        // for every problem that got this far.
        if (key.contains(ComponentInsideComponentRule.Category.DimensionCategory.name())) {

            ArrayList<IssueInfo> issueInfos = new ArrayList<>();

            Set<SEntity> inside = Collections.emptySet();
            // Reruns the distance check with an empty inside set to rebuild the issue details for
            // these sources and targets.
            rule.checkDistances(sources, targets, inside, issueInfos, null);

            for (IssueInfo info : issueInfos) {
                // Gaps over 0.1 are shown as a dimension between the two points; smaller ones get
                // an arrow pointing at p1 instead.
                if (info.dim.getDistance() > .1) {
                    DimensionVisualizationTask visualization = new DimensionVisualizationTask(info.dim.p1,
                        info.dim.p2);

                    vi.visualize(visualization);
                }
                else {
                    LineArrayEntity arrow = createArrow(info.entity, info.dim.p1);
                    vi.visualize(arrow);
                }

                BrepEntity brep = getSurfaceVisualization(sources, info, mat2);
                vi.visualize(brep);
            }
        }

        ComponentVisualizationTask task1 = new ComponentVisualizationTask(sources, color1);
        ComponentVisualizationTask task2 = new ComponentVisualizationTask(targets, color2);

        task1.setTransparency(mat1.transparency);
        task2.setTransparency(mat2.transparency);

        vi.visualize(task1);
        vi.visualize(task2);
    }
}
