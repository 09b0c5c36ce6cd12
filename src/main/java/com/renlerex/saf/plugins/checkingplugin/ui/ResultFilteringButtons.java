package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintResultInterface;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;

import java.awt.Insets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A class for constructing a toggle buttons which defines a filter.
 */
public class ResultFilteringButtons
{
    // Filter objects
    private final Set filterSet = new HashSet();
    // Decision states separately
    private final Set decisionStates = new HashSet();
    // Severities separately
    private final Set severities = new HashSet();

    // Actions related to filters
    private FilterAction[] actions;
    // The filter toggle buttons
    private JToggleButton[] buttons = null;
    // Panels containing the toggle buttons and their check boxes for the tool bar
    private JPanel[] checkBoxPanels = null;
    // Insets used in constructing the toggle buttons
    private static final Insets INSETS = new Insets(0, 0, 0, 0);

    /**
     * When true, a button's effect is reversed: deselecting it adds its filter object to filterSet
     * and selecting it removes it.
     */
    private final boolean inverted;

    /**
     * Creates the buttons with no filtering.
     */
    public ResultFilteringButtons()
    {
        this(false);
    }

    /**
     * Creates a buttons panel that invert all checkboxes of the result filtering buttons.
     *
     * @param inverted  true if all checkboxes of the result filtering buttons is to be inverted.
     */
    public ResultFilteringButtons(boolean inverted)
    {
        this.inverted = inverted;

        // Action for the major issue filter
        FilterAction majorAction = createFilterAction(IssueSeverity.MAJOR,
                                                      IssueSeverity.MAJOR.getIcon(),
                                                      "ResultFilteringButtons.NOT_MAJOR_ICON",
                                                      "ResultFilteringButtons.MAJOR.NAME",
                                                      "ResultFilteringButtons.MAJOR.TOOLTIP",
                                                      "ResultFilteringButtons.NOT_MAJOR.TOOLTIP");

        // Action for the normal issue filter
        FilterAction normalAction = createFilterAction(IssueSeverity.NORMAL,
                                                       IssueSeverity.NORMAL.getIcon(),
                                                       "ResultFilteringButtons.NOT_NORMAL_ICON",
                                                       "ResultFilteringButtons.NORMAL.NAME",
                                                       "ResultFilteringButtons.NORMAL.TOOLTIP",
                                                       "ResultFilteringButtons.NOT_NORMAL.TOOLTIP");

        // Action for the minor issue filter
        FilterAction minorAction = createFilterAction(IssueSeverity.MINOR,
                                                      IssueSeverity.MINOR.getIcon(),
                                                      "ResultFilteringButtons.NOT_MINOR_ICON",
                                                      "ResultFilteringButtons.MINOR.NAME",
                                                      "ResultFilteringButtons.MINOR.TOOLTIP",
                                                      "ResultFilteringButtons.NOT_MINOR.TOOLTIP");

        // Action for the rejected objects filter
        FilterAction rejectedAction = createFilterAction(DecisionState.REJECTED,
                                                         DecisionState.REJECTED.getIcon(),
                                                         "ResultFilteringButtons.NOT_REJECTED_ICON",
                                                         "ResultFilteringButtons.REJECTED.NAME",
                                                         "ResultFilteringButtons.REJECTED.TOOLTIP",
                                                         "ResultFilteringButtons.NOT_REJECTED.TOOLTIP");

        // Action for the accepted objects filter
        FilterAction acceptedAction = createFilterAction(
            DecisionState.ACCEPTED,
            DecisionState.ACCEPTED.getIcon(),
            "ResultFilteringButtons.NOT_ACCEPTED_ICON",
            "ResultFilteringButtons.ACCEPTED.NAME",
            "ResultFilteringButtons.ACCEPTED.TOOLTIP",
            "ResultFilteringButtons.NOT_ACCEPTED.TOOLTIP");

        // This order fixes the order of the buttons, check box panels and returned actions: major,
        // normal, minor, rejected, accepted.
        actions = new FilterAction[] {majorAction, normalAction, minorAction, rejectedAction, acceptedAction};
    }

