package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.ui.CropPanel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.DrawingNode;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.pdfplugin.UndoablePdfEdit;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This is a panel from which the user can select the visibility and location of a PDF.
 *
 */
final class DrawingPanel extends JPanel
{

    /** Serial UID */
    private static final long serialVersionUID = 1L;

    /** Tabbed Pane to hold Alignment and Crop panels. */
    private JTabbedPane tabbedPane = null;

    /** The crop panel to crop images */
    private CropPanel cropPanel = null;

    /** Table with supported PDFs where the user can select visible drawings */
    private DrawingPanelTable tablePanel = null;

    /** Header panel for filters */
    private JPanel header = null;

    /** The panel for editing alignment information of the drawing */
    private DrawingAlignmentPanel alignmentPanel = null;

    /** The top panel for list of PDFs and editing their visibility */
    private JPanel topPanel = null;

    /**
     * Creates the panel and its listeners.
     */
    DrawingPanel()
    {
        // Two rows: the drawing table takes all spare height, while the tabbed pane below keeps
        // its preferred height.
        super(new GridBagLayout());

        // Add layout constraints
        GridBagConstraints gbc =
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                new Insets(5, 0, 5, 0), 0, 0);

        // Add top panel containing table of drawings
        add(getTopPanel(), gbc);

        // Tabbed pane containing alignment panel and crop panel.
        gbc.gridy = 1;
        gbc.weighty = 0.0;
        add(getTabbedPane(), gbc);

