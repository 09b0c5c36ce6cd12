/*
 * Shows a BooleanParameter as a single check box and writes each click straight back into the
 * parameter. The constructor sets the box from the parameter's current value and registers the
 * click listener. A click goes through booleanValuejCheckBox_actionPerformed, which stores the new
 * value and notifies change listeners. cancel and updateValue set the box through setSelected,
 * which fires no action event, so they do not write back or notify.
 */
package com.renlerex.sae.greenox;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanParameterSettingPanel extends
        ConstraintParameterSettingPanel<BooleanParameter> {

    /**
     * Zero insets, shared by all instances, remove the check box's default padding.
     */
    private static final Insets margins = new Insets(0, 0, 0, 0);

    private JCheckBox booleanParemeterCB = new JCheckBox();

    public BooleanParameterSettingPanel(BooleanParameter parameter) {
        super(parameter);
        // Boolean.TRUE.equals treats a null value as unchecked instead of failing on unboxing.
        setBooleanValue(Boolean.TRUE.equals((parameter.getValue())));
        booleanParemeterCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                booleanValuejCheckBox_actionPerformed(e);
            }
        });
        booleanParemeterCB.setMargin(margins);
        booleanParemeterCB.setOpaque(false);
    }

    public void setBooleanValue(boolean bool) {
        booleanParemeterCB.setSelected(bool);
    }

    public boolean getBooleanValue() {
        return booleanParemeterCB.isSelected();
    }

    public void setTextEnabled(boolean enabled) {
        // When enabled, the parameter name is shown to the right of the box and a non-empty
        // description becomes its tooltip; disabling clears both.
        if(enabled) {
            booleanParemeterCB.setHorizontalTextPosition(SwingConstants.RIGHT);
            booleanParemeterCB.setText(parameter.getName());

            String description = parameter.getDescription();
            if(description != null && description.length() != 0) {
                booleanParemeterCB.setToolTipText(description);
            }
        } else {
            booleanParemeterCB.setText("");
            booleanParemeterCB.setToolTipText("");
        }
    }

    void booleanValuejCheckBox_actionPerformed(ActionEvent e) {
        Boolean bool = getBooleanValue();
        // The value is stored before notifying, so listeners read the new state.
        parameter.setValue(bool);
        notifyParameterChange();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Runs after super.cancel, so the box shows the value the parameter holds once that call
        // has returned.
        booleanParemeterCB.setSelected(((Boolean)parameter.getValue()).booleanValue());
    }

    @Override
    protected Component createValueComponent() {
        return booleanParemeterCB;
    }

    @Override
    protected void updateValue(Object value) {
        booleanParemeterCB.setSelected(Boolean.TRUE.equals(value));
    }
}