    /**
     * The filter is applied to the result set.
     */
    public ItemFilter getFilter()
    {
        // Always the same instance, and it reads the live sets, so later toggles take effect
        // without fetching the filter again.
        return nodeFilter;
    }

    // The filter for results and constraints.
    private ItemFilter nodeFilter = new ItemFilter()
    {
        // Hidden GateKeeper constraints are rejected before filterSet is consulted, so they stay
        // hidden even when no filter is set.
        @Override
        public boolean accept(Object item)
        {
            // Constraints may be removed right away if they are GateKeeper rules
            if (!CheckingPlugin.getInstance().isShowGateKeeperRules() && item instanceof Constraint
                && ((Constraint)item).isBlockingGateKeeper())
            {
                return false;
            }
            // Check whether the visibility filter is set to pass all or not
            return filterSet.size() == 0 || childFilter.accept(item);
        }
    };

    // A specific filter for the results
    private ItemFilter childFilter = new ItemFilter()
    {
        // An item passes if it is not a result, or if it has an accepted, rejected or
        // undecided-severity state whose value is absent from the matching set. Blocked
        // constraints also pass. Checks run in order and the first match wins.
        @Override
        public boolean accept(Object item)
        {
            boolean accept = false;

            // If no state has been given either, show all
            if (decisionStates.isEmpty() && severities.isEmpty())
            {
                // accept is never reset to false later, so with both sets empty every item passes
                // whatever the branches below find.
                accept = true;
            }

            // Only ConstraintResultInterface items are filtered; any other node always passes.
            if (!(item instanceof ConstraintResultInterface))
            {
                accept = true;
            }
            else
            {
                ConstraintResultInterface result = (ConstraintResultInterface)item;
                if (!decisionStates.contains(DecisionState.ACCEPTED)
                    && result.hasState(null, DecisionState.ACCEPTED))
                {
                    accept = true;
                }
                else if (!decisionStates.contains(DecisionState.REJECTED)
                    && result.hasState(null, DecisionState.REJECTED))
                {
                    accept = true;
                }
                else if (!severities.contains(IssueSeverity.MAJOR)
                    && result.hasState(IssueSeverity.MAJOR, DecisionState.UNDEFINED))
                {
                    accept = true;
                }
                else if (!severities.contains(IssueSeverity.NORMAL)
                    && result.hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED))
                {
                    accept = true;
                }
                else if (!severities.contains(IssueSeverity.MINOR)
                    && result.hasState(IssueSeverity.MINOR, DecisionState.UNDEFINED))
                {
                    accept = true;
                }
                else if (item instanceof Constraint
                    && ((Constraint)item).getResult() == ConstraintResultsEnumeration.BLOCKED)
                {
                    accept = true;
                }
            }

            return accept;
        }
    };

    /**
     * Runs after every toggle, once decisionStates and severities have been rebuilt. It does
     * nothing here, so an override is the place to react to filter changes.
     */
    public void applyFilters()
    {
        // Empty
    }

    /**
     * Replaces filterSet and the two separate sets with every option minus the given ones, e.g.
     * states {REJECTED} and severities {MAJOR} give filterSet without REJECTED and MAJOR,
     * severities = all priorities except MAJOR. Button selection is not changed, and null
     * arrays throw.
     */
    public void setEnabledDecisionStatesAndSeverities(DecisionState[] states, IssueSeverity[] severities)
    {
        this.filterSet.clear();
        // Sets are filled with all options before removal; adding to a set that already holds them
        // creates no duplicates.
        this.decisionStates.addAll(Arrays.asList(DecisionState.getDecisionStateOptions()));
        this.severities.addAll(Arrays.asList(IssueSeverity.ALL_PRIORITIES)); // Priorities are severities

        for (int i = 0; i < states.length; i++)
        {
            this.decisionStates.remove(states[i]);
        }

        for (int i = 0; i < severities.length; i++)
        {
            this.severities.remove(severities[i]);
        }
        this.filterSet.addAll(this.decisionStates);
        this.filterSet.addAll(this.severities);
    }

    /**
     * Rebuilds both sets from filterSet after each toggle. Objects that are neither DecisionState
     * nor IssueSeverity are ignored.
     */
    private void setSeveritiesAndDecisionStates()
    {
        this.decisionStates.clear();
        this.severities.clear();

        Iterator iter = filterSet.iterator();
        while (iter.hasNext())
        {
            Object filter = iter.next();
            if (filter instanceof DecisionState)
            {
                this.decisionStates.add(filter);
            }
            else if (filter instanceof IssueSeverity)
            {
                this.severities.add(filter);
            }
        }
    }

    /**
     * Each action gets its own new JToggleButton, whose model the action shares. All four keys
     * must exist in the plugin bundle, or getString throws MissingResourceException.
     */
    private FilterAction createFilterAction(Object filterObject,
                                            Icon icon,
                                            String notIconKey,
                                            String nameKey,
                                            String descriptionKey,
                                            String notDescriptionKey)
    {
        ResourceBundle res = CheckingPlugin.getInstance().getResources();
        String toolTip = res.getString(descriptionKey);
        String notToolTip = res.getString(notDescriptionKey);
        String name = res.getString(nameKey);
        // The bundle holds a resource path, resolved relative to FilterAction's package.
        Icon notIcon = new ImageIcon(FilterAction.class.getResource(res.getString(notIconKey)));
        return new FilterAction(filterObject, new JToggleButton(),
                                name, notIcon, icon, notToolTip, toolTip);
    }

    // The class for toggle filter actions which are shared by the tool bar buttons and the menu
    // items.
    private class FilterAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        private final Object filterObject;
        private final JToggleButton button;

        public FilterAction(Object filterObject,
                            JToggleButton button,
                            String name,
                            Icon notIcon,
                            Icon icon,
                            String notToolTip,
                            String toolTip)
        {
            // Passing the button's model makes the action, the toolbar button and the check box
            // built from getButtonModel share one selection state.
            super(button.getModel(), notIcon, icon, notToolTip, toolTip);
            putValue(Action.NAME, name);
            this.filterObject = filterObject;
            this.button = button;
            setEnabled(true);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // Selected XOR inverted: selected adds normally, deselected adds when inverted.
            if ((selected && !inverted) || (!selected && inverted))
            {
                filterSet.add(filterObject);
            }
            else
            {
                filterSet.remove(filterObject);
            }

            // Set severities and decision states separately
            setSeveritiesAndDecisionStates();

            applyFilters();
        }

        public JToggleButton getButton()
        {
            return button;
        }

        @Override
        public void setSelected(boolean selected)
        {
            super.setSelected(selected);
            // Programmatic selection updates the filter sets too, not only the button state.
            buttonSelectedStateChanged(selected);
        }
    }

    /**
     * Built once on first call; later calls return the same array and buttons.
     */
    public JToggleButton[] getButtons()
    {
        if (buttons == null)
        {
            buttons = new JToggleButton[actions.length];
            for (int i = 0; i < buttons.length; i++)
            {
                buttons[i] = actions[i].getButton();
                buttons[i].setAction(actions[i]);
                buttons[i].setMargin(INSETS);
                // setAction copies Action.NAME into the button text, so clearing it must come
                // after.
                buttons[i].setText(""); // Show the icon only
            }
        }
        return buttons;
    }

    /**
     * Built once on first call; each panel pairs a check box with the action's disable icon.
     */
    public JPanel[] getButtonPanels()
    {
        if (checkBoxPanels == null)
        {
            checkBoxPanels = new JPanel[actions.length];
            for (int i = 0; i < checkBoxPanels.length; i++)
            {
                JCheckBox checkBox = new JCheckBox(actions[i]);
                // Replaces the check box's own model with the action's, so it toggles together
                // with the toolbar button.
                checkBox.setModel(actions[i].getButtonModel());
                checkBoxPanels[i] = Ui.createBundledIcon(checkBox, actions[i].getDisableIcon());
            }
        }

        return checkBoxPanels;
    }

    public AbstractToggleAction[] getActions()
    {
        return this.actions;
    }
}
