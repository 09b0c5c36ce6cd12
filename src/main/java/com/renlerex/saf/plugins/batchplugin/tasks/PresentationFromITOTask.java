/*
 * Builds a presentation with one slide per visited ITO row. For each row it visualizes the
 * selected rows, optionally zooms to them and waits for rendering. It then creates a slide that
 * stores the viewpoint, a title and description from the chosen columns, and optionally the
 * visible components. Parameters decide whether rows accumulate across slides and whether related
 * components and following related rows are added. Progress goes through PerspectiveStatus, and
 * the finished presentation is added to the panel on the Swing event thread. Static helpers pick
 * columns by exact class and test rows for relation values and transparency.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.plugins.batchplugin.BatchPlugin;
import com.renlerex.saf.plugins.itoplugin.data.CustomColorColumn;
import com.renlerex.saf.plugins.itoplugin.data.IItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.data.RelationColumn;
import com.renlerex.saf.plugins.itoplugin.ui.ItoVisualizationUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.sai.pmi.IComponent;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PresentationFromITOTask extends BatchTask
{
    /**
     * A transparency at or above this value counts as fully transparent; for example, 0.995 is
     * excluded and 0.98 is kept.
     */
    private static final double COMPLETE_TRANSPARENCY_LIMIT = 0.99;

    private final PresentationFromItoParameters params;

    private static final Logger LOG = LoggerFactory.getLogger(PresentationFromITOTask.class);

    public PresentationFromITOTask(PresentationFromItoParameters params)
    {
        this.params = params;
    }

    @Override
    public void run()
    {
        final String name = params.getPresentationName();
        // The name is required; when it is missing, the task returns before creating a
        // presentation or starting progress.
        if (name == null || name.isEmpty())
        {
            LOG.info("Could not create presentation from ITO.");
            return;
        }

        final Presentation presentation = PresentationUtils.getPresentationsModel()
                .createPresentation(name, params.getPrefix());
        ItoRow[] itoRows = params.getIto().getRows();

        PerspectiveStatus status = Application.getApplication().getStatus();
        final String progressName = BatchPlugin.getInstance()
                .getString("PresentationFromITOTask.Creating");
        // The progress total is the row count, and each visited row reports its index. Rows
        // consumed as children are skipped in the count.
        status.startProgress(progressName, itoRows.length);

        // Title and description stay empty for every slide when the matching column is not set.
        String title = "";
        String desc = "";
        VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();
        ArrayList<ItoRow> selectedRows = new ArrayList<ItoRow>();
        // The set keeps components unique when rows accumulate across slides.
        Collection<IComponent> visible = new HashSet<IComponent>();
        // reset any pre-prepared snapshot
        Snapshot.removePreparedSnapshot();

        ItoColumn titleColumn = params.getTitleColumn();
        ItoColumn descColumn = params.getDescColumn();

        // i can also advance inside the body through collectSelectedChildRows, so rows absorbed as
        // children get no slide of their own.
        for (int i = 0; i < itoRows.length; i++)
        {
            status.updateProgress(progressName, i);
            ItoRow row = itoRows[i];
            if (titleColumn != null)
            {
                title = getDisplayValue(row.getValue(titleColumn.getName()),
                        titleColumn.getColumnClass()).toString();
            }
            if (descColumn != null)
            {
                desc = getDisplayValue(row.getValue(descColumn.getName()),
                        descColumn.getColumnClass()).toString();
            }
            if (!params.isIncPreviousRow())
            {
                // don't carry over the rows and components of previous slides
                visible.clear();
                selectedRows.clear();
            }
            selectedRows.add(row);
            ArrayList<IComponent> rowComponents = row.getComponents();
            // Components from all selected rows collect here and feed the slide's associated
            // components.
            visible.addAll(rowComponents);

            if (params.isLinkCompRelations())
            {
                ArrayList<CustomColorColumn> colorColumns
                        = getColumns(params.getIto(), CustomColorColumn.class);
                ArrayList<RelationColumn> relationColumns = getColumns(params.getIto(),
                        RelationColumn.class);

                for (RelationColumn relationColumn : relationColumns)
                {
                    Collection<IComponent> related = relationColumn.getRelated(row);
                    visible.addAll(related);
                }

                // The helper returns the index of the last absorbed row, so the loop's i++ resumes
                // after it. Example: current row 0, rows 1 and 2 have relation values and row 3
                // has none; the helper returns 2 and the next slide starts at row 3.
                if (relationColumns.size() != 0)
                {
                    // visualize also the following rows that have relations
                    i = collectSelectedChildRows(i, itoRows, colorColumns, relationColumns,
                            selectedRows);
                }
            }

            // A snapshot array of the current selection; clearing selectedRows later does not
            // change this visualization task.
            ItoRow[] array = selectedRows.toArray(new ItoRow[selectedRows.size()]);
            ItoVisualizationTask task = new ItoVisualizationTask(array);
            visualizer.visualize(task);
            if (params.isAutoZoom())
            {
                ItoVisualizationUtils.zoomItoRows(array, false);
            }

            // wait for rendering to finish
            Java3dPlugin.getInstance().getCanvasPanel().waitForRender(3000);
            // The slide is created only after the render wait, so the viewpoint update below runs
            // after rendering.
            Slide slide = presentation.createEmptySlide();

            // store the current perspective in the slide's viewpoint
            IssueViewpoint issueViewpoint = slide.getIssueViewpoint();
            // When the slide has no viewpoint, it stores no perspective.
            if (issueViewpoint != null)
            {
                issueViewpoint.update(presentation.getModel(), true);
            }

            slide.getCoordination().setTitle(title);
            slide.getCoordination().setDescription(desc);
            if (params.isLinkComponents())
            {
                // A copy of the visible set; later clearing or adding does not change the slide's
                // components.
                slide.setAssociatedComponents((Set) new HashSet<IComponent>(visible));
            }
        }
        status.endProgress(progressName);

        // The panel update runs on the Swing event thread, after progress has ended.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                PresentationPluginPanel ppp = PresentationPlugin.getInstance().getPanel();
                ppp.addToPesentationList(presentation, false);
                LOG.info("Presentation " + name + " created from ITO.");
            }
        });
    }

    /**
     * helper method to collect the rows following the selected row that have relation values.
     * Rows that are completely transparent are skipped.
     *
     * @return index of the last row that has relation values
     */
    static <T extends IItoRow> int collectSelectedChildRows(int i,
            T[] itoRows,
            ArrayList<CustomColorColumn> colorColumns,
            ArrayList<RelationColumn> relationColumns,
            ArrayList<T> selectedRows)
    {
        // Scans forward from the row after i while some relation column has a value. Rows at or
        // above the transparency limit are skipped but still consumed. If the very next row has no
        // relation value, i is returned unchanged.
        i++;
        while (i < itoRows.length && relationColumnsHaveValue(itoRows[i], relationColumns))
        {
            if (colorColumnHasCorrectTransparency(itoRows[i], colorColumns))
            {
                selectedRows.add(itoRows[i]);
            }
            i++;
        }
        // Undoes the final increment, so the result points at the last row that matched, not the
        // first row that failed.
        i--;
        return i;
    }

    public static ArrayList<RelationColumn> getRelationColumns(ItoSettings ito)
    {
        return getColumns(ito, RelationColumn.class);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ItoColumn> ArrayList<T> getColumns(ItoSettings ito, Class<T> clazz)
    {
        // Uses exact class equality, so subclasses of clazz are not returned.
        ArrayList<T> resultColumns = new ArrayList<T>(1);
        ArrayList<ItoColumn> itoCols = ito.getColumns();
        for (ItoColumn itoCol : itoCols)
        {
            if (itoCol.getClass().equals(clazz))
            {
                resultColumns.add((T)itoCol);
            }
        }
        return resultColumns;
    }

    public static boolean relationColumnsHaveValue(IItoRow itoRow,
            ArrayList<RelationColumn> relationColumns)
    {
        for (RelationColumn column : relationColumns)
        {
            // One non-null relation value is enough; an empty column list gives false.
            if (itoRow.getValue(column.getName()) != null)
            {
                return true;
            }
        }
        return false;
    }

    public static boolean colorColumnHasCorrectTransparency(IItoRow itoRow,
            ArrayList<CustomColorColumn> colorColumns)
    {
        // Returns false once any color column holds a MaterialInfo at or above the limit. Null
        // values, values of other types and an empty column list all give true.
        for (ItoColumn column : colorColumns)
        {
            Object value = itoRow.getValue(column.getName());
            if (value != null && value instanceof MaterialInfo)
            {
                MaterialInfo materialInfo = ((MaterialInfo)value);
                float transp = materialInfo.transparency;
                if (transp >= COMPLETE_TRANSPARENCY_LIMIT)
                {
                    //excluded from slide
                    return false;
                }
            }
        }

        return true;
    }

    //--------------------------------------------------------------------------
    // helper classes
    //--------------------------------------------------------------------------

    private static class ItoVisualizationTask extends VisualizationTask
    {
        private final ItoRow[] rows;

        private ItoVisualizationTask(ItoRow[] rows)
        {
            this.rows = rows;
        }

        @Override
        public void visualize(VisualizationInterface v)
        {
            // Draws exactly the rows captured when the task was built.
            ItoVisualizationUtils.vizualizeItoRows(v, rows, true);
        }
    }

    /**
     * Turns a cell value into display text. Booleans become localized true or false strings,
     * Integers their decimal text, Doubles are formatted by the unit format for the column class
     * when one exists, Classes become localized class names, and Items their display names. Other
     * values pass through, and null becomes an empty string. Example: a Double 2.5 with no format
     * stays a Double and reaches the caller's toString as "2.5".
     */
    private Object getDisplayValue(Object value, Class<?> columnClass)
    {
        final Format formatByType;
        if (value instanceof Boolean)
        {
            value = ((Boolean)value).booleanValue() ? Application.getResources()
                    .getString("BooleanTableCellRenderer.TRUE")
                    : Application.getResources().getString("BooleanTableCellRenderer.FALSE");
        }
        else if (value instanceof Integer)
        {
            value = value.toString();
        }
        else if (value instanceof Double)
        {
            formatByType = UnitSettingUtils.getFormatByType(columnClass);
            if (formatByType != null)
            {
                value = formatByType.format(value);
            }

        }
        else if (value instanceof Class<?>)
        {
            value = SEntity.getLocalizedClassName((Class<?>)value);
        }
        else if (value instanceof Item)
        {
            value = ((Item)value).getDisplayName();
        }

        if (value == null)
        {
            value = "";
        }
        return value;
    }
}