        // Important: don't update if rows are just changing..
        getTablePanel().getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    tableSelectionChanged(e);
                }
            }
        });

        // Listen to modifications in table.
        getTablePanel().getTable().getModel().addTableModelListener(new TableModelListener()
        {

            @Override
            public void tableChanged(TableModelEvent e)
            {
                // Only cell updates of a real row matter; structure changes report a negative
                // first row and are skipped.
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0)
                {
                    int row = e.getFirstRow();
                    DrawingAlignmentData data = getTablePanel().getTableModel().getData(row);

                    boolean selectedDrawingsNonEmpty = getTablePanel().getSelectedDrawings().length > 0;
                    // The alignment panel shows the edited row only if it has a translation and
                    // some row is selected.
                    if (data != null && data.getTranslation() != null && selectedDrawingsNonEmpty)
                    {
                        getAlignmentPanel().setData(data);
                    }
                }
            }
        });
    }

    private void tableSelectionChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;

        DrawingAlignmentData[] selectedDrawings = getTablePanel().getSelectedDrawings();
        boolean areSelectedDrawingsNotEmpty = selectedDrawings.length > 0;
        if (areSelectedDrawingsNotEmpty)
        {
            getAlignmentPanel().setEnabled(true);
            // All selected drawings go to the alignment panel, but the crop preview below uses
            // only the first.
            getAlignmentPanel().setData(selectedDrawings);

            try
            {
                DrawingAlignmentData data = selectedDrawings[0];
                SEntity drawingEntity = data.getDrawingEntity();
                // The cached image is tried first; the PDF is rendered only on a cache miss.
                BufferedImage image =
                    PdfPlugin.getInstance().getCachedPdfImage(drawingEntity);
                if (image == null)
                {
                    image = PdfUtils.renderPdfImage(drawingEntity);
                }

                getCropPanel().setCropRectangle(data.getCropRectangle());
                getCropPanel().setImage(image);
                // Cropping is editable only for a single selection; with several, the first
                // drawing is shown but disabled.
                getCropPanel().setEnabled(selectedDrawings.length == 1);
            }
            catch (Exception exception)
            {
                // Any load or render failure only disables cropping; alignment stays enabled and
                // the 3D view is still updated.
                getCropPanel().setEnabled(false);
                exception.printStackTrace();
            }

            DrawingNode drawingNode = Java3dPlugin.getInstance().getSceneModel().getDrawingNode();

            // Hide all drawings, then show at most ten of the selected ones.
            drawingNode.setVisible(false);
            ArrayList<IComponent> components = new ArrayList<>();
            for (DrawingAlignmentData selected : selectedDrawings)
            {
                components.add(selected.getDrawingEntity());
                // At most ten drawings are made visible, in the order getSelectedDrawings returns
                // them; for example, 25 selected rows show the first 10.
                if (components.size() >= 10)
                {
                    break;
                }
            }

            drawingNode.setVisible(components, true);

        }
        else
        {
            // With no selection both editors are disabled; the drawings shown in 3D are left
            // unchanged.
            getCropPanel().setEnabled(false);
            getAlignmentPanel().setEnabled(false);
        }
    }

    /**
     * Returns the top panel holding the filters and the table of drawings.
     * @return The top panel
     */
    private JPanel getTopPanel()
    {
        if (topPanel == null)
        {
            topPanel = new JPanel(new GridBagLayout());

            // Add layout constraints
            GridBagConstraints gbc =
                new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    1.0,
                    0.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(10, 5, 0, 5), 0, 0);

            // Add header (filters)
            topPanel.add(getHeader(), gbc);

            // Add list of PDFs
            gbc.gridy++;
            // The table row takes the extra height, the filter header keeps its preferred height,
            // and a 10-pixel bottom margin is added.
            gbc.weighty = 1.0;
            gbc.insets.bottom = 10;
            topPanel.add(getTablePanel(), gbc);

            topPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        }

        return topPanel;
    }

    /**
     * Returns filters panel.
     * @return Filters panel
     */
    private JPanel getHeader()
    {
        if (header == null)
        {
            header = new JPanel(new GridBagLayout());

            // Content of the filter panel is ordered as GridBagLayout

            // Panel for choosing category
            JPanel folderPanel = new JPanel(new BorderLayout());
            // Panel for choosing discipline
            JPanel disciplinePanel = new JPanel(new BorderLayout());

            // Layout stuff
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // Every header cell gets a 10-pixel left margin.
            gbc.insets = new Insets(0, 10, 0, 0);

            // Add panel for choosing the category
            header.add(folderPanel, gbc);

            // Add panel for choosing the discipline
            gbc.gridx++;
            header.add(disciplinePanel, gbc);

            // Add panel for the check box
            gbc.gridx++;
            header.add(getTablePanel().getFilterCheckBox(), gbc);

            gbc.gridx++;

            // Add label
            JLabel folderLabel =
                new JLabel(
                    SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanel.Category"));
            folderLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            folderLabel.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.DrawingPanel.Category.SHORT_DESCRIPTION"));

            folderPanel.add(folderLabel, BorderLayout.WEST);

            // Add combo box
            folderPanel.add(getTablePanel().getCategoryComboBox(), BorderLayout.CENTER);

            // Add label
            JLabel disciplineLabel =
                new JLabel(SelectionPlugin.getInstance().getString(
                    "DrawingDialog.DrawingPanel.Discipline"));
            disciplineLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            disciplineLabel.setToolTipText(SelectionPlugin.getInstance().getString(
                "DrawingDialog.DrawingPanel.Discipline.SHORT_DESCRIPTION"));
            disciplinePanel.add(disciplineLabel, BorderLayout.WEST);

            disciplinePanel.add(getTablePanel().getDisciplineComboBox(), BorderLayout.CENTER);
        }

        return header;
    }

    /**
     * Gets the table panel
     * @return The table panel
     */
    DrawingPanelTable getTablePanel()
    {
        if (tablePanel == null)
        {
            tablePanel = new DrawingPanelTable();
        }
        return tablePanel;
    }

    /**
     * Gets the alignment panel
     * @return The alignment panel
     */
    DrawingAlignmentPanel getAlignmentPanel()
    {
        if (alignmentPanel == null)
        {
            alignmentPanel = new DrawingAlignmentPanel();
        }
        return alignmentPanel;
    }

    /**
     * Sets the drawings that this panel manages.
     *
     * @param allDrawings all PDFs in the model
     * @param selectedDrawings the drawings selected by the user. If these are present in the rows,
     *            they are automatically selected.
     */
    void setDrawings(List<DrawingAlignmentData> allDrawings, List<SEntity> selectedDrawings)
    {
        // Rows are replaced before selecting, since only drawings present in the new rows can be
        // selected.
        getTablePanel().setDrawings(allDrawings);
        getTablePanel().setSelectedDrawings(selectedDrawings);
        getHeader().repaint();
    }

    /**
     * @return The crop panel used by this tabbed pane.
     */
    public CropPanel getCropPanel()
    {
        if (cropPanel == null)
        {
            cropPanel = new CropPanel();
            cropPanel.setPreferredSize(new Dimension(300, 300));
        }

        return cropPanel;
    }

    /**
     * Creates the panel that contains the crop panel.
     * @return The panel for the crop panel
     */
    private JPanel getCropPane()
    {
        JPanel cropPane = new JPanel(new BorderLayout());
        cropPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        cropPane.add(getCropPanel(), BorderLayout.CENTER);
        return cropPane;
    }

    /**
     * Returns the tabbed pane which holds all the settings component (alignment, crop).
     *
     * @return The tabbed pane used for alignment data and cropping.
     */
    private JTabbedPane getTabbedPane()
    {
        if (tabbedPane == null)
        {
            tabbedPane = new JTabbedPane();
            tabbedPane.add(
                SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanel.Aligment"),
                getAlignmentPanel());
            tabbedPane.add(
                SelectionPlugin.getInstance().getString("DrawingDialog.DrawingPanel.Crop"),
                getCropPane());
            tabbedPane.setTabPlacement(JTabbedPane.TOP);
        }

        return tabbedPane;
    }

    /** Applies the current settings to the selected drawings. */
    void apply()
    {
        DrawingAlignmentData[] selected = getTablePanel().getSelectedDrawings();

        // With no selection nothing is written; only the dimension visualizations are removed.
        if (selected.length > 0)
        {
            // Only the first selected drawing receives the crop rectangle, matching the single
            // drawing previewed in the crop panel.
            DrawingAlignmentData cropSelected = selected[0];
            // Save current crop
            cropSelected.setCropRectangle(getCropPanel().getCropRectangle());

            // Update all selected drawings to the current settings..
            for (DrawingAlignmentData data : selected)
            {
                // Update visibility and alignment from the panel.
                getAlignmentPanel().getData(data);
            }

            // Refreshed after the panel values are copied into the selected data.
            getTablePanel().updatePlaneComboBox();

            // The undo edit is registered before the data is written to the entities and the
            // scene.
            Java3dPlugin.getInstance().getThreeDView().undoableEditHappened(new UndoablePdfEdit(selected));

            for (DrawingAlignmentData data : selected)
            {
                PdfUtils.setDrawingAlignmentData(data);

                // Each drawing's 3D node is refreshed right after its data is written.
                Java3dPlugin.getInstance().getSceneModel().getDrawingNode().update(data.getDrawingEntity());
            }

            // Re-read the current state of the selection and update UI.
            getAlignmentPanel().setData(selected);

            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }

        // Remove visualizations of the dimension data.
        Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualizationWithPattern("Dimension*");
        repaint();
    }
}
