/*
 * Shows one toggle button per known responsibility and one per known label for the current entries
 * in psis, and rewrites those entries' coordination data when a button is toggled or a name is
 * typed into a dialog. setProblemStateInterface stores the array and rebuilds both rows. Each edit
 * method changes the source problem of every entry, stamps the modification date and author, calls
 * Problem.propagateForward, updates the global name list, rebuilds the rows and fires a slide-data
 * change. Buttons are cached by name across rebuilds. Their eventful flag is cleared while the
 * refresh code sets selection, so those changes do not call back into the edit methods.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.google.common.collect.HashMultiset;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.metal.MetalToggleButtonUI;

import org.jdesktop.swingx.WrapLayout;

/**
 * This panel contains the responsibilities and labels of the selected slides.
 * 
 */
public class ResponsibilitiesAndLabelsPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Built at field initialisation with this panel as the dialog parent, and appended again at
     * the end of the responsibility row on every rebuild so it always sits last.
     */
    private ToolBarButton addResponsibilityButton = new ToolBarButton(new AddPartyAction(this));
    private ToolBarButton addLabelsButton;
    /**
     * Must be set through setProblemStateInterface before any refresh or edit runs, because those
     * methods iterate it directly. The refresh methods skip null elements.
     */
    private ProblemStateInterface[] psis;
    /**
     * Keyed by the full responsibility name. A button is reused across rebuilds and dropped only
     * when its name is no longer in the sorted list.
     */
    private HashMap<String, TextToggleButton> responsibilityButtons;
    private HashMap<String, TextToggleButton> labelButtons;
    /**
     * Added to each toggle button created after setFocusListener has been called. While it is
     * null, new buttons get no focus listener.
     */
    private FocusListener focuslistener;
    private JPanel responsibilityPanel;
    private JPanel labelsPanel;

    /**
     * Construct the panel holding the responsibilities and labels.
     */
    ResponsibilitiesAndLabelsPanel()
    {
        addResponsibilityButton.setFocusable(true);
        responsibilityButtons = new HashMap<>();
        addLabelsButton = new ToolBarButton(new AddLabelAction(this));
        addLabelsButton.setFocusable(true);
        labelButtons = new HashMap<>();
        setBorder(new TitledBorder(PresentationPlugin.getInstance().getString(
                "CoordinationPanel.ResponsibilitiesAndLabels")));
        responsibilityPanel = new JPanel();
        labelsPanel = new JPanel();
        // Stacks the responsibility row, a light-grey separator and the label row vertically. Each
        // row gets its WrapLayout on every refresh.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        add(responsibilityPanel);
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.lightGray);
        sep.setBackground(Color.lightGray.brighter());
        add(sep);
        add(labelsPanel);
    }

    /**
     * @param problems Sets slides of the problems to be shown on the panel.
     */
    public void setProblemStateInterface(ProblemStateInterface[] problems)
    {
        // Rebuilds both rows from the new array straight away.
        psis = problems;
        refreshUI();
    }

    private void refreshUI()
    {
        // Responsibilities are rebuilt before labels. Both read psis as it is at this moment.
        refreshResponsibilities();
        refreshLables();
    }

    private void refreshLables()
    {
        // The TreeSet forms a sorted union with no duplicates of all globally known labels and the
        // labels on the current entries, so buttons appear in natural string order, which is
        // case-sensitive.
        TreeSet<String> labelsList =
            new TreeSet<>(Arrays.asList(PresentationUtils.getAllLabels()));
        // Counts how many entries carry each label. Example: with 3 entries and "x" on 2 of them,
        // the "x" button is selected but not completely selected; on all 3 it is both.
        HashMultiset<String> multiset = HashMultiset.create();
        for (ProblemStateInterface psi : psis) {
            if (psi != null) {
                multiset.addAll(Problem.getSourceProblem(psi).getCoordination().getLabels());
            }
        }
        labelsList.addAll(multiset);
        labelsPanel.removeAll();
        labelsPanel.setLayout(new WrapLayout(FlowLayout.LEFT, 4, 4));
        // Clears every cached button with eventful off, so the ItemListener does not turn these
        // changes into addLabelToPsis or removeLabel calls.
        for (TextToggleButton b : labelButtons.values()) {
            b.eventful = false;
            b.setSelected(false);
            b.eventful = true;
        }
        // Drops cached buttons whose label no longer appears. Iterator.remove avoids a
        // ConcurrentModificationException while the map is walked.
        Iterator<Map.Entry<String, TextToggleButton>> it = labelButtons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TextToggleButton> pair = it.next();
            if (!labelsList.contains(pair.getKey())) {
                remove(pair.getValue());
                it.remove();
            }
        }
        // removeAll emptied the row, so every button, cached or new, is added back here in sorted
        // order.
        for (String r : labelsList) {
            TextToggleButton button = labelButtons.get(r);
            if (button == null) {
                button = new LabelToggleButton(r, false, false);
                if (focuslistener != null) {
                    button.addFocusListener(focuslistener);
                }
                labelButtons.put(r, button);
                labelsPanel.add(button);
                // A button created in this pass requests focus, so a name that was just added ends
                // up with the focused button.
                button.requestFocus();
            }
            else {
                labelsPanel.add(button);
            }
            button.eventful = false;
            if (multiset.contains(r)) {
                button.setSelected(true);
            }
            else {
                button.setSelected(false);
            }
            button.eventful = true;
            // Completely selected means the count equals the array length, which counts null
            // elements too. This flag decides whether the black border is painted and how a click
            // is handled.
            if (multiset.count(r) == psis.length) {
                button.setCompletelySelected(true);
            }
            else {
                button.setCompletelySelected(false);
            }
        }
        labelsPanel.add(addLabelsButton);

        // Needed after removeAll and add so that WrapLayout lays the row out again and the new
        // buttons are drawn.
        labelsPanel.revalidate();
        labelsPanel.repaint();
    }

    /**
     * Mirrors refreshLables for responsibilities: it builds the union of global and current names,
     * clears and prunes the cached buttons, re-adds them in order, and sets selected and
     * completely selected from the counts.
     */
    private void refreshResponsibilities()
    {
        List<String> allResponsibilities =
            Arrays.asList(PresentationUtils.getAllResponsibilities());
        // Responsibilities come from a List, so a name repeated within one entry is counted more
        // than once.
        HashMultiset<String> multiset = HashMultiset.create();
        for (ProblemStateInterface psi : psis) {
            if (psi != null) {
                multiset.addAll(
                    Problem.getSourceProblem(psi).getCoordination().getResponsibilities());
            }
        }
        TreeSet<String> responsibilityList = new TreeSet<>(allResponsibilities);
        responsibilityList.addAll(multiset);
        responsibilityPanel.removeAll();
        responsibilityPanel.setLayout(new WrapLayout(FlowLayout.LEFT, 4, 4));
        // Clears selection with eventful off so that no edit methods run during the rebuild.
        for (TextToggleButton b : responsibilityButtons.values()) {
            b.eventful = false;
            b.setSelected(false);
            b.eventful = true;
        }
        Iterator<Map.Entry<String, TextToggleButton>> it = responsibilityButtons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TextToggleButton> pair = it.next();
            if (!responsibilityList.contains(pair.getKey())) {
                remove(pair.getValue());
                it.remove();
            }
        }
        // Walks names in sorted order, creating and registering a button for each unseen name and
        // reusing the rest.
        for (String r : responsibilityList) {
            TextToggleButton button = responsibilityButtons.get(r);
            if (button == null) {
                button = new ResponsibilityToggleButton(r, false, false);
                if (focuslistener != null) {
                    button.addFocusListener(focuslistener);
                }
                responsibilityButtons.put(r, button);
                responsibilityPanel.add(button);
                button.requestFocus();
            }
            else {
                responsibilityPanel.add(button);
            }
            button.eventful = false;
            if (multiset.contains(r)) {
                button.setSelected(true);
            }
            else {
                button.setSelected(false);
            }
            button.eventful = true;
            // Example: with 2 entries that both list "QA", the count is 2, so the button is marked
            // completely selected.
            if (multiset.count(r) == psis.length) {
                button.setCompletelySelected(true);
            }
            else {
                button.setCompletelySelected(false);
            }
        }
        responsibilityPanel.add(addResponsibilityButton);

        responsibilityPanel.revalidate();
        responsibilityPanel.repaint();
    }

    /**
     * Ignores blank or whitespace-only text. For each entry whose responsibilities hold no
     * case-insensitive match, it adopts the spelling of a globally known responsibility that
     * matches ignoring case, so "qa" is stored as "QA" when "QA" exists, then appends it. The
     * reassigned text carries over to later entries.
     */
    private void addResponsibilityToPsis(String text)
    {
        if (text.trim().isEmpty()) {
            return;
        }
        for (ProblemStateInterface psi : psis) {
            // Works on a copy so that the coordination only receives the new list through
            // setResponsibilities.
            List<String> responsibilities =
                new ArrayList<String>(
                    Problem.getSourceProblem(psi).getCoordination().getResponsibilities());
            if (!textFoundInList(text, responsibilities)) {
                List<String> allResponsibilities =
                    Arrays.asList(PresentationUtils.getAllResponsibilities());
                for (String r : allResponsibilities) {
                    if (r.toLowerCase().equals(text.toLowerCase())) {
                        text = r;
                        break;
                    }
                }
                responsibilities.add(text);
                ProblemStateInterface source = Problem.getSourceProblem(psi);
                source.getCoordination().setResponsibilities(responsibilities);
                // Date and author are stamped only on entries that actually gained the
                // responsibility.
                source.getCoordination().setModifiedDate(new Date());
                source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
                Problem.propagateForward(source);
            }
        }
        // Runs before refreshUI, which reads PresentationUtils.getAllResponsibilities to build the
        // row.
        PresentationUtils.updateAllResponsibilities();
        refreshUI();
        PresentationUtils.fireSlideDataChanged(
            PresentationPlugin.getInstance().getIssueDetailsView());
    }

    /**
     * Same flow as addResponsibilityToPsis for labels: blank input is ignored, entries that
     * already hold a case-insensitive match are skipped, and an existing global spelling is
     * preferred.
     */
    private void addLabelToPsis(String label)
    {
        if (label.trim().isEmpty()) {
            return;
        }
        for (ProblemStateInterface psi : psis) {
            List<String> labels =
                new ArrayList<String>(Problem.getSourceProblem(psi).getCoordination().getLabels());
            if (!textFoundInList(label, labels)) {
                List<String> allLabels = Arrays.asList(PresentationUtils.getAllLabels());
                for (String r : allLabels) {
                    if (r.toLowerCase().equals(label.toLowerCase())) {
                        label = r;
                        break;
                    }
                }
                labels.add(label);
                ProblemStateInterface source = Problem.getSourceProblem(psi);
                // Labels are stored as a HashSet, so the order of the copied list is not kept.
                source.getCoordination().setLabels(new HashSet<>(labels));
                source.getCoordination().setModifiedDate(new Date());
                source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
                Problem.propagateForward(source);
            }
        }
        // Runs before refreshUI, which reads PresentationUtils.getAllLabels to build the row.
        PresentationUtils.updateAllLabels();
        refreshUI();
        PresentationUtils.fireSlideDataChanged(
            PresentationPlugin.getInstance().getIssueDetailsView());
    }

    /**
     * Case-insensitive linear search that returns false for an empty list.
     */
    private boolean textFoundInList(String text, List<String> stringList)
    {
        for (String r : stringList) {
            if (r.equalsIgnoreCase(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only an exact, case-sensitive match, and List.remove takes out just the first
     * occurrence. Every entry is written back, stamped and propagated, even one that did not hold
     * the text.
     */
    private void removeResponsibility(String text)
    {
        for (ProblemStateInterface psi : psis) {
            List<String> responsibilities =
                new ArrayList<>(Problem.getSourceProblem(psi).getCoordination().getResponsibilities());
            if (responsibilities.contains(text)) {
                responsibilities.remove(text);
            }
            ProblemStateInterface source = Problem.getSourceProblem(psi);
            source.getCoordination().setResponsibilities(responsibilities);
            source.getCoordination().setModifiedDate(new Date());
            source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
            Problem.propagateForward(source);
        }
        PresentationUtils.updateAllResponsibilities();
        refreshUI();
        PresentationUtils.fireSlideDataChanged(
            PresentationPlugin.getInstance().getIssueDetailsView());
    }

    /**
     * Removes the label from the set returned by getLabels, then passes that same set back to
     * setLabels. Every entry is stamped and propagated, whether or not it held the label.
     */
    private void removeLabel(String text)
    {
        for (ProblemStateInterface psi : psis) {
            HashSet<String> labels =
                Problem.getSourceProblem(psi).getCoordination().getLabels();
            if (labels.contains(text)) {
                labels.remove(text);
            }
            ProblemStateInterface source = Problem.getSourceProblem(psi);
            source.getCoordination().setLabels(labels);
            source.getCoordination().setModifiedDate(new Date());
            source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
            Problem.propagateForward(source);
        }
        PresentationUtils.updateAllLabels();
        refreshUI();
        PresentationUtils.fireSlideDataChanged(
            PresentationPlugin.getInstance().getIssueDetailsView());
    }

    /**
     * Uses the low 24 bits of String.hashCode as RGB, so the same name always gets the same
     * colour. Example: "a" hashes to 97, which gives "#000061", a dark blue.
     */
    static Color getColorForString(String s)
    {
        String hexColor = String.format("#%06X", (0xFFFFFF & s.hashCode()));
        return Color.decode(hexColor);
    }

    /**
     * A Button showing a string and changing color according to that string.
     *
     */
    abstract class TextToggleButton extends JToggleButton
    {
        private static final long serialVersionUID = 1L;
        /**
         * Set only through setCompletelySelected during a refresh. It controls both the border and
         * whether a deselect click is reverted.
         */
        private boolean completelySelected = false;
        /**
         * The refresh code sets this to false around setSelected so that the ItemListener skips
         * the edit callbacks.
         */
        public boolean eventful = true;

        public TextToggleButton(final String party, boolean selected, boolean completelySelected)
        {
            // The button shows Utils.createAbbreviation of the name, and the full name is the
            // tooltip.
            super(Utils.createAbbreviation(party), null, selected);
            this.completelySelected = completelySelected;

            addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // A click that deselects a button which is only partly set is reverted. The
                    // setSelected(true) call fires a SELECTED event, which reaches textSelected
                    // and adds the name to every entry. Only a completely selected button can
                    // actually be deselected, and deselecting it calls textUnselected.
                    if (eventful && !TextToggleButton.this.completelySelected
                        && e.getStateChange() == ItemEvent.DESELECTED) {
                        TextToggleButton.this.setSelected(true);
                        return;
                    }
                    if (eventful) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            textSelected(party);
                        }
                        else if (e.getStateChange() == ItemEvent.DESELECTED) {
                            textUnselected(party);
                        }
                    }
                }
            });
            // The selected fill colour comes from the name's hash, and the focus ring is grey.
            setUI(new MetalToggleButtonUI()
            {
                @Override
                protected Color getSelectColor()
                {
                    return getColorForString(party);
                }

                @Override
                protected Color getFocusColor()
                {
                    return Color.GRAY;
                }
            });
            setForeground(Color.WHITE);
            setBackground(Color.LIGHT_GRAY);
            CompoundBorder border = new CompoundBorder(
                new LineBorder(Color.BLACK, 2), new EmptyBorder(2, 4, 2, 4));
            setBorder(border);
            setFocusPainted(true);
            setToolTipText(party);
            setFont(getFont().deriveFont(Font.BOLD));
        }

        public void setCompletelySelected(boolean c)
        {
            completelySelected = c;
        }

        @Override
        public void paint(Graphics g)
        {
            // The black two-pixel border is shown only when the name is on every entry. Partly set
            // buttons show the fill colour without a border.
            setBorderPainted(isSelected() && completelySelected);
            super.paint(g);
        }

        /**
         * Empty in the base class. The subclasses route it to the label or responsibility edit
         * methods.
         */
        public void textSelected(String text)
        {
            // implemented in the extended classes
        }

        public void textUnselected(String text)
        {
            // implemented in the extended classes
        }
    }

    private class LabelToggleButton extends TextToggleButton
    {
        private static final long serialVersionUID = 1L;

        public LabelToggleButton(final String party, boolean selected, boolean completelySelected)
        {
            super(party, selected, completelySelected);
        }

        @Override
        public void textSelected(String text)
        {
            // Runs with the full name captured by the constructor, not the abbreviated button
            // text.
            addLabelToPsis(text);
        }

        @Override
        public void textUnselected(String text)
        {
            removeLabel(text);
        }
    }

    private class ResponsibilityToggleButton extends TextToggleButton
    {
        private static final long serialVersionUID = 1L;

        public ResponsibilityToggleButton(
            final String party, boolean selected, boolean completelySelected)
        {
            super(party, selected, completelySelected);
        }

        @Override
        public void textSelected(String text)
        {
            // Runs with the full name captured by the constructor, not the abbreviated button
            // text.
            addResponsibilityToPsis(text);
        }

        @Override
        public void textUnselected(String text)
        {
            removeResponsibility(text);
        }
    }

    /**
     * Defines the action to add a responsibility to selected slides.
     *
     */
    final class AddPartyAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        /**
         * The container the dialog is centred in.
         */
        private Container panel;

        /**
         * Open the dialog for adding a responsibility to selected slides.
         *
         * @param p The parent panel for the dialog.
         */
        public AddPartyAction(Container p)
        {
            super("CoordinationPanel.AddPartyAction", PresentationPlugin.getInstance().getResources(), 1);
            panel = p;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent event)
        {
            // A new dialog is built each time the action runs.
            AddResponsibilitiesDialog dialog = new AddResponsibilitiesDialog();
            Ui.centerInContainer(dialog, panel);
            dialog.setVisible(true);
        }

        /**
         * Presents the dialog to add a responsibility to selected slides.
         */
        private class AddResponsibilitiesDialog extends OkCancelDialog
        {
            private static final long serialVersionUID = 1L;

            private final JTextField text = new JTextField();

            /**
             * Initializes the dialog.
             */
            public AddResponsibilitiesDialog()
            {
                // The dialog title is the action's SHORT_DESCRIPTION.
                super((String)AddPartyAction.this.getValue(SHORT_DESCRIPTION));
                initialize();

                text.setColumns(15);
                // Pressing Enter in the field behaves like the OK button.
                text.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        okPressed();
                    }
                });
                setFocusComponent(text);
            }

            @Override
            protected JComponent getCustomComponent()
            {
                return text;
            }

            @Override
            protected void okPressed()
            {
                // The superclass handling runs first. The trimmed text then goes to
                // addResponsibilityToPsis, which ignores blank input.
                super.okPressed();
                addResponsibilityToPsis(text.getText().trim());
            }
        }
    }

    /**
     * Defines the action to add a label to selected slides.
     *
     */
    final class AddLabelAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        /**
         * The container the label dialog is centred in.
         */
        private Container panel;

        /**
         * Open the dialog for adding a label to selected slides.
         *
         * @param p The parent panel for the dialog.
         */
        public AddLabelAction(Container p)
        {
            super("CoordinationPanel.AddLabelAction", PresentationPlugin.getInstance().getResources(), 1);
            panel = p;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent event)
        {
            AddLabelsDialog dialog = new AddLabelsDialog();
            Ui.centerInContainer(dialog, panel);
            dialog.setVisible(true);
        }

        /**
         * Presents the dialog to add a label to selected slides.
         */
        private class AddLabelsDialog extends OkCancelDialog
        {
            private static final long serialVersionUID = 1L;

            private final JTextField text = new JTextField();

            /**
             * Initializes the dialog.
             */
            public AddLabelsDialog()
            {
                // The dialog title is the action's SHORT_DESCRIPTION.
                super((String)AddLabelAction.this.getValue(SHORT_DESCRIPTION));
                initialize();

                text.setColumns(15);
                // Pressing Enter in the field behaves like the OK button.
                text.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        okPressed();
                    }
                });
                setFocusComponent(text);
            }

            @Override
            protected JComponent getCustomComponent()
            {
                return text;
            }

            @Override
            protected void okPressed()
            {
                // The superclass handling runs first. The trimmed text then goes to
                // addLabelToPsis, which ignores blank input.
                super.okPressed();
                addLabelToPsis(text.getText().trim());
            }
        }
    }

    /**
     * Set the focuslistener to be used with the buttons generated in the panel
     *
     * @param focuslistener The focuslistener to add to the buttons.
     */
    void setFocusListener(FocusListener focuslistener)
    {
        // Besides the responsibility add button, only toggle buttons created after this call get
        // the listener. The label add button and buttons already built do not.
        this.focuslistener = focuslistener;
        addResponsibilityButton.addFocusListener(focuslistener);
    }
}
