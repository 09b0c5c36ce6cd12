/*
 * Builds the Swing settings panel for a rule that compares the counts of two component sets. Every
 * input widget comes from the setting panel of one of the rule's control parameters, looked up by
 * the name of a Parameters constant. Two titled set panels sit side by side, and a ratio panel
 * below them holds a sentence label and the operator, count and location widgets. The getters
 * build their panels lazily and cache them. A document listener on the two set-name fields
 * rewrites the ratio sentence while the user types.
 */
package com.renlerex.constraints.construction.relativenumberrule;

import com.renlerex.constraints.construction.relativenumberrule.RelativeNumberRule.Parameters;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.StringParameter;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for the settings of the rule parameters.
 */
@SuppressWarnings("serial")
public class RelativeNumberRuleSettingsPanel extends DefaultConstraintSettingsPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Used only by the document listener, to report a failed text read.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RelativeNumberRuleSettingsPanel.class);

    /**
     * This field and the next three cache panels; each stays null until its getter first runs, and
     * later calls return the same instance.
     */
    private JPanel componentSetPanel1 = null;

    private JPanel componentSetPanel2 = null;

    private JPanel ratioPanel = null;

    private JPanel mathPanel = null;

    /**
     * Assigned once in the constructor; every getter, the listener and the fan-out methods read
     * parameters from it, so none of them may run before that assignment.
     */
    private RelativeNumberRule rule;

    /**
     * The listener's commit calls setText on this label, so it must exist before any name-field
     * edit; the constructor builds it through getRatioPanel before the listener is attached.
     */
    private JLabel ratioLabel;

    /**
     * Formats the "TheRatioOf.Text" resource with the two set names as arguments; a missing
     * parameter gives an empty string, so the label still builds, e.g. with args {"", "B"}.
     */
    public JLabel getRatioLabel() {
        if (ratioLabel == null) {
            //Get values to fill message for ratioLabel
            StringParameter compSet1 = (StringParameter) rule.getControlParameter(
                    Parameters.rpComponentSet1.name());
            StringParameter compSet2 = (StringParameter) rule.getControlParameter(
                    Parameters.rpComponentSet2.name());

            Object[] args = new Object[]{
                    compSet1 != null ? compSet1.getValueAsString() : "",
                    compSet2 != null ? compSet2.getValueAsString() : ""};
            ratioLabel = new JLabel(rule.getString("TheRatioOf.Text", args));
        }
        return ratioLabel;
    }


    /**
     * Lays out row 1 as operator (column 0), first count (2), a " : " label (3), second count (4)
     * and location value (5), with the location caption above it in row 0, column 5; column 1
     * holds nothing, so it takes no width.
     */
    public JPanel getMathPanel() {
        if (mathPanel == null) {
            mathPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
            mathPanel.add(rule.getControlParameter(Parameters.rpOperator.name()).getSettingParameterPanel().getValueComponent(), gbc);
            gbc.gridx = 2;
            mathPanel.add(rule.getControlParameter(Parameters.rpComponentCount1.name()).getSettingParameterPanel().getValueComponent(), gbc);
            gbc.gridx = 3;
            gbc.weightx = 0.0;
            mathPanel.add(new JLabel(" : "), gbc);
            gbc.gridx = 4;
            mathPanel.add(rule.getControlParameter(Parameters.rpComponentCount2.name()).getSettingParameterPanel().getValueComponent(), gbc);
            gbc.gridx = 5;
            gbc.weightx = 0.1;
            gbc.fill = GridBagConstraints.BOTH;
            // Changing the shared Insets here does not alter widgets already added, because
            // GridBagLayout keeps its own copy of the constraints on each add.
            gbc.insets.right = 5;
            // Location value is the only widget in this row that stretches; fill BOTH and weightx
            // 0.1 let it take the spare width.
            mathPanel.add(rule.getControlParameter(Parameters.rpLocation.name()).getSettingParameterPanel().getValueComponent(), gbc);
            gbc.gridy = 0;
            gbc.gridx = 5;
            gbc.weightx = 0.0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            // The caption keeps the right inset of 5 and adds a 5-pixel gap below, separating it
            // from the location value beneath.
            gbc.insets.bottom = 5;
            mathPanel.add(rule.getControlParameter(Parameters.rpLocation.name()).getSettingParameterPanel().getNameComponent(), gbc);
        }
        return mathPanel;
    }

    /**
     * Puts the ratio label in column 0 and the math panel in column 1 of one row, under a titled
     * border.
     */
    public JPanel getRatioPanel() {
        if (ratioPanel == null) {
            ratioPanel = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.1, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0);
            ratioPanel.setBorder(BorderFactory.createTitledBorder(rule.getString("ratioPanel.TITLE")));
            JPanel labelPanel = new JPanel(new BorderLayout());
            // Placing the label at SOUTH keeps its text at the bottom of the stretched cell,
            // instead of centred vertically.
            labelPanel.add(getRatioLabel(), BorderLayout.SOUTH);
            ratioPanel.add(labelPanel, gbc);
            // Both columns carry weightx 0.1, so spare width splits evenly, and weighty 0 keeps
            // the math panel from claiming spare height.
            gbc.weightx = 0.1;
            gbc.weighty = 0.0;
            gbc.gridx = 1;
            gbc.anchor = GridBagConstraints.EAST;
            ratioPanel.add(getMathPanel(), gbc);
        }
        return ratioPanel;
    }

    /**
     * Row 0 holds the set-name caption and field, and the field takes spare width through weightx
     * 1.0; row 1 holds the filter widget spanning both columns.
     */
    public JPanel getComponentSetPanel1() {

        if (componentSetPanel1 == null) {
            componentSetPanel1 = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                    0, 0);
            componentSetPanel1.setBorder(BorderFactory
                    .createTitledBorder(rule.getString("componentSetPanel1.TITLE")));

            //Dynamically generated panels for parameters
            componentSetPanel1.add(rule.getControlParameter(Parameters.rpComponentSet1.name())
                                       .getSettingParameterPanel().getNameComponent(), gbc
            );
            gbc.gridx++;
            gbc.weightx = 1.0;
            componentSetPanel1.add(rule.getControlParameter(Parameters.rpComponentSet1.name())
                                       .getSettingParameterPanel().getValueComponent(), gbc
            );
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            // weighty 1.0 gives the filter row all spare height, so the caption row keeps its
            // natural height.
            gbc.weighty = 1.0;
            gbc.gridy++;
            gbc.gridwidth = 2;
            componentSetPanel1.add(rule.getControlParameter(Parameters.rpFilterParameter1.name())
                                       .getSettingParameterPanel().getValueComponent(), gbc
            );
        }
        return componentSetPanel1;
    }

    /**
     * Same grid as the first set panel, using the second set's name and filter parameters.
     */
    public JPanel getComponentSetPanel2() {

        if (componentSetPanel2 == null) {
            componentSetPanel2 = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
                    0, 0);
            componentSetPanel2.setBorder(BorderFactory
                    .createTitledBorder(rule.getString("componentSetPanel2.TITLE")));
            componentSetPanel2.add(rule.getControlParameter(Parameters.rpComponentSet2.name())
                                       .getSettingParameterPanel().getNameComponent(), gbc
            );
            gbc.gridx++;
            // Unlike the first set panel, the name field here gets weightx 0.0.
            gbc.weightx = 0.0;
            componentSetPanel2.add(rule.getControlParameter(Parameters.rpComponentSet2.name())
                                       .getSettingParameterPanel().getValueComponent(), gbc
            );
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridy++;
            gbc.gridwidth = 2;
            componentSetPanel2.add(rule.getControlParameter(Parameters.rpFilterParameter2.name())
                                       .getSettingParameterPanel().getValueComponent(), gbc
            );
        }
        return componentSetPanel2;
    }

    /**
     * This method initializes this
     */
    public RelativeNumberRuleSettingsPanel(RelativeNumberRule rule, RuleLogic logic) {
        // Storing rule comes right after super, because every getter called below dereferences it.
        super(rule, true);
        this.rule = rule;

        //Build Ui from component panels

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,
                5, 0, 5), 0, 0);

        this.setLayout(new GridBagLayout());
        // The two set panels share row 0 with weights of 1.0 each, so they split spare width and
        // height evenly.
        add(getComponentSetPanel1(), gbc);
        gbc.gridx++;
        add(getComponentSetPanel2(), gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        // gridwidth 3 lets the ratio panel span beneath both set panels; weighty 0 leaves all
        // spare height to the row above.
        gbc.gridwidth = 3;
        gbc.weighty = 0.0;
        add(getRatioPanel(), gbc);

        // add listener to update UI on parameter value changes.
        ConstraintParameter[] params = logic.getParameters();
        // Registers this panel as change listener on the setting panel of each parameter the logic
        // returns.
        for (ConstraintParameter param : params) {
            param.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        }
        // add a listener that updates the ratioLabel with the current component set names
        Document doc1 = getComponentSetNameField(
                (StringParameter) rule.getControlParameter(Parameters.rpComponentSet1.name()))
                .getDocument();
        Document doc2 = getComponentSetNameField(
                (StringParameter) rule.getControlParameter(Parameters.rpComponentSet2.name()))
                .getDocument();
        // One listener serves both documents, because commit rereads both texts whichever one
        // changed.
        RelativeNumberRuleSettingsPanel.MyDocumentListener listener =
                new RelativeNumberRuleSettingsPanel.MyDocumentListener(doc1, doc2);
        doc1.addDocumentListener(listener);
        doc2.addDocumentListener(listener);
    }

    /**
     * Set the enablity of the control parameters depending on the parameter value.
     */
    @Override
    public void setEditable(boolean editable) {
        // Enables or disables all eight rule parameter panels with the same flag, in the same
        // order cancelParameterValues uses.
        rule.getControlParameter(Parameters.rpComponentSet1.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpComponentCount1.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpFilterParameter1.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpOperator.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpComponentSet2.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpComponentCount2.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpFilterParameter2.name()).getSettingParameterPanel()
                .setEnabled(editable);
        rule.getControlParameter(Parameters.rpLocation.name()).getSettingParameterPanel()
                .setEnabled(editable);
    }

    @Override public void cancelParameterValues() {
        // Calls cancel on each of the eight parameter setting panels in turn.
        rule.getControlParameter(Parameters.rpComponentSet1.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpComponentCount1.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpFilterParameter1.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpOperator.name()).getSettingParameterPanel().cancel();
        rule.getControlParameter(Parameters.rpComponentSet2.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpComponentCount2.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpFilterParameter2.name()).getSettingParameterPanel()
                .cancel();
        rule.getControlParameter(Parameters.rpLocation.name()).getSettingParameterPanel().cancel();
    }

    /**
     * Returns the value widget of a set-name parameter as a text field so its Document can be
     * observed.
     */
    private JTextField getComponentSetNameField(StringParameter componentParameter) {
        JTextField rpCompSetTextField1 =
                (JTextField) componentParameter.getSettingParameterPanel().getValueComponent();
        return rpCompSetTextField1;
    }

    /**
     * Keeps references to both name-field documents, so any single event can rebuild the whole
     * sentence.
     */
    class MyDocumentListener implements DocumentListener {
        private Document doc1;

        private Document doc2;

        public MyDocumentListener(Document doc1, Document doc2) {
            this.doc1 = doc1;
            this.doc2 = doc2;
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
            // Insert, remove and attribute-change events all route to commit, so the label follows
            // every edit.
            commit(e);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
            commit(e);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
            commit(e);
        }

        /**
         * The event is not inspected; commit always reads both full texts, e.g. fields "Bolts" and
         * "Nuts" format the message with args {"Bolts", "Nuts"}.
         */
        private void commit(DocumentEvent e) {
            try {

                // Offset 0 with the current length always addresses the whole document, so these
                // reads stay in range.
                String arg1 = doc1.getText(0, doc1.getLength());
                String arg2 = doc2.getText(0, doc2.getLength());
                ratioLabel.setText(rule.getString("TheRatioOf.Text", new Object[]{arg1, arg2}));


            } catch (BadLocationException e1) {
                LOG.error("Error in setting text to name of component set 1 or 2 in " + "Rule#235",
                        e);
            }
        }
    }
}
