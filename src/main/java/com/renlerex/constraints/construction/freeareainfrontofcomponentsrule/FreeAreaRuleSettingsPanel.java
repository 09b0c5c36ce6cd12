/*
 * Swing settings panel for the free-area rule. It stacks three rows: the checked-components
 * filter, the free-area values (width tolerance, depth, type, plus an icon label), and the
 * allowed-components filter. It listens to every control parameter of the rule. On each change it
 * works out whether the checked filter selects only windows, doors, openings or unrestricted
 * classes. If not, it forces FIXED_IN_FRONT and disables the type selector, then refreshes the
 * icon. It reads the rule's package-private parameter fields directly.
 */
package com.renlerex.constraints.construction.freeareainfrontofcomponentsrule;

import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class FreeAreaRuleSettingsPanel extends DefaultConstraintSettingsPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel areaTypeLabel = new JLabel();

    private final FreeAreaInFrontOfComponentsRule rule;

    private JPanel checkedComponentsPanel = null;

    private JPanel freeAreaVariablesPanel = null;

    private JPanel allowedComponentsPanel = null;

    FreeAreaRuleSettingsPanel(final FreeAreaInFrontOfComponentsRule rule) {
        super(rule, true);
        this.rule = rule;
        // Row 0 stretches horizontally but gets no extra height. Only the allowed-components row
        // (weighty 1.0) absorbs spare vertical space.
        add(getRPCheckedComponentsPanel(),
                new GridBagConstraints(
                        0,
                        0,
                        1,
                        1,
                        1.0,
                        0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));
        add(getFreeAreaVariablesPanel(),
                new GridBagConstraints(
                        0,
                        1,
                        1,
                        1,
                        1.0,
                        0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));

        add(getAllowedComponentsPanel(),
                new GridBagConstraints(
                        0,
                        2,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5),
                        0,
                        0));

        // constraint is set by the superclass constructor. Registering on every parameter panel is
        // what makes parameterChanged fire for each edit.
        ConstraintParameter[] controlParameters =
                ((FreeAreaInFrontOfComponentsRule) constraint).getControlParameters();
        for (int i = 0; i < controlParameters.length; i++) {
            controlParameters[i].getSettingParameterPanel().addConstraintParameterChangedListener(this);
        }
    }

    /**
     * Built lazily on the first call; later calls return the same panel.
     */
    private JPanel getRPCheckedComponentsPanel() {
        if (checkedComponentsPanel == null) {
            checkedComponentsPanel = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    1,
                    1,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(0, 10, 0, 10),
                    0,
                    0);
            checkedComponentsPanel.add(rule.rpCheckedComponentsFilter.getSettingParameterPanel().getValueComponent(),
                    gbc);

        }
        return checkedComponentsPanel;
    }

    private JPanel getFreeAreaVariablesPanel() {
        if (freeAreaVariablesPanel == null) {

            freeAreaVariablesPanel = new JPanel(new GridBagLayout());
            // Label column with no horizontal weight. The value column next to it takes all extra
            // width.
            GridBagConstraints left = new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(10, 10, 0, 0),
                    0,
                    0);
            GridBagConstraints center = new GridBagConstraints(
                    1,
                    0,
                    1,
                    1,
                    1,
                    0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 0, 0),
                    0,
                    0);
            // Spans three rows and is not stretched, so the icon label sits beside the width,
            // depth and type rows.
            GridBagConstraints right = new GridBagConstraints(
                    2,
                    0,
                    1,
                    3,
                    0,
                    1,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 10, 0, 10),
                    0,
                    0);

            freeAreaVariablesPanel.add(rule.rpFreeAreaWidthTolerance.getSettingParameterPanel().getNameComponent(),
                    left);

            freeAreaVariablesPanel.add(rule.rpFreeAreaWidthTolerance.getSettingParameterPanel().getValueComponent(),
                    center);
            // Rows are filled in order: width tolerance in row 0, depth in row 1, type in row 2.
            // The type row gets weighty 1.0 so it takes any leftover height in this panel.
            left.gridy++;
            freeAreaVariablesPanel.add(rule.rpFreeAreaDepth.getSettingParameterPanel().getNameComponent(), left);
            left.weighty = 0.0;
            center.weighty = 0.0;
            center.gridy++;
            freeAreaVariablesPanel.add(rule.rpFreeAreaDepth.getSettingParameterPanel().getValueComponent(), center);
            left.insets = new Insets(0, 10, 10, 0);
            left.gridy++;
            freeAreaVariablesPanel.add(rule.rpFreeAreaType.getSettingParameterPanel().getNameComponent(), left);
            center.gridy++;
            left.weighty = 1.0;
            left.insets = new Insets(0, 10, 10, 0);
            center.insets = new Insets(10, 10, 10, 0);
            center.weighty = 1.0;
            freeAreaVariablesPanel.add(rule.rpFreeAreaType.getSettingParameterPanel().getValueComponent(), center);
            // The label's icon is set only by updateIcon, which runs from parameterChanged and
            // from setEditable(true).
            areaTypeLabel.setBackground(Color.WHITE);
            areaTypeLabel.setOpaque(true);
            areaTypeLabel.setBorder(BorderFactory.createEtchedBorder());
            freeAreaVariablesPanel.add(areaTypeLabel, right);

        }
        return freeAreaVariablesPanel;
    }

    private JPanel getAllowedComponentsPanel() {
        if (allowedComponentsPanel == null) {
            allowedComponentsPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(
                    0,
                    0,
                    1,
                    1,
                    1.0,
                    1.0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH,
                    new Insets(0, 10, 10, 10),
                    0,
                    0);
            allowedComponentsPanel.add(rule.rpAllowedComponentsFilter.getSettingParameterPanel().getValueComponent(),
                    gbc);
        }
        return allowedComponentsPanel;
    }

    @Override
    public void parameterChanged(final ParameterChangedEvent e) {
        super.parameterChanged(e);
        ConstraintParameter parameter = e.getParameter();
        if (parameter == rule.rpFreeAreaType) {
            updateIcon();
        }
        setFreeAreaTypeAndEditableState();
    }

    @Override
    public void setEditable(final boolean editable) {
        super.setEditable(editable);
        ConstraintParameter[] controlParameters =
                ((FreeAreaInFrontOfComponentsRule) constraint).getControlParameters();
        for (int i = 0; i < controlParameters.length; i++) {
            controlParameters[i].getSettingParameterPanel().setEnabled(editable);
        }
        if (editable) {
            setFreeAreaTypeAndEditableState();
        }
    }

    private void updateIcon() {
        areaTypeLabel.setIcon(rule.getIcon(rule.getFreeAreaType().getIconName()));
    }

    /**
     * A filter with no class counts as allowed. Filters {SDoor, SWall} give false, which forces
     * FIXED_IN_FRONT and disables the selector. An empty filter list gives true.
     */
    private void setFreeAreaTypeAndEditableState() {
        // If other classes than doors, windows and openings are checked, only the fixed
        // free area in front is allowed and the type selection is disabled.
        boolean onlyDoorsWindowsAndOpenings = true;
        Collection<ClassAndPropertyFilter> filters = new ArrayList<ClassAndPropertyFilter>();
        rule.rpCheckedComponentsFilter.getFilters(filters);
        for (ClassAndPropertyFilter filter : filters) {
            Class clazz = filter.getClazz();
            onlyDoorsWindowsAndOpenings &=
                    (clazz == null) || (clazz == SWindow.class) || (clazz == SDoor.class) ||
                            (clazz == SOpening.class);
        }

        if (!onlyDoorsWindowsAndOpenings) {
            // Sets the item only when it differs, so repeated calls leave an already fixed
            // selection untouched.
            if (rule.getFreeAreaType() != FreeAreaType.FIXED_IN_FRONT) {
                rule.rpFreeAreaType.getEnumValue().setSelectedItem(FreeAreaType.FIXED_IN_FRONT);
            }
        }

        rule.rpFreeAreaType.getSettingParameterPanel().getValueComponent().setEnabled(onlyDoorsWindowsAndOpenings);

        updateIcon();
    }
}
