/*
 * Lets the user choose the value type of one property condition (enumeration, string, boolean,
 * numeric or date), edit it with that type's editor, and write the result back into one row of the
 * rule's parameter table. The constructor records the existing condition, its editor and the table
 * row. The custom component then selects the radio button matching that condition and shows the
 * matching editor. Each radio click swaps the editor panel to the condition chosen for the
 * selected type, which keeps currentEditor pointing at the visible editor. Pressing OK commits
 * that editor, applies the ignore-checking flag, stores the new condition in the table and
 * notifies the settings panel.
 */
package com.renlerex.constraints.construction;

import com.renlerex.constraints.construction.RequiredPropertySets.BooleanCondition;
import com.renlerex.constraints.construction.RequiredPropertySets.EnumerationCondition;
import com.renlerex.constraints.construction.RequiredPropertySets.NumericCondition;
import com.renlerex.constraints.construction.RequiredPropertySets.PropertyConditionEditor;
import com.renlerex.constraints.construction.RequiredPropertySets.PropertyConditionInterface;
import com.renlerex.constraints.construction.RequiredPropertySets.StringCondition;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.ui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Every widget field is created lazily by its getter on first call, so the widgets must be reached
 * through the getters rather than the fields.
 */
class ValueConditionDialog extends OkCancelDialog
{
    /**
     * Shared fallback conditions, static so every dialog instance uses the same objects.
     * getCurrentCondition returns one of them when the condition being edited is not of the
     * selected type. The enumeration fallback starts with an empty list of values.
     */
    private static final EnumerationCondition ENUMERATION_CONDITION = new EnumerationCondition(new Vector<String>());
    private static final StringCondition STRING_CONDITION = new StringCondition();
    private static final BooleanCondition BOOLEAN_CONDITION = new BooleanCondition();
    private static final NumericCondition NUMERIC_CONDITION = new NumericCondition();
    /**
     * A NumericCondition built with DateFormat.class backs the date button, while
     * NUMERIC_CONDITION backs the numeric one. setSelectedRadioButton tells the two kinds apart
     * with isDate().
     */
    private static final NumericCondition DATE_CONDITION = new NumericCondition(DateFormat.class);
    
    private static final long serialVersionUID = 1L;
    
    private JPanel customPanel = null;
    private JRadioButton enumerationRadioButton = null;
    private JRadioButton stringRadioButton = null;
    private JRadioButton booleanRadioButton = null;
    private JRadioButton numericRadioButton = null;
    private JRadioButton dateRadioButton = null;
    private JCheckBox ignoreCheckingCheckBox = null;

    /**
     * Condition passed in by the caller, possibly null. It is assigned only in the constructor, so
     * switching the type away and back returns to this same object.
     */
    private PropertyConditionInterface condition;
    /**
     * The editor whose commit() produces the saved condition. updateEditorPanel keeps it in step
     * with the panel shown.
     */
    private PropertyConditionEditor currentEditor = null;
    private RequiredPropertySets rule;
    private JPanel editorPanel = null;

    /**
     * Index of the table row whose condition column is rewritten on OK.
     */
    private int rowNumber;
    
    ValueConditionDialog(PropertyConditionInterface cond, RequiredPropertySets rule, int row)
    {
    	super(rule.getString("requiredPropertySets.valueCondition.COLUMN_NAME"));
        condition = cond;
        this.rule = rule;
        // With no existing condition, the enumeration fallback's editor is the starting editor.
        // This matches the enumeration button that setSelectedRadioButton picks for null.
        currentEditor = cond != null ? cond.getEditor() : ENUMERATION_CONDITION.getEditor();
        rowNumber = row;
        initialize();
    }

