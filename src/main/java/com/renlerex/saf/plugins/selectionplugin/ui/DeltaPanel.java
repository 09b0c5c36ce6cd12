/*
 * Builds the transform dialog's panel where the user enters a translation and a rotation about a
 * pivot in the XY plane, and turns those entries into one delta transformation for the models it
 * was given. The constructor stacks up to three titled sub-panels. Each sub-panel and each text
 * field is created on first call of its getter and reused after that, so the getters can be called
 * in any order. With exactly one model, setTransform fills read-only fields with that model's
 * current translation and Z rotation. commitModelAndTransformation reads the editable fields,
 * combines the move with the pivot rotation and passes the result to each model; the pick-points
 * button starts the 3D view's dimension tool so a finished measurement fills the move fields.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.Dimension;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Vector3d;

/**
 * Panel to show content related to the translation and rotation options in transform dialog.
 *
 */
final class DeltaPanel extends JPanel implements PlugInStateChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Sub-panels built on first request; currentPanel stays null unless there is exactly one
     * model, because only then does the constructor ask for it.
     */
    private JPanel currentPanel = null;
    private JPanel translationPanel = null;
    private JPanel rotationPanel = null;

    /**
     * Editable inputs read by commitModelAndTransformation; each starts at Double 0, so its value
     * is a Number before the user edits anything.
     */
    private JFormattedTextField moveXTextField = null;
    private JFormattedTextField moveYTextField = null;
    private JFormattedTextField moveZTextField = null;
    private JFormattedTextField rotateTextField = null;
    private JFormattedTextField rotationOriginXTextField = null;
    private JFormattedTextField rotationOriginYTextField = null;

    /**
     * Read-only display of the single model's current translation and Z rotation, written only by
     * setTransform.
     */
    private JFormattedTextField xTextField = null;
    private JFormattedTextField yTextField = null;
    private JFormattedTextField zTextField = null;
    private JFormattedTextField rotationTextField = null;

    /**
     * Its length sets the layout and titles: exactly 1 adds the current panel, more than 1 selects
     * the plural title keys, and every entry receives the same delta on commit.
     */
    private final TransformDialog.ModelAndTransformation[] modelAndTransformations;

    /**
     * Constructor
     * @param modelAndTransformations The modelAndTransformations which this panel is to show and
     * manipulate.
     */
    DeltaPanel(TransformDialog.ModelAndTransformation[] modelAndTransformations)
    {
        super(new GridBagLayout());

        this.modelAndTransformations = modelAndTransformations;

        // Column 0 with weightx 1.0 lets each sub-panel span the full width; gridy grows by one
        // per sub-panel, stacking them with a 10-pixel gap below each.
        GridBagConstraints gbc = new GridBagConstraints(
            0, 0,
            // span
            1, 1,
            // weightx (row) and weighty (column)
            1.0, 0.0,
            // anchor. When there's extra space, items will be anchored to NWEST corner
            GridBagConstraints.NORTHWEST,
            // fill. When there's extra space, items will be stretched to fill that space
            GridBagConstraints.HORIZONTAL,
            // insets
            new Insets(0, 0, 10, 0),
            // ipadx ipady
            0, 0);

        // With an empty array this panel is skipped too, the singular titles are used and commit
        // loops over nothing.
        if (modelAndTransformations.length == 1)
        {
            add(getCurrentPanel(), gbc);
            gbc.gridy++;
        }
        add(getTranslationPanel(), gbc);
        gbc.gridy++;
        // The rotation panel is the last visible row, so its bottom gap is dropped.
        gbc.insets.bottom = 0;

        add(getRotationPanel(), gbc);

        // Add an empty JPanel as a "filler element" to stretch downwards the components above
        gbc.weighty = 1.0;
        // Only this last row has weighty 1.0, so GridBagLayout gives it all spare height and the
        // rows above keep their preferred heights.
        gbc.gridy++;
        add(new JPanel(), gbc);

        if (modelAndTransformations.length == 1)
        {
            // The fields setTransform writes are the same instances the current panel already
            // holds, so the values show up there.
            setTransform(modelAndTransformations[0].getTransform());
        }
    }

    /**
     * Shows the translation and only the angle of rotation about Z; rotation about other axes is
     * not displayed separately.
     */
    private void setTransform(Transform3D transform)
    {
        Vector3d translation = new Vector3d();
        // Transform3D.get(Vector3d) copies only the translational part of the matrix.
        transform.get(translation);
        getXTextField().setValue(new Double(translation.x));
        getYTextField().setValue(new Double(translation.y));
        getZTextField().setValue(new Double(translation.z));

        Vector3d xAxis = new Vector3d(1, 0, 0);
        // Transforming a vector, unlike a point, applies the rotation part without the
        // translation, so the result is the rotated X axis.
        transform.transform(xAxis);

        // atan2 gives that axis' angle in the XY plane, within (-π, π]; e.g. a 90° turn about Z
        // maps (1,0,0) to (0,1,0) and atan2(1, 0) = π/2.
        double radians = Math.atan2(xAxis.y, xAxis.x);
        // The value is stored in radians; the field's angle format decides how it is displayed.
        getRotationTextField().setValue(new Double(radians));
    }

    /**
     * Writes into result a rotation by radians about the Z axis through (x, y, 0); a zero angle
     * returns at once and leaves result as the caller passed it.
     */
    private static void getRotationAroundPoint(TransformationMatrix result,
                                               double radians,
                                               double x,
                                               double y)
    {
        if (radians == 0)
        {
            return;
        }

        // A pivot at the origin needs no shifting, so a plain Z rotation is written.
        if (x == 0 && y == 0)
        {
            result.rotZ(radians);
        }
        else
        {
            // Each result.mul(tmp, result) puts tmp in front of the accumulated matrix, giving
            // shift(x,y)·rotZ·shift(-x,-y); e.g. 90° about (1,0) sends point (2,0) to (1,0), turns
            // it to (0,1), then moves it back to (1,1).
            TransformationMatrix tmp = new TransformationMatrix();
            tmp.set(new Vector3d(-x, -y, 0));
            result.mul(tmp, result);
            tmp.rotZ(radians);
            result.mul(tmp, result);
            tmp.set(new Vector3d(x, y, 0));
            result.mul(tmp, result);
        }
    }

    /**
     * Builds the delta transformation from the entered translation and rotation values and
     * sets it to every model of this panel.
     */
    void commitModelAndTransformation()
    {
        // All three matrices are new on every call, so committing twice does not stack earlier
        // deltas.
        TransformationMatrix rotation = new TransformationMatrix();
        TransformationMatrix translation = new TransformationMatrix();
        TransformationMatrix deltaTransformation = new TransformationMatrix();

        // getValue returns each field's last committed value, so text still being typed is not
        // read; the Number casts rely on the Double set at creation.
        double dx = ((Number) getMoveXTextField().getValue()).doubleValue();
        double dy = ((Number) getMoveYTextField().getValue()).doubleValue();
        double dz = ((Number) getMoveZTextField().getValue()).doubleValue();
        translation.setTranslation(new Vector3d(dx, dy, dz));

        // The angle is passed on as radians, and the pivot has no Z coordinate because the
        // rotation is always about the Z axis.
        double radians = ((Number) getRotateTextField().getValue()).doubleValue();
        double rx = ((Number) getRotationOriginXTextField().getValue()).doubleValue();
        double ry = ((Number) getRotationOriginYTextField().getValue()).doubleValue();
        getRotationAroundPoint(rotation, radians, rx, ry);

        // translation·rotation applies the rotation first and the move second; e.g. 90° about the
        // origin then ΔX 5 takes (1,0,0) to (0,1,0) and on to (5,1,0).
        deltaTransformation.mul(translation, rotation);

        // One matrix instance, built once, is passed to every model, so all get the same move and
        // the same rotation about the same pivot.
        for (TransformDialog.ModelAndTransformation modelAndTransformation :
            modelAndTransformations)
        {
            modelAndTransformation.setDeltaTransformation(deltaTransformation);
        }
    }

    /**
     * Requested only when there is one model; four rows pair a label on the left with a read-only
     * field on the right.
     */
    private JPanel getCurrentPanel()
    {
        if (currentPanel == null)
        {
            // Label column: weightx 0 keeps labels at their preferred width.
            GridBagConstraints left = new GridBagConstraints(
                0, 0,
                // span
                1, 1,
                // weightx (row) and weighty (column)
                0.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx ipady
                0, 0);

            // Field column: weightx 1 hands it all extra width.
            GridBagConstraints right = new GridBagConstraints(
                1, 0,
                // span
                1, 1,
                // weightx (row) and weighty (column)
                1.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx ipady
                0, 0);

            currentPanel = new JPanel(new GridBagLayout());
            String title = SelectionPlugin.getInstance().getString(
                "TransformDialog.CURRENT_ORIGIN");
            currentPanel.setBorder(BorderFactory.createTitledBorder(title));

            // Labels and fields advance their own gridy in step, so row n of one lines up with row
            // n of the other.
            currentPanel.add(new JLabel("X:"), left);
            left.gridy++;
            currentPanel.add(new JLabel("Y:"), left);
            left.gridy++;
            currentPanel.add(new JLabel("Z:"), left);
            left.gridy++;

            // Only the last row gets a bottom inset, padding it from the border.
            left.insets.bottom = 5;
            String text = SelectionPlugin.getInstance().getString("TransformDialog.ROTATION");
            currentPanel.add(new JLabel(text + ":"), left);

            currentPanel.add(getXTextField(), right);
            right.gridy++;

            currentPanel.add(getYTextField(), right);
            right.gridy++;

            currentPanel.add(getZTextField(), right);
            right.gridy++;

            right.insets.bottom = 5;
            currentPanel.add(getRotationTextField(), right);
        }
        return currentPanel;
    }

    private JPanel getTranslationPanel()
    {
        if (translationPanel == null)
        {
            GridBagConstraints left = new GridBagConstraints(
                0, 0,
                // span
                1, 1,
                // weightx (row) and weighty (column)
                0.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx ipady
                0, 0);

            GridBagConstraints right = new GridBagConstraints(
                1, 0,
                // span
                1, 1,
                // weightx (row) and weighty (column)
                1.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx ipady
                0, 0);

            translationPanel = new JPanel(new GridBagLayout());

            String title;
            // The plural key is used only for more than one model; one or zero models get the
            // singular key.
            if (modelAndTransformations.length > 1)
            {
                title = "TransformDialog.MOVE_MODELS";
            }
            else
            {
                title = "TransformDialog.MOVE_MODEL";
            }

            title = SelectionPlugin.getInstance().getString(title);
            translationPanel.setBorder(BorderFactory.createTitledBorder(title));

            // The delta-prefixed labels mark these values as relative moves, not positions.
            translationPanel.add(new JLabel("\u2206 X:"), left);
            left.gridy++;
            translationPanel.add(new JLabel("\u2206 Y:"), left);
            left.gridy++;
            translationPanel.add(new JLabel("\u2206 Z:"), left);

            translationPanel.add(getMoveXTextField(), right);
            right.gridy++;
            translationPanel.add(getMoveYTextField(), right);
            right.gridy++;
            right.insets.bottom = 5;
            translationPanel.add(getMoveZTextField(), right);
            right.gridy++;
            // The button takes row 3 alone, below the three fields.
            right.insets.bottom = 5;
            right.gridwidth = 2;
            // No fill and an EAST anchor keep the button at its natural size on the right edge.
            right.fill = GridBagConstraints.NONE;
            right.anchor = GridBagConstraints.EAST;
            // Clicking it starts point picking; see PickPointsAction.
            translationPanel.add(new JButton(new PickPointsAction()), right);
        }
        return translationPanel;
    }

    /**
     * Rows: 0 the rotation delta, 1 a pivot heading with no field, 2 pivot X, 3 pivot Y.
     */
    private JPanel getRotationPanel()
    {
        if (rotationPanel == null)
        {
            GridBagConstraints left = new GridBagConstraints(
                0, 0,
                // spans
                1, 1,
                // weightx (row) and weighty (column)
                0.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx
                // ipady
                0, 0);

            GridBagConstraints right = new GridBagConstraints(
                1, 0,
                // spans
                1, 1,
                // weightx (row) and weighty (column)
                1.0, 0.0,
                // anchor. When there's extra space, items will be anchored to WEST
                GridBagConstraints.WEST,
                // fill. When there's extra space, items will be stretched horizontally
                GridBagConstraints.HORIZONTAL,
                // insets
                new Insets(5, 5, 0, 5),
                // ipadx
                // ipady
                0, 0);

            rotationPanel = new JPanel(new GridBagLayout());

            String text;
            if (modelAndTransformations.length > 1)
            {
                text = "TransformDialog.ROTATE_MODELS";
            }
            else
            {
                text = "TransformDialog.ROTATE_MODEL";
            }

            text = SelectionPlugin.getInstance().getString(text);
            rotationPanel.setBorder(BorderFactory.createTitledBorder(text));

            text = SelectionPlugin.getInstance().getString("TransformDialog.ROTATION");
            rotationPanel.add(new JLabel("\u2206 " + text + ":"), left);

            text = SelectionPlugin.getInstance().getString("TransformDialog.PIVOT_POINT");
            left.gridy++;
            rotationPanel.add(new JLabel(text + ":"), left);

            left.gridy++;
            rotationPanel.add(new JLabel("X:"), left);

            left.gridy++;
            left.insets.bottom = 5;
            rotationPanel.add(new JLabel("Y:"), left);

            rotationPanel.add(getRotateTextField(), right);
            // Skips row 1, which holds only the pivot heading label.
            right.gridy += 2;
            rotationPanel.add(getRotationOriginXTextField(), right);
            right.gridy++;
            right.insets.bottom = 5;
            rotationPanel.add(getRotationOriginYTextField(), right);
        }
        return rotationPanel;
    }

    private JFormattedTextField getMoveXTextField()
    {
        if (moveXTextField == null)
        {
            moveXTextField =
                new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
            moveXTextField.setValue(new Double(0));
            // Only this field sets a width; the shared field column takes the widest preferred
            // width and the other fields stretch to it.
            moveXTextField.setColumns(20);
        }
        return moveXTextField;
    }

    private JFormattedTextField getMoveYTextField()
    {
        if (moveYTextField == null)
        {
            moveYTextField =
                new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
            moveYTextField.setValue(new Double(0));
        }
        return moveYTextField;
    }

    private JFormattedTextField getMoveZTextField()
    {
        if (moveZTextField == null)
        {
            moveZTextField =
                new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
            moveZTextField.setValue(new Double(0));
        }
        return moveZTextField;
    }

    private JFormattedTextField getRotateTextField()
    {
        if (rotateTextField == null)
        {
            // Uses the angle format, unlike the length format of the other inputs.
            rotateTextField =
                new JFormattedTextField(UnitSettingPlugin.getInstance().getAngleFormat());
            rotateTextField.setValue(new Double(0));
        }
        return rotateTextField;
    }

    private JFormattedTextField getRotationOriginXTextField()
    {
        if (rotationOriginXTextField == null)
        {
            rotationOriginXTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getLengthFormat());
            rotationOriginXTextField.setValue(new Double(0));
        }
        return rotationOriginXTextField;
    }

    private JFormattedTextField getRotationOriginYTextField()
    {
        if (rotationOriginYTextField == null)
        {
            rotationOriginYTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getLengthFormat());
            rotationOriginYTextField.setValue(new Double(0));
        }
        return rotationOriginYTextField;
    }

    private JFormattedTextField getXTextField()
    {
        if (xTextField == null)
        {
            xTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getLengthFormat());
            // Display only; setTransform is the sole writer.
            xTextField.setEditable(false);
            xTextField.setValue(new Double(0));
        }
        return xTextField;
    }

    private JFormattedTextField getYTextField()
    {
        if (yTextField == null)
        {
            yTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getLengthFormat());
            yTextField.setEditable(false);
            yTextField.setValue(new Double(0));
        }
        return yTextField;
    }

    private JFormattedTextField getZTextField()
    {
        if (zTextField == null)
        {
            zTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getLengthFormat());
            zTextField.setEditable(false);
            zTextField.setValue(new Double(0));
        }
        return zTextField;
    }

    private JFormattedTextField getRotationTextField()
    {
        if (rotationTextField == null)
        {
            rotationTextField = new JFormattedTextField(
                UnitSettingPlugin.getInstance().getAngleFormat());
            rotationTextField.setEditable(false);
            rotationTextField.setValue(new Double(0));
        }
        return rotationTextField;
    }

    @Override
    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        // Events from other plug-ins and other Java3D event types are ignored.
        if (changeEvent instanceof Java3dPluginStateChangedEvent)
        {
            Java3dPluginStateChangedEvent eve = (Java3dPluginStateChangedEvent) changeEvent;
            if (eve.getType() == Java3dPluginStateChangedEvent.Type.DimensionDone)
            {
                // The source is expected to be a non-empty list of dimensions; its last element
                // supplies the move values.
                List<Dimension> dimensions = (List<Dimension>) changeEvent.getSource();
                setDifferenceValues(dimensions.get(dimensions.size() - 1));
            }
        }
    }

    /**
     * Action behind the pick-points button.
     */
    private final class PickPointsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1;

        private PickPointsAction()
        {
            super("PickPointsAction",
                SelectionPlugin.getInstance().getResources(),
                1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Fires the 3D toolbar's dimension action with the same event to start measuring, then
            // registers this panel so plugInChanged receives the DimensionDone event.
            Java3dPlugin plugin = Java3dPlugin.getInstance();
            plugin.getThreeDView().getThreeDViewToolbar().getDimensionAction().actionPerformed(e);
            plugin.addPlugInStateChangedListener(DeltaPanel.this);
        }
    }

    /**
     * Fills the move fields from a finished measurement; a null dimension leaves them unchanged.
     */
    private void setDifferenceValues(Dimension dimension)
    {
        if (dimension != null)
        {
            // Remove the just created measurement. It was only for picking points.
            Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualization(
                dimension.getKey());

            // Each delta is end minus start, e.g. start (1,2,0) and end (4,6,0) give ΔX 3, ΔY 4,
            // ΔZ 0; the models change only when commitModelAndTransformation runs.
            getMoveXTextField().setValue(
                new Double(dimension.getEnd().x - dimension.getStart().x));
            getMoveYTextField().setValue(
                new Double(dimension.getEnd().y - dimension.getStart().y));
            getMoveZTextField().setValue(
                new Double(dimension.getEnd().z - dimension.getStart().z));
        }
    }
}
