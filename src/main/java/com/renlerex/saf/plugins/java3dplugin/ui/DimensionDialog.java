/*
 * An OK/Cancel dialog where the user picks, for a start and an end snapping object, which feature
 * a dimension is measured from (a component, an edge, plane or point, or a free point). It also
 * lets the user choose which of the free, vertical and horizontal distances to show. Every radio,
 * label or checkbox change runs DimensionListener. The listener removes the previous temporary
 * dimensions, creates new ones through Dimension.createDimension, shows their text in read-only
 * fields and visualizes them. Static fields carry the chosen types, checkbox states and window
 * position to the next dialog. OK updates all of them and keeps the dimensions for getDimensions,
 * while Cancel removes the dimensions and stores only the position.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.Dimension;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingObject;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingType;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class DimensionDialog extends OkCancelDialog
{

    private static final long serialVersionUID = 1L;

    private static final Java3dPlugin plugin = Java3dPlugin.getInstance();

    private static final ImageIcon FREE_POINT_ICON = new ImageIcon(DimensionDialog.class
            .getResource(plugin.getString("DimensionDialog.freePoint.SMALL_ICON")));

    private static final String NOT_AVAILABLE_STRING = plugin.getString("DimensionDialog.notAvailable");

    /**
     * Static, so they outlive each dialog: the next dialog opens with the snapping types, checkbox
     * states and position the previous one left.
     */
    private static SnappingType default1 = null;
    private static SnappingType default2 = null;
    private static boolean minimumDistanceCBDefault = true;
    private static boolean horizontalDistanceCBDefault = false;
    private static boolean verticalDistanceCBDefault = false;
    private static Point dialogLocation = null;

    private final SnappingObject object1;
    private final SnappingObject object2;
    /**
     * One entry per offered snapping type for each object, in the order createRadioButtons added
     * the types.
     */
    private final RadioButtonLabel[] radioButtonsLabels1;
    private final RadioButtonLabel[] radioButtonsLabels2;

    private final JCheckBox freeDistanceCB;
    private final JCheckBox verticalDistanceCB;
    private final JCheckBox horizontalDistanceCB;

    /**
     * Read-only outputs; each shows a dimension's text, the not-available text, or nothing when
     * its checkbox is cleared.
     */
    private final JTextField freeField = new JTextField();
    private final JTextField verticalField = new JTextField();
    private final JTextField horizontalField = new JTextField();

    /**
     * Single instance shared by the checkboxes, every radio button and the label mouse handler, so
     * any change rebuilds all three dimensions together.
     */
    private final DimensionListener dimensionListener = new DimensionListener();

    public DimensionDialog(SnappingObject object1, SnappingObject object2)
    {
        super(plugin.getString("DimensionDialog.title"));

        freeDistanceCB =
                new JCheckBox(plugin.getString("DimensionDialog.minimumDistance.NAME"), minimumDistanceCBDefault);
        verticalDistanceCB =
                new JCheckBox(plugin.getString("DimensionDialog.verticalDistance.NAME"), verticalDistanceCBDefault);
        horizontalDistanceCB =
                new JCheckBox(plugin.getString("DimensionDialog.horizontalDistance.NAME"),
                        horizontalDistanceCBDefault);

        freeDistanceCB.setToolTipText(plugin.getString("DimensionDialog.minimumDistance.TOOLTIP"));
        verticalDistanceCB.setToolTipText(plugin.getString("DimensionDialog.verticalDistance.TOOLTIP"));
        horizontalDistanceCB.setToolTipText(plugin.getString("DimensionDialog.horizontalDistance.TOOLTIP"));

        freeField.setEditable(false);
        verticalField.setEditable(false);
        horizontalField.setEditable(false);

        this.object1 = object1;
        this.object2 = object2;

        // An object's locking type overrides the remembered default; because default1 and default2
        // are static, it also becomes the default for later dialogs even if this one is cancelled.
        if (object1.getLockingType() != null)
        {
            default1 = object1.getLockingType();
        }
        if (object2.getLockingType() != null)
        {
            default2 = object2.getLockingType();
        }

        radioButtonsLabels1 = createRadioButtons(default1, object1);
        radioButtonsLabels2 = createRadioButtons(default2, object2);

        setMinimumSize(new java.awt.Dimension(400, 300));
        initialize();

        freeDistanceCB.addActionListener(dimensionListener);
        verticalDistanceCB.addActionListener(dimensionListener);
        horizontalDistanceCB.addActionListener(dimensionListener);

        if (dialogLocation != null)
            setLocation(dialogLocation);
        else
            Ui.centerInContainer(this, plugin.getCanvasPanel());

        // Called once with a null event to build and show the dimensions for the initial
        // selection; the listener never reads its event argument.
        dimensionListener.actionPerformed(null);
    }

    /**
     * Builds the selectable types for one object and preselects one; every button joins one
     * ButtonGroup, so at most one per side is selected.
     */
    private RadioButtonLabel[] createRadioButtons(SnappingType selected, SnappingObject object)
    {
        ArrayList<SnappingType> types = new ArrayList<>();

        // Component is offered only when the object has one and the two objects' components are
        // different instances.
        if (object.getComponent() != null && object1.getComponent() != object2.getComponent())
            types.add(SnappingType.Component);

        SnappingType dimensionType = object.getDimensionType();
        // The object's own feature type is offered only when the two objects are not equal, and
        // only if it is Edge, Plane or Point.
        if (!object1.equals(object2))
        {
            if (dimensionType == SnappingType.Edge)
                types.add(SnappingType.Edge);
            else if (dimensionType == SnappingType.Plane)
                types.add(SnappingType.Plane);
            else if (dimensionType == SnappingType.Point)
                types.add(SnappingType.Point);
        }

        // FreePoint is offered for every dimension type except Point.
        if (dimensionType != SnappingType.Point)
            types.add(SnappingType.FreePoint);

        if (!types.contains(selected))
            selected = null;
        // When the remembered type is not offered, the first type in SnappingType declaration
        // order that is offered is chosen. For example, with the offered list Edge, FreePoint and
        // a remembered Component, the selection becomes whichever of Edge or FreePoint is declared
        // first. An empty list leaves nothing selected.
        if (selected == null)
            for (SnappingType type : SnappingType.values())
            {
                if (types.contains(type))
                {
                    selected = type;
                    break;
                }
            }

        RadioButtonLabel[] buttons = new RadioButtonLabel[types.size()];
        ButtonGroup buttonGroup = new ButtonGroup();
        for (int i = 0; i < buttons.length; ++i)
        {
            SnappingType type = types.get(i);
            buttons[i] = new RadioButtonLabel(object, type, type == selected, buttonGroup);
        }
        return buttons;
    }

    /**
     * Start and end panels sit side by side in row 0; the measurement panel spans both columns in
     * row 1 and takes the vertical weight.
     */
    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 1, 1);

        String title1 = plugin.getString("DimensionDialog.start");
        panel.add(createRadioButtonPanel(object1, radioButtonsLabels1, title1), gbc);

        gbc.gridx++;
        gbc.insets.left = 10;

        String title2 = plugin.getString("DimensionDialog.end");
        panel.add(createRadioButtonPanel(object2, radioButtonsLabels2, title2), gbc);
        gbc.gridx = 0;

        gbc.gridy++;
        gbc.weighty = 1;
        gbc.gridwidth = 2;
        gbc.insets.left = 0;
        gbc.insets.top = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createMeasurementPanel(), gbc);

        return panel;
    }

    private JPanel createRadioButtonPanel(SnappingObject object, RadioButtonLabel[] radioButtons, String title)
    {
        // One grid row per button, with a 5-pixel horizontal gap and no vertical gap.
        JPanel panel = new JPanel(new GridLayout(radioButtons.length, 1, 5, 0));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        for (RadioButtonLabel button : radioButtons)
            panel.add(button);

        return panel;
    }

    private JPanel createMeasurementPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(plugin.getString("DimensionDialog.Dimensions")));

        GridBagConstraints left =
                new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0);
        GridBagConstraints right =
                new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);

        panel.add(freeDistanceCB, left);
        left.gridy++;
        panel.add(verticalDistanceCB, left);
        left.gridy++;
        left.insets.bottom = 10;
        panel.add(horizontalDistanceCB, left);

        panel.add(freeField, right);
        right.gridy++;
        panel.add(verticalField, right);
        right.gridy++;
        right.insets.bottom = 10;
        panel.add(horizontalField, right);

        return panel;
    }

    @Override
    protected void okPressed()
    {
        // Stores the current choices as defaults for the next dialog; the dimensions are not
        // removed, so they stay visualized and remain in the list getDimensions returns.
        minimumDistanceCBDefault = freeDistanceCB.isSelected();
        verticalDistanceCBDefault = verticalDistanceCB.isSelected();
        horizontalDistanceCBDefault = horizontalDistanceCB.isSelected();
        default1 = getSelectedType(radioButtonsLabels1);
        default2 = getSelectedType(radioButtonsLabels2);
        dialogLocation = getLocation();
        super.okPressed();
    }

    @Override
    protected void cancelPressed()
    {
        // Takes the temporary visualizations off the scene before closing; the choices are not
        // stored, only the position.
        removeDimensions();
        dialogLocation = getLocation();
        super.cancelPressed();
    }

    /**
     * Returns the type of the selected button, or FreePoint when none is selected, for instance
     * when the array is empty.
     */
    private static SnappingType getSelectedType(RadioButtonLabel[] buttons)
    {
        for (RadioButtonLabel button : buttons)
        {
            if (button.radioButton.isSelected())
                return button.type;
        }
        return SnappingType.FreePoint;
    }

    /**
     * Dimensions currently shown: filled by the listener and emptied by removeDimensions.
     * getDimensions returns this same list.
     */
    private final ArrayList<Dimension> dimensions = new ArrayList<>();

    private void removeDimensions()
    {
        // Each dimension is removed from the scene model by its key, then the list is cleared so
        // it holds nothing stale.
        SceneModel sceneModel = plugin.getSceneModel();
        for (Dimension dim : dimensions)
            sceneModel.removeTemporaryVisualization(dim.getKey());
        dimensions.clear();
    }

    private void visualizeDimensions()
    {
        for (Dimension dim : dimensions)
            VisualizationPlugin.getInstance().visualize(dim);
    }

    public ArrayList<Dimension> getDimensions()
    {
        return dimensions;
    }

    private final class DimensionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Removing first keeps old dimensions from staying in the scene and keeps the list
            // from collecting earlier entries on every change.
            removeDimensions();
            uptateDimension(freeDistanceCB, freeField, Dimension.Direction.Free);
            uptateDimension(verticalDistanceCB, verticalField, Dimension.Direction.Vertical);
            uptateDimension(horizontalDistanceCB, horizontalField, Dimension.Direction.Horizontal);
            visualizeDimensions();
        }

        /**
         * An unchecked box clears its field and adds nothing. A checked box builds a dimension
         * from the currently selected start and end types and shows its text. A null result shows
         * the not-available text and adds nothing.
         */
        private void uptateDimension(JCheckBox checkBox, JTextField textField, Dimension.Direction dir)
        {
            String text = "";
            if (checkBox.isSelected())
            {
                SnappingType type1 = getSelectedType(radioButtonsLabels1);
                SnappingType type2 = getSelectedType(radioButtonsLabels2);

                Dimension dim = Dimension.createDimension(object1, object2, type1, type2, dir);
                if (dim != null)
                {
                    dimensions.add(dim);
                    text = dim.toString();
                }
                else
                    text = NOT_AVAILABLE_STRING;
            }
            textField.setText(text);
        }
    }

    private final class RadioButtonLabel extends JPanel implements MouseListener
    {

        private static final long serialVersionUID = 1L;

        private final JRadioButton radioButton = new JRadioButton();
        private final JLabel label = new JLabel();
        private final SnappingType type;

        private RadioButtonLabel(SnappingObject object, SnappingType type, boolean selected, ButtonGroup buttonGroup)
        {
            super(new BorderLayout(5, 0));
            this.type = type;

            // The label content depends on the type: a component shows its entity's name and icon,
            // a feature shows the object's name, icon and description, and a free point shows
            // fixed text and an icon with the object's point as tooltip.
            if (type == SnappingType.Component)
            {
                SEntity component = object.getComponent();
                label.setText(component.getDisplayName());
                label.setIcon(component.getIcon());
                label.setToolTipText(component.getDisplayName());
            }
            else if (type == SnappingType.Edge || type == SnappingType.Plane || type == SnappingType.Point)
            {
                label.setText(object.getName());
                label.setIcon(object.getIcon());
                label.setToolTipText(object.getDescription());
            }
            else if (type == SnappingType.FreePoint)
            {
                label.setText(plugin.getString("DimensionDialog.freePoint"));
                label.setIcon(FREE_POINT_ICON);
                label.setToolTipText(SnappingObject.pointToString(object.getPoint()));
            }

            radioButton.setSelected(selected);
            buttonGroup.add(radioButton);

            // Lets a click on the label text select the radio button, handled in mousePressed.
            label.addMouseListener(this);
            add(radioButton, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);

            // A click on the radio itself fires an action event that rebuilds the dimensions.
            radioButton.addActionListener(dimensionListener);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {}

        /**
         * Acts only when the radio is not already selected, so pressing the current choice does
         * not rebuild. setSelected fires no action event, so the listener is invoked directly.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            if (!radioButton.isSelected())
            {
                radioButton.setSelected(true);
                dimensionListener.actionPerformed(null);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {}

        @Override
        public void mouseEntered(MouseEvent e)
        {}

        @Override
        public void mouseExited(MouseEvent e)
        {}
    }
}
