/*
 * Gives subclasses a ready find/replace dialog, so each one only supplies how to search and
 * replace its own content. The constructor flags decide which buttons are added and which input
 * rows getCustomComponent lays out. The button actions read the combo boxes and the match-case box
 * and call the abstract find, replace or replaceAll hooks. getReplacedString does a plain-text,
 * optionally case-insensitive replacement of one string using the same inputs.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Abstract class to create find/replace dialogs.
 */
public abstract class AbstractFindReplaceDialog extends OkCancelDialog {

    private static final long serialVersionUID = 1L;

    /**
     * These field initializers run before the constructor body, so the actions already exist when
     * the constructor wraps them in buttons.
     */
    private final CloseAction closeAction = new CloseAction();
    private final FindAction findAction = new FindAction();
    private final ReplaceAction replaceAction = new ReplaceAction();
    private final ReplaceAllAction replaceAllAction = new ReplaceAllAction();

    /**
     * Set once in the constructor and read later by getCustomComponent to decide which rows to
     * show.
     */
    private final boolean hasFind;
    private final boolean hasReplace;
    private final boolean hasReplaceAll;

    private final Vector<JButton> buttons = new Vector<JButton>();

    /**
     * Protected so that subclasses can read or fill the inputs. Both combo boxes are made editable
     * in the constructor so the user can type new text.
     */
    protected final JComboBox findComboBox = new JComboBox();
    protected final JComboBox replaceComboBox = new JComboBox();
    protected final JCheckBox matchCaseCheckBox = new JCheckBox();

    public AbstractFindReplaceDialog(String title, boolean hasFind, boolean hasReplace, boolean hasReplaceAll)
    {
        super(title);

        this.hasFind = hasFind;
        this.hasReplace = hasReplace;
        this.hasReplaceAll = hasReplaceAll;

        findComboBox.setEditable(true);
        replaceComboBox.setEditable(true);

        // Buttons are added in a fixed order (find, replace, replace all), each only if its flag
        // is set.
        if (hasFind) {
            buttons.add(new JButton(findAction));
        }
        if (hasReplace) {
            buttons.add(new JButton(replaceAction));
        }
        if (hasReplaceAll) {
            buttons.add(new JButton(replaceAllAction));
        }
        // The close button is added in every case and always comes last.
        buttons.add(new JButton(closeAction));

        // getCustomComponent and getButtons read the flags and the button list, so these are
        // filled before initialize() is called.
        initialize();
    }

    protected abstract void find(String findText, boolean matchCase);

    protected abstract void replace(String findText, String replaceText, boolean matchCase);

    /**
     * Returns the number of replacements, which ReplaceAllAction shows to the user in a message.
     */
    protected abstract int replaceAll(String findText, String replaceText, boolean matchCase);

    protected String getReplacedString(String original)
    {
        String find = (String) findComboBox.getSelectedItem();
        String replacement = (String) replaceComboBox.getSelectedItem();
        boolean matchCase = matchCaseCheckBox.isSelected();

        // LITERAL makes the search text match as plain characters, and quoteReplacement keeps '$'
        // and '\' in the replacement literal. For example, with find "a.b", replacement "$1" and
        // match case off, "A.B x" becomes "$1 x". The find text must not be null, because
        // Pattern.compile rejects null.
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
        flags |= Pattern.LITERAL;
        Pattern pattern = Pattern.compile(find, flags);
        String newValue = pattern.matcher(original).replaceAll(Matcher.quoteReplacement(replacement));
        return newValue;
    }

