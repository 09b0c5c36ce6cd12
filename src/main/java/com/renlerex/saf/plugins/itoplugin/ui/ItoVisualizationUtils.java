package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;

/**
 * Utility class for visualization related methods for ITO rows.
 */
public final class ItoVisualizationUtils
{
    private ItoVisualizationUtils()
    {
        // This class should not be instantiated
    }

    /**
     * Makes camera zoom to a selected set of ITO rows.
     *
     * @param settings
     *            The settings holding the ITO rows
     * @param selectedRows
     *            Indexes of the rows to be zoomed to
     * @param animated
     *            Should the camera movement be animated
     */
    public static void zoomItoRows(ItoSettings settings, int[] selectedRows, boolean animated)
    {
        // An empty selection leaves the camera untouched. Indexes are used directly, so one
        // outside the rows array throws ArrayIndexOutOfBoundsException.
        if (selectedRows.length > 0) {
            ItoRow[] rows = settings.getRows();

            // 128 is only the starting capacity. Components shared by several rows are added once
            // per row.
            ArrayList<IComponent> components = new ArrayList<>(128);
            for (int rowIndex : selectedRows) {
                components.addAll(rows[rowIndex].getComponents());
            }
            Camera camera = Java3dPlugin.getInstance().getCamera();
            camera.lookAtComponents(components, animated);

        }
    }

    /**
     * Makes camera zoom to a set of ITO rows.
     *
     * @param rows
     *            The ITO rows to zoom to
     * @param animated
     *            Should the camera movement be animated
     */
    public static void zoomItoRows(ItoRow[] rows, boolean animated)
    {
        if (rows.length > 0) {
            ArrayList<IComponent> components = new ArrayList<>(128);
            for (ItoRow row : rows) {
                components.addAll(row.getComponents());
            }
            Camera camera = Java3dPlugin.getInstance().getCamera();
            camera.lookAtComponents(components, animated);

        }
    }

    /**
     * Resets the view before any row is drawn. It clears earlier visualizations, hides v, turns
     * off every model clip and hides all footprints. The footprint node is returned so callers can
     * show footprints row by row.
     */
    private static FootprintNode previsualize(VisualizationInterface v)
    {
        v.clearVisualizations();
        v.setVisible(false);
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.getModelClipNode().disableAllClips();
        FootprintNode fpNode = sm.getFootPrintNode();
        fpNode.setVisible(false);
        return fpNode;
    }

    /**
     * Visualizes row results to issue manager.
     *
     * @param v
     *            The issue manager interface
     * @param rows
     *            Array of ITO rows
     * @param visualizeFootprints
     *            Should footprints be also visualized
     */
    public static void vizualizeItoRows(VisualizationInterface v, ItoRow[] rows,
        boolean visualizeFootprints)
    {
        FootprintNode fpNode = previsualize(v);
        for (ItoRow row : rows) {
            row.visualize(v);
            if (visualizeFootprints) {
                // Footprints appear only for components of rows drawn in this call, because
                // previsualize hid all of them first.
                fpNode.setVisible(row.getComponents(), true);
            }
        }
    }

    /**
     * Visualizes row results to issue manager.
     *
     * @param v
     *            The issue manager interface
     * @param settings
     *            The settings holding the ITO rows
     * @param selectedRows
     *            Array of selected row indexes
     * @param visualizeFootprints
     *            Should footprints be also visualized
     */
    public static void vizualizeItoRows(VisualizationInterface v, ItoSettings settings,
        int[] selectedRows, boolean visualizeFootprints)
    {
        // The reset runs even for an empty selection, so passing no indexes just clears the view.
        FootprintNode fpNode = previsualize(v);

        ItoRow[] rows = settings.getRows();
        for (int rowIndex : selectedRows) {
            ItoRow row = rows[rowIndex];
            row.visualize(v);
            if (visualizeFootprints) {
                fpNode.setVisible(row.getComponents(), true);
            }
        }
    }
}