    /**
     * Builds the panel once and caches it in customPanel, so later calls return the same panel.
     */
    protected JComponent getCustomComponent()
    {
        if (customPanel == null)
        {
            // Rows 1 to 6 of radioPanel hold, from top to bottom, the string, boolean, numeric,
            // date and enumeration buttons and then the ignore-checking box. Each row gets weightx
            // 1.0 and a north-west anchor, which keeps the controls left-aligned.
            GridBagConstraints stringGC = new GridBagConstraints();
            stringGC.gridx = 0;
            stringGC.insets = new Insets(5, 5, 0, 5); 
            stringGC.weightx = 1.0; 
            stringGC.anchor = GridBagConstraints.NORTHWEST;
            stringGC.gridy = 1;
            
            GridBagConstraints booleanGC = new GridBagConstraints();
            booleanGC.gridx = 0;
            booleanGC.insets = new Insets(5, 5, 0, 5); 
            booleanGC.weightx = 1.0; 
            booleanGC.anchor = GridBagConstraints.NORTHWEST;
            booleanGC.gridy = 2;
      	
      	GridBagConstraints numericGC = new GridBagConstraints();
        numericGC.insets = new Insets(5, 5, 0, 5); 
        numericGC.weightx = 1.0; 
        numericGC.anchor = GridBagConstraints.NORTHWEST;
        numericGC.gridy = 3;
        
        GridBagConstraints dateGC = new GridBagConstraints();
        dateGC.insets = new Insets(5, 5, 0, 5); 
        dateGC.weightx = 1.0; 
        dateGC.anchor = GridBagConstraints.NORTHWEST;
        dateGC.gridy = 4;
        
        GridBagConstraints enumerationGC = new GridBagConstraints();
        enumerationGC.insets = new Insets(5, 5, 5, 5); 
        enumerationGC.weightx = 1.0; 
        enumerationGC.anchor = GridBagConstraints.NORTHWEST;
        enumerationGC.gridy = 5;
        
        GridBagConstraints visualizationGC = new GridBagConstraints();
        visualizationGC.gridx = 0;
        visualizationGC.insets = new Insets(5, 5, 5, 5); 
        visualizationGC.weightx = 1.0; 
        visualizationGC.anchor = GridBagConstraints.NORTHWEST;
        visualizationGC.gridy = 6;
        
        // The group makes the five type buttons mutually exclusive, so getCurrentCondition sees at
        // most one button selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(getEnumerationRadioButton());
        buttonGroup.add(getStringRadioButton());
        buttonGroup.add(getBooleanRadioButton());
        buttonGroup.add(getNumericRadioButton());
        buttonGroup.add(getDateRadioButton());
        
        JPanel radioPanel = new JPanel(new GridBagLayout());
        String title = rule.getString("requiredPropertySets.valueCondition.VALUE_TYPE");
        radioPanel.setBorder(BorderFactory.createTitledBorder(title));
        radioPanel.add(getStringRadioButton(), stringGC);
        radioPanel.add(getBooleanRadioButton(), booleanGC);
        radioPanel.add(getNumericRadioButton(), numericGC);
        radioPanel.add(getDateRadioButton(), dateGC);
        radioPanel.add(getEnumerationRadioButton(), enumerationGC);
        radioPanel.add(getIgnoreCheckingCheckBox(), visualizationGC);

        // The type choices sit above the editor panel, with a 10-pixel vertical gap between them.
        customPanel = new JPanel(new BorderLayout(0, 10));
        customPanel.add(radioPanel, BorderLayout.NORTH);
        customPanel.add(getEditorPanel(), BorderLayout.CENTER);

        // Selecting a button in code does not fire its ActionListener, so the explicit
        // updateEditorPanel call below is what shows the first editor. That call must come after
        // the selection, because with no button selected getCurrentCondition returns null.
        setSelectedRadioButton();
        
        // A null condition starts with the box unticked.
        getIgnoreCheckingCheckBox().setSelected(condition != null && condition.ignoreChecking());
        updateEditorPanel();
        }
        return customPanel;
    }

    private void setSelectedRadioButton()
    {
    	// Enumeration is the default, used for a null condition or for any type not matched below.
    	JRadioButton selected = getEnumerationRadioButton();
    	if (condition instanceof EnumerationCondition)
    		selected = getEnumerationRadioButton();
    	else if (condition instanceof StringCondition)
    	    selected = getStringRadioButton();
        else if (condition instanceof BooleanCondition)
        	selected = getBooleanRadioButton();
        else if (condition instanceof NumericCondition)
        {
        	// Numeric conditions cover both numbers and dates, and isDate() decides which button
        	// represents them.
        	NumericCondition numericCondition = (NumericCondition)condition;
        	if (numericCondition.isDate())
        		selected = getDateRadioButton();
        	else
        		selected = getNumericRadioButton();
        }
        selected.setSelected(true);
    }
    
    /**
     * Created once with a preferred size of 300 by 200, whichever editor is placed inside it.
     */
    public JPanel getEditorPanel()
    {
        if (editorPanel == null)
        {
            editorPanel = new JPanel(new BorderLayout());
            String title = rule.getString("requiredPropertySets.valueCondition.CONDITION");
            editorPanel.setBorder(BorderFactory.createTitledBorder(title));
            editorPanel.setPreferredSize(new Dimension(300, 200));
        }
        return editorPanel;
    }
    
    private void updateEditorPanel()
    {
        PropertyConditionInterface propertyCondition = getCurrentCondition();
        // Clearing the panel first drops the previous editor's component, so only one editor is a
        // child of the panel.
        getEditorPanel().removeAll();
        getEditorPanel().add(propertyCondition.getEditor().getComponent(), BorderLayout.CENTER);
        // Keeping currentEditor in step with the visible editor makes OK commit what the user is
        // looking at.
        currentEditor = propertyCondition.getEditor();
        // updateUI re-applies the look and feel to the panel, which also makes it lay out and
        // repaint with the new editor.
        getEditorPanel().updateUI();
    }
    
