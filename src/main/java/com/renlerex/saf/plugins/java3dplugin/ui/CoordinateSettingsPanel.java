/*
 * A settings panel that replaces the editor for ModelSetting entries with a coordinates editor and
 * leaves every other setting to the base SettingsPanel. The editor shows a model/global radio pair
 * plus fields for a 3D offset, a rotation angle and a 2D pivot. Those fields can be typed into
 * only while the global choice is selected. reset copies the setting into the radio buttons and
 * fields, and commit writes them back, commits the setting and then resets again. cancel changes
 * nothing.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public final class CoordinateSettingsPanel extends SettingsPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * Editor for one ModelSetting; the same setting object is both the source read by reset and
     * the target written by commit.
     */
    private final class CoordinatesPanel extends JPanel implements TableSettingsUI
    {

        private static final long serialVersionUID = 1L;
        private JFormattedTextField moveX;
        private JFormattedTextField moveY;
        private JFormattedTextField moveZ;
        private JFormattedTextField angle;
        
        private JFormattedTextField pivotX;
        private JFormattedTextField pivotY;
        
        private JRadioButton modelRadio;
        private JRadioButton globalRadio;

        private JPanel offsetPanel;
        private JPanel rotatePanel;

        private ModelSetting setting;

        /**
         * One instance listens on both radio buttons, so every switch between model and global
         * recomputes which fields are editable.
         */
        private final class SwitchActionListener implements ActionListener
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateFields();
            }
        }
        
        /**
         * The text fields are created before getOffsetPanel and getRotatePanel run, because those
         * builders add the existing field objects rather than creating their own.
         */
        public CoordinatesPanel(ModelSetting setting)
        {
            this.setting = setting;
            setLayout(new GridBagLayout());
            Java3dPlugin jp = Java3dPlugin.getInstance();

            modelRadio = new JRadioButton(jp.getString("SwitchCoordiantesAction.Model.label"));
            modelRadio.setToolTipText(jp.getString("SwitchCoordiantesAction.Model.label.tip"));
            globalRadio = new JRadioButton(jp.getString("SwitchCoordiantesAction.Global.label"));
            globalRadio.setToolTipText(jp.getString("SwitchCoordiantesAction.Global.label.tip"));
            
            SwitchActionListener actionListener = new SwitchActionListener();
            globalRadio.addActionListener(actionListener);
            modelRadio.addActionListener(actionListener);

            modelRadio.setEnabled(true);
            globalRadio.setEnabled(true);
            
            ButtonGroup bg = new ButtonGroup();
            bg.add(modelRadio);
            bg.add(globalRadio);
            // All five length fields share the unit plugin's LengthFormat, and the angle field
            // uses its angle format, so parsing and display follow the current unit settings.
            LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
            moveX = new JFormattedTextField(format);
            moveY = new JFormattedTextField(format);
            moveZ = new JFormattedTextField(format);
            angle = new JFormattedTextField(UnitSettingPlugin.getInstance().getAngleFormat());
            pivotX = new JFormattedTextField(format);
            pivotY = new JFormattedTextField(format);
            
            moveX.setColumns(32);
            moveY.setColumns(32);
            moveZ.setColumns(32);
            
            angle.setColumns(25);
            pivotX.setColumns(25);
            pivotY.setColumns(25);
            
            // Single-column layout where each row advances gridy; the wider left inset set after
            // the radio buttons indents the two titled groups beneath them.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            add(modelRadio, gbc);
            gbc.gridy++;
            add(globalRadio, gbc);
            gbc.gridy++;
            gbc.insets = new Insets(5, 50, 0, 5);
            add(getOffsetPanel(), gbc);
            gbc.gridy++;
            add(getRotatePanel(), gbc);
            // reset must run before updateFields: it selects a radio button from the setting, and
            // updateFields reads that selection; otherwise no radio is selected and every field
            // stays read-only.
            reset();
            updateFields();
        }
    
        /**
         * Editability follows the global radio only; in model mode the values are shown but cannot
         * be edited, yet commit still writes them back.
         */
        private void updateFields()
        {
            boolean state = globalRadio.isSelected();
            moveX.setEditable(state);
            moveY.setEditable(state);
            moveZ.setEditable(state);
            angle.setEditable(state);
            pivotX.setEditable(state);
            pivotY.setEditable(state);
        }

        /**
         * Built on the first call and cached in offsetPanel. Labels go in column 0 with no weight,
         * fields in column 1 with weight 1, so extra width goes to the fields.
         */
        private JPanel getOffsetPanel()
        {
            if (offsetPanel == null)
            {
                offsetPanel = new JPanel(new GridBagLayout());
                GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
                GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
    
                Java3dPlugin jp = Java3dPlugin.getInstance();
    
                offsetPanel.setBorder(BorderFactory.createTitledBorder(jp
                        .getString("CoordinatesPanel.Offset.title")));
    
                offsetPanel.add(new JLabel("\u2206 X:"), left);
                left.gridy++;
                offsetPanel.add(new JLabel("\u2206 Y:"), left);
                left.gridy++;
                offsetPanel.add(new JLabel("\u2206 Z:"), left);
                
                offsetPanel.add(moveX, right);
                right.gridy++;
                offsetPanel.add(moveY, right);
                right.gridy++;
                // GridBagLayout clones the constraints and their insets on each add, so raising
                // the bottom inset here affects only the last row.
                right.insets.bottom = 5;
                offsetPanel.add(moveZ, right);
            }
            
            return offsetPanel;
        }
        
        private JPanel getRotatePanel()
        {
            if (rotatePanel == null)
            {
                rotatePanel = new JPanel(new GridBagLayout());
                Java3dPlugin jp = Java3dPlugin.getInstance();
                
                rotatePanel.setBorder(BorderFactory.createTitledBorder(jp
                        .getString("CoordinatesPanel.Rotate.title")));
                
                GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
                
                GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
                
                // Rows: angle on row 0, a pivot heading on row 1 with no field, then X on row 2
                // and Y on row 3.
                String text = jp.getString("CoordinatesPanel.ROTATION");
                rotatePanel.add(new JLabel("\u2206 " + text + ":"), left);
                
                text = jp.getString("CoordinatesPanel.PIVOT_POINT");
                left.gridy++;
                rotatePanel.add(new JLabel(text + ":"), left);
                left.gridy++;
                rotatePanel.add(new JLabel("X:"), left);
                left.gridy++;
                left.insets.bottom = 5;
                rotatePanel.add(new JLabel("Y:"), left);
               
                rotatePanel.add(angle, right);
                // Skips the heading row so pivotX lands on row 2 beside its X label.
                right.gridy += 2;
                rotatePanel.add(pivotX, right);
                right.gridy++;
                right.insets.bottom = 5;
                rotatePanel.add(pivotY, right);
            }
            return rotatePanel;
        }

        /**
         * Each field value is unboxed as a Double, the type reset stores there through autoboxing.
         * The global flag, offset, pivot and angle are all set before setting.commit(), and reset
         * then reloads the fields from the committed setting.
         */
        @Override
        public void commit()
        {
            Point3d offset = new Point3d(((Double) moveX.getValue()).doubleValue(), ((Double) moveY
                    .getValue()).doubleValue(), ((Double) moveZ.getValue()).doubleValue());
            
            Point2d pivot = new Point2d(((Double) pivotX.getValue()).doubleValue(), ((Double) pivotY
                    .getValue()).doubleValue());
            
            setting.setUseGlobal(globalRadio.isSelected());
            
            setting.setOffset(offset);
            setting.setPivot(pivot);
            setting.setAngle((Double) angle.getValue());
            setting.commit();
            reset();
        }

        @Override
        public void cancel()
        {
            // Nothing to be done
        }

        /**
         * setSelected fires no action event, so editability is not recomputed here; the
         * constructor calls updateFields explicitly after its reset. The ButtonGroup keeps at most
         * one of the two radios selected.
         */
        @Override
        public void reset()
        {
            Point3d offset = setting.getOffset();
            globalRadio.setSelected(setting.isUseGlobal());
            modelRadio.setSelected(!setting.isUseGlobal());
            moveX.setValue(offset.x);
            moveY.setValue(offset.y);
            moveZ.setValue(offset.z);
            
            Point2d pivot = setting.getPivot();
            pivotX.setValue(pivot.x);
            pivotY.setValue(pivot.y);
            angle.setValue(setting.getAngle());
        }

    }

    public CoordinateSettingsPanel(SettingGroup group, ResourceBundle res, String prefix)
    {
        super(group, res, prefix);
    }

    /**
     * Only ModelSetting instances get the coordinates editor, and the name is not used for them;
     * every other setting is handled by the base implementation.
     */
    @Override
    protected SettingUI getSettingUI(Setting setting, String name)
    {
        if (setting instanceof ModelSetting)
        {
            return new CoordinatesPanel((ModelSetting) setting);
        }
        else
        {
            return super.getSettingUI(setting, name);
        }
    }
}