    /**
     * Obligatory main dialog component selection
     *
     * @return The actual main panel of the dialog
     */
    @Override
    protected JComponent getCustomComponent()
    {
        // Two columns: labels on the left, and inputs on the right that take all the extra width.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints leftGbc = new GridBagConstraints();
        {
            leftGbc.anchor = GridBagConstraints.NORTHWEST;
            leftGbc.fill = GridBagConstraints.HORIZONTAL;
            leftGbc.insets = new Insets(0, 0, 0, 0);
            leftGbc.gridx = 0;
            leftGbc.gridy = 0;
        }

        GridBagConstraints rigthGbc = new GridBagConstraints();
        {
            rigthGbc.anchor = GridBagConstraints.NORTHWEST;
            rigthGbc.fill = GridBagConstraints.HORIZONTAL;
            rigthGbc.insets = new Insets(0, 5, 0, 0);
            rigthGbc.weightx = 1;
            rigthGbc.gridx = 1;
            rigthGbc.gridy = 0;
        }

        // The find row is shown if any of the three flags is set. The later rows get a top gap of
        // 5, which works because GridBagLayout copies the constraints, including their insets,
        // when a component is added.
        if (hasFind || hasReplace || hasReplaceAll) {
            String text = Application.getResources().getString("AbstractFindReplaceDialog.Find");
            panel.add(new JLabel(text), leftGbc);
            panel.add(findComboBox, rigthGbc);
            leftGbc.gridy++;
            rigthGbc.gridy++;
            leftGbc.insets.top = 5;
            rigthGbc.insets.top = 5;
        }

        // The replace row appears only when a replace or replace-all button exists.
        if (hasReplace || hasReplaceAll) {
            String text = Application.getResources().getString("AbstractFindReplaceDialog.Replace");
            panel.add(new JLabel(text), leftGbc);
            panel.add(replaceComboBox, rigthGbc);
            leftGbc.gridy++;
            rigthGbc.gridy++;
        }

        String text = Application.getResources().getString("AbstractFindReplaceDialog.MatchCase");
        matchCaseCheckBox.setText(text);
        // The match-case box spans both columns, and its weighty of 1 takes up the spare height so
        // the rows above stay at the top.
        leftGbc.gridwidth = 2;
        leftGbc.weightx = 1;
        leftGbc.weighty = 1;
        leftGbc.insets = new Insets(10, 0, 0, 0);
        panel.add(matchCaseCheckBox, leftGbc);

        return panel;
    }

    @Override
    protected Vector getButtons()
    {
        return buttons;
    }

    private final class CloseAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Get the name from the resource bundle.
         */
        protected CloseAction()
        {
            // No mods - always enabled
            super("AbstractFindReplaceDialog.CloseAction", Application.getResources(), 0);
            setEnabled(true);
        }

        /**
         * Perform action
         *
         * @param e The event which triggered the action
         */
        @Override
        public void performAction(ActionEvent e)
        {
            // This only hides the dialog; it does not dispose it, so the same instance and its
            // typed history can be shown again.
            AbstractFindReplaceDialog.this.setVisible(false);
        }
    }

    private final class FindAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Get the name from the resource bundle.
         */
        protected FindAction()
        {
            // No mods - always enabled
            super("AbstractFindReplaceDialog.FindAction", Application.getResources(), 0);
            setEnabled(true);
        }

        /**
         * Perform action
         *
         * @param e The event which triggered the action
         */
        @Override
        public void performAction(ActionEvent e)
        {
            // An empty or null search text makes the button do nothing.
            String find = (String) findComboBox.getSelectedItem();
            if (find != null && find.length() > 0) {
                // The typed text is added to the combo box list every time, so it can be picked
                // again later.
                findComboBox.addItem(find);
                find(find, matchCaseCheckBox.isSelected());

            }
        }

    }

    private final class ReplaceAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Get the name from the resource bundle.
         */
        protected ReplaceAction()
        {
            // No mods - always enabled
            super("AbstractFindReplaceDialog.ReplaceAction", Application.getResources(), 0);
            setEnabled(true);
        }

        /**
         * Perform action
         *
         * @param e The event which triggered the action
         */
        @Override
        public void performAction(ActionEvent e)
        {
            String find = (String) findComboBox.getSelectedItem();
            String replace = (String) replaceComboBox.getSelectedItem();
            // Both texts must be non-empty, so an empty replacement text makes this button do
            // nothing.
            if (find != null && find.length() > 0 && replace != null && replace.length() > 0) {
                findComboBox.addItem(find);
                replaceComboBox.addItem(replace);
                replace(find, replace, matchCaseCheckBox.isSelected());

            }
        }

    }

    private final class ReplaceAllAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Get the name from the resource bundle.
         */
        protected ReplaceAllAction()
        {
            // No mods - always enabled
            super("AbstractFindReplaceDialog.ReplaceAllAction", Application.getResources(), 0);
            setEnabled(true);
        }

        /**
         * Perform action
         *
         * @param e The event which triggered the action
         */
        @Override
        public void performAction(ActionEvent e)
        {
            String find = (String) findComboBox.getSelectedItem();
            String replace = (String) replaceComboBox.getSelectedItem();
            if (find != null && find.length() > 0 && replace != null && replace.length() > 0) {
                findComboBox.addItem(find);
                replaceComboBox.addItem(replace);
                int count = replaceAll(find, replace, matchCaseCheckBox.isSelected());
                // The message box uses this action's own name as its title.
                String title = (String) getValue(NAME);
                Object message = count + " occurences were replaced.";
                JOptionPane.showMessageDialog(AbstractFindReplaceDialog.this, message, title, JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

}