    /**
     * Returns the dialog's own condition when its type matches the selected button, so its
     * existing values are edited; otherwise it returns a shared fallback. For example, a numeric
     * condition with isDate() false and the date button selected gives DATE_CONDITION. With no
     * button selected the result is null.
     */
    private PropertyConditionInterface getCurrentCondition()
    {
        PropertyConditionInterface result = null;
        if (getEnumerationRadioButton().isSelected())
        {
            if (condition instanceof EnumerationCondition)
                result = condition;
            else
                result = ENUMERATION_CONDITION;
        }
        else if (getStringRadioButton().isSelected())
        {
            if (condition instanceof StringCondition)
                result = condition;
            else
                result = STRING_CONDITION;
        }
        else if (getBooleanRadioButton().isSelected())
        {
            if (condition instanceof BooleanCondition)
                result = condition;
            else
                result = BOOLEAN_CONDITION;
        }
        else if (getNumericRadioButton().isSelected())
        {
            if (condition instanceof NumericCondition && !((NumericCondition)condition).isDate())
            	result = condition;
            else
            	result = NUMERIC_CONDITION;
        }
        else if (getDateRadioButton().isSelected())
        {
            if (condition instanceof NumericCondition && ((NumericCondition)condition).isDate())
            	result = condition;
            else
            	result = DATE_CONDITION;
        }
        return result;
    }

    private void saveValues()
    {
    	// commit() turns the editor's current input into the condition to store. The ignore flag
    	// is then set on that result, not on the original condition.
    	PropertyConditionInterface newCond = currentEditor.commit();
    	newCond.setIgnoreChecking(getIgnoreCheckingCheckBox().isSelected());
        DefaultTableParameterModel tm = rule.getTableParameter().getTableModel();
        // Column 4 of the table holds the value condition for row rowNumber.
        tm.setValueAt(newCond, rowNumber, 4);
        // The notification follows the table update, so listeners see the new condition.
        rule.getTableParameter().getSettingParameterPanel().notifyParameterChange();
        // The dialog disposes itself here, before okPressed reaches its superclass call.
        dispose();
    }
    
    /**
     * Shared by all five type buttons, so any click rebuilds the editor panel. The field is
     * assigned before the constructor body runs, which means it already exists when initialize()
     * creates the buttons.
     */
    private ActionListener radioButtonActionListener = new ActionListener()
    { 
        public void actionPerformed(ActionEvent e)
        {
            updateEditorPanel();
        }
    };
    
    /**
     * Created on first call, with its label and tooltip looked up from the rule by key, and wired
     * to the shared listener. The four type-button getters below follow the same pattern.
     */
    private JRadioButton getEnumerationRadioButton()
    {
        if (enumerationRadioButton == null)
        {
        	enumerationRadioButton = new JRadioButton();
        	enumerationRadioButton.setText(rule.getString("enumerationValueType"));
        	enumerationRadioButton.setToolTipText(rule.getString("enumerationValueTypeToolTip"));
        	enumerationRadioButton.addActionListener(radioButtonActionListener);
        }
        return enumerationRadioButton;
    }

    private JRadioButton getStringRadioButton()
    {
        if (stringRadioButton == null)
        {
        	stringRadioButton = new JRadioButton();
        	stringRadioButton.setText(rule.getString("stringValueType"));
        	stringRadioButton.setToolTipText(rule.getString("stringValueTypeToolTip"));
        	stringRadioButton.addActionListener(radioButtonActionListener);
        }
            return stringRadioButton;
    }

    private JRadioButton getBooleanRadioButton()
    {
        if (booleanRadioButton == null)
        {
        	booleanRadioButton = new JRadioButton();
        	booleanRadioButton.setText(rule.getString("booleanValueType"));
        	booleanRadioButton.setToolTipText(rule.getString("booleanValueTypeToolTip"));
        	booleanRadioButton.addActionListener(radioButtonActionListener);
        }
        return booleanRadioButton;
    }

    private JRadioButton getNumericRadioButton()
    {
        if (numericRadioButton == null)
        {
        	numericRadioButton = new JRadioButton();
        	numericRadioButton.setText(rule.getString("numericValueType"));
        	numericRadioButton.setToolTipText(rule.getString("numericValueTypeToolTip"));
        	numericRadioButton.addActionListener(radioButtonActionListener);
        }
        return numericRadioButton;
    }

    private JRadioButton getDateRadioButton()
    {
        if (dateRadioButton == null)
        {
        	dateRadioButton = new JRadioButton();
        	dateRadioButton.setText(rule.getString("dateValueType"));
        	dateRadioButton.setToolTipText(rule.getString("dateValueTypeToolTip"));
        	dateRadioButton.addActionListener(radioButtonActionListener);
        }
        return dateRadioButton;
    }
    
    /**
     * Its state is read on OK and when the panel is first built; toggling it does not change the
     * editor.
     */
    public JCheckBox getIgnoreCheckingCheckBox()
    {
        if (ignoreCheckingCheckBox == null)
        {
        	ignoreCheckingCheckBox = new JCheckBox();    
            ignoreCheckingCheckBox.setText(rule.getString("ignoreCheckingCheckBox.NAME"));
            ignoreCheckingCheckBox.setToolTipText(rule.getString("ignoreCheckingCheckBox.SHORT_DESCRIPTION"));
        }
        return ignoreCheckingCheckBox;
    }
    
    /**
     * Values are saved before the superclass handles OK, and saveValues has already disposed the
     * dialog by then.
     */
    protected void okPressed()
    {
        saveValues();
        super.okPressed();
    }
}
