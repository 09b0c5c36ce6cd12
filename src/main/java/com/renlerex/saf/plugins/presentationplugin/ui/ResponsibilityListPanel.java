/*
 * Swing panel that shows one toggle button per responsibility, taken from the union of the global
 * responsibility list and the responsibilities of the source problems behind the given problem
 * states. A multiset counts how many problems hold each name: a button starts selected if any
 * problem holds it, and has its border painted only if every problem holds it. Toggling a button
 * adds or removes that name on the source problems, stamps the modified date and author,
 * propagates forward, rebuilds the buttons and notifies PresentationUtils. The add button opens a
 * dialog whose text takes the same add path.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.metal.MetalToggleButtonUI;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <b>Purpose:</b> Responsibilities panel for Coordination tab.
 * 
 */
public class ResponsibilityListPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * Created once with this panel; the same instance is re-added after every removeAll in
     * refreshUI, so it always stays last in the row.
     */
    private ToolBarButton addResponsibilityButton = new ToolBarButton(new AddPartyAction(this));

    /**
     * Null until setProblemStateInterface is called, and refreshUI, addResponsibility and
     * removeResponsibility all iterate it, so that setter must run first.
     */
    private ProblemStateInterface[] psis;

    ResponsibilityListPanel()
    {

    }

    /**
     * Tells the ProblemStateInterface list that is used by this panel.
     * 
     * @param problems the problems whose responsibilities are shown
     */
    public void setProblemStateInterface(ProblemStateInterface[] problems)
    {
        psis = problems;

        // The panel is rebuilt at once so the buttons match the new selection of problems.
        refreshUI();
    }

    private void refreshUI()
    {
        List<String> allResponsibilities = Arrays.asList(PresentationUtils.getAllResponsibilities());

        // Counts how many times each name occurs across all source problems, so the count can be
        // compared with the number of problems below.
        Multiset<String> multiset = HashMultiset.create();
        for (ProblemStateInterface psi : psis)
            multiset.addAll(Problem.getSourceProblem(psi)
                .getCoordination().getResponsibilities());

        // A HashSet gives each name one button, with buttons ordered by hash iteration rather than
        // by list order.
        java.util.Set<String> responsibilityList = new HashSet<String>(allResponsibilities);
        responsibilityList.addAll(multiset);

        // Old buttons are discarded, so their item listeners can no longer fire for stale data.
        removeAll();
        setLayout(new FlowLayout(FlowLayout.LEADING, 4, 0));

        for (String r : responsibilityList)
        {
            // With three problems, a name held by two gives a selected button without a border,
            // while a name held by all three also gets the border.
            if (multiset.contains(r))
                add(new ResponsibilitiesToggleButton(r, true, multiset.count(r) == psis.length));
            else
                add(new ResponsibilitiesToggleButton(r, false, false));
        }
        add(addResponsibilityButton);

        revalidate();
        repaint();
    }

    /** Adds a responsibility to the current slide or slides. **/
    private void addResponsibility(String text)
    {
        for (ProblemStateInterface psi : psis)
        {
            /** The new list where we add the additional responsibility. **/
            List<String> responsibilities =
                new ArrayList<String>(Problem.getSourceProblem(psi).getCoordination().getResponsibilities());
            // Filter out empty string values
            if (text.trim().isEmpty())
                return;
            // The case-insensitive check skips problems that already hold the name in any
            // spelling.
            if (!responsibilityFoundInList(text, responsibilities))
            {
                /* Check case sensitivity against Presentation context. */
                List<String> allResponsibilities = Arrays.asList(PresentationUtils.getAllResponsibilities());
                for (String r : allResponsibilities)
                {
                    // Adopts the global spelling, so "qa" becomes "QA" if the global list holds
                    // "QA"; text is reassigned, so later problems in the loop get the same
                    // spelling.
                    if (r.toLowerCase().equals(text.toLowerCase()))
                    {
                        text = r;
                        break;
                    }
                }
                responsibilities.add(text);
                ProblemStateInterface source = Problem.getSourceProblem(psi);
                source.getCoordination().setResponsibilities(responsibilities);
                source.getCoordination().setModifiedDate(new Date());
                source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
                Problem.propagateForward(source);
            }
        }
        // The refresh and notifications run once, after every problem has been updated, so the
        // button counts reflect the new data.
        refreshUI();
        PresentationUtils.updateAllResponsibilities();
        PresentationUtils.fireSlideDataChanged(this);
    }

    /**
     * Checks if a responsibility could be found (ignoring case) from a given responsibility list.
     */
    private boolean responsibilityFoundInList(String text, List<String> responsibilityList)
    {
        for (String r : responsibilityList)
        {
            if (r.equalsIgnoreCase(text))
                return true;
        }
        return false;
    }

    /** Removes a responsibility from the current slide or slides. **/
    private void removeResponsibility(String text)
    {
        for (ProblemStateInterface psi : psis)
        {
            List<String> responsibilities =
                new ArrayList<String>(Problem.getSourceProblem(psi).getCoordination().getResponsibilities());
            // Matching is exact and case-sensitive, and only the first occurrence is removed;
            // problems without the name are still rewritten and re-stamped.
            if (responsibilities.contains(text))
                responsibilities.remove(text);
            ProblemStateInterface source = Problem.getSourceProblem(psi);
            source.getCoordination().setResponsibilities(responsibilities);
            source.getCoordination().setModifiedDate(new Date());
            source.getCoordination().setModifiedAuthor(Utils.getCurrentUser());
            Problem.propagateForward(source);
        }
        refreshUI();
        PresentationUtils.updateAllResponsibilities();
        PresentationUtils.fireSlideDataChanged(this);
    }

    /** Creates a party abbreviation from a string. **/
    static String createPartyAbbreviation(String party)
    {
        // Longer results are cut to this many characters plus "...".
        int maxLength = 5;
        String partyAbbreviation = "";
        StringBuilder sb = new StringBuilder();
        /* If we have an email address, convert to username instead. */
        if (StringUtils.contains(party, "@"))
            party = party.substring(0, party.indexOf("@"));
        // Add the initials together if we have more than one name
        if (StringUtils.containsAny(party, " -._"))
        {
            // StringUtils.split drops empty tokens, so "a--b" gives "AB" rather than failing on an
            // empty substring.
            String[] str = StringUtils.split(party, " -._");
            for (String s : str)
            {
                sb.append(s.substring(0, 1).toUpperCase());
            }
            partyAbbreviation = sb.toString();
        }
        else
        {
            partyAbbreviation = party;
        }
        // A single word such as "administrator" (13 characters) becomes "admin...".
        if (partyAbbreviation.length() > maxLength)
        {
            partyAbbreviation = partyAbbreviation.substring(0, maxLength) + "...";
        }

        return partyAbbreviation;
    }

    /** Computes color for a particular string **/
    static Color getColorForString(String s)
    {
        // Keeps the low 24 bits of the string hash as RGB, so a hash of 0x12345678 becomes
        // "#345678"; equal strings therefore always get the same color.
        String hexColor = String.format("#%06X", (0xFFFFFF & s.hashCode()));
        return Color.decode(hexColor);
    }

    /**
     * Internal class for implementing individual toggle buttons
     */
    class ResponsibilitiesToggleButton extends JToggleButton
    {
        private static final long serialVersionUID = 1L;

        /**
         * selected means at least one problem holds party, and completelySelected means every
         * problem holds it.
         */
        public ResponsibilitiesToggleButton(final String party, boolean selected, final boolean completelySelected)
        {
            super(createPartyAbbreviation(party), null, selected);
            addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        /*
                         * If something was selected where only some of the presentations contain the responsibility,
                         * make sure the responsiblity is applied to all of them.
                         */
                        if (completelySelected == false && e.getStateChange() == ItemEvent.DESELECTED)
                        {
                            setSelected(true);
                            return;
                        }

                        // The painted border marks a name that every problem now holds.
                        setBorderPainted(e.getStateChange() == ItemEvent.SELECTED);
                        if (e.getStateChange() == ItemEvent.SELECTED)
                        {
                            // addResponsibility rebuilds the panel, replacing this button with a
                            // fresh one.
                            addResponsibility(party);
                        }
                        else if (e.getStateChange() == ItemEvent.DESELECTED)
                        {
                            removeResponsibility(party);
                        }
                    }
                });
            // Replaces the UI so the selected fill uses the per-name color from getColorForString
            // instead of the look-and-feel default.
            setUI(new MetalToggleButtonUI()
                {
                    @Override
                    protected Color getSelectColor()
                    {
                        return getColorForString(party);
                    }
                });
            // White text on light gray while unselected; the name-based fill only shows when
            // selected.
            setForeground(Color.WHITE);
            setBackground(Color.LIGHT_GRAY);
            CompoundBorder border = new CompoundBorder(new LineBorder(
                Color.BLACK, 2), new EmptyBorder(2, 4, 2, 4));
            setBorder(border);
            setBorderPainted(completelySelected);
            setFocusPainted(false);
            setToolTipText(party);
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Action behind the add button; it opens a dialog centered on the panel and hands its text to
     * addResponsibility.
     */
    private final class AddPartyAction extends AbstractSafAction
    {

        private static final long serialVersionUID = 1L;

        private JPanel panel;

        public AddPartyAction(JPanel p)
        {
            super(
                "CoordinationPanel.AddPartyAction",
                PresentationPlugin.getInstance().getResources(),
                1);
            // The panel is kept only so the dialog can be centered over it.
            this.panel = p;
            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            AddResponsibilitiesDialog dialog = new AddResponsibilitiesDialog();
            Ui.centerInContainer(dialog, panel);
            dialog.setVisible(true);
        }

        private class AddResponsibilitiesDialog extends OkCancelDialog
        {

            private static final long serialVersionUID = 1L;

            private final JTextField text = new JTextField();

            public AddResponsibilitiesDialog()
            {
                // The dialog title comes from the action's short description, which the superclass
                // loads with the given key and plugin resources.
                super((String) AddPartyAction.this.getValue(SHORT_DESCRIPTION));
                initialize();

                text.setColumns(15);
                // Puts the caret in the text field when the dialog opens, so the user can type at
                // once.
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
                super.okPressed();
                // The text is trimmed here, and addResponsibility also rejects an empty entry.
                addResponsibility(text.getText().trim());
            }
        }

    }

}
