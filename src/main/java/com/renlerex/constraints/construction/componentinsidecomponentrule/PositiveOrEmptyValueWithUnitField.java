package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Format;
import java.text.ParseException;

/**
 * A field that works like ValueWithUnitField but won't accept negative values and will accept empty
 * field as null value.
 */
class PositiveOrEmptyValueWithUnitField
    extends ValueWithUnitField
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new unitfield for numbers. The given formatting specifies the type of the numeric
     * values in this field. The value may be set by calling
     * ValueWithUnitField.setValue(Object value). The value may be retrieved either by calling
     * ValueWithUnitField.getDouble() or ValueWithUnitField.getValue().
     *
     * @param formatting
     *            Formatting the numeric inputs
     */
    public PositiveOrEmptyValueWithUnitField(Format formatting)
    {
        super(formatting);

        this.addKeyListener(new KeyListener()
        {

            @Override
            public void keyTyped(KeyEvent e)
            {
                if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                    try {
                        // Committing and then setting getDouble() stores the absolute value, so a
                        // typed -5 becomes 5.
                        commitEdit();
                        setValue(getDouble());
                    }
                    catch (ParseException pe) {
                        // Blank text that fails to parse clears the value to null. Any other
                        // unparsable text keeps the previous value.
                        if ("".equals(getText().trim())) {
                            setValue(null);
                        }
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
            }
        });

        this.addFocusListener(new FocusListener()
        {

            @Override
            public void focusLost(FocusEvent e)
            {
                try {
                    // Uses the same handling as Enter, so leaving the field also commits or clears
                    // the value.
                    commitEdit();
                    setValue(getDouble());
                }
                catch (ParseException e1) {
                    if ("".equals(getText().trim())) {
                        setValue(null);
                    }
                }
            }

            @Override
            public void focusGained(FocusEvent e)
            {
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Only enabling is forwarded to the parent. The parent must be a
        // DimensionRequirementPanel, otherwise the cast throws ClassCastException.
        if (enabled) {
            ((DimensionRequirementPanel) getParent()).setActive(enabled);
        }
    }

    /**
     * @see com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField#getDouble()
     */
    @Override
    public Double getDouble()
    {
        Object d = getValue();
        // A negative number is returned as its absolute value. Anything that is not a Number,
        // including null, gives null.
        return d instanceof Number ? new Double(Math.abs(((Number) d).doubleValue())) : null;
    }

}
