/*
 * Builds the settings panel around the rule's issue table. It types the three text columns as
 * String and the filter column as TotalFilter, then attaches a renderer and a double-click editor
 * to that filter column. A double left click on the selected filter cell puts the cell's filters
 * into a temporary FilterParameter and shows it in an OK/Cancel dialog. The result is written back
 * to the cell only on OK, and the temporary parameter is then removed from the rule. The renderer
 * turns the stored Vector of filters into one line of text.
 */
package com.renlerex.constraints.construction.manualcheckingrule;

import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class which provides custom settings panel for ManualCheckingRule. A table to set the categories,
 * issue names and descriptions of the problems found by ManualCheckingRule.
 */
final class ManualCheckingRuleSettingsPanel extends DefaultConstraintSettingsPanel {
    private static final long serialVersionUID = 1L;

    /**
     * These indexes must match the order of the column keys the rule creates in initialize; index
     * 3 is also the column ManualCheckingRule.getFilter reads.
     */
    static final int CATEGORY_COLUMN = 0;
    static final int ISSUE_NAME_COLUMN = 1;
    static final int ISSUE_DESCRIPTION_COLUMN = 2;
    static final int FILTER_COLUMN = 3;
    private final ManualCheckingRule rule;

    ManualCheckingRuleSettingsPanel(final ManualCheckingRule rule) {
        super(rule, false);
        this.rule = rule;
        final JTable table = rule.rpIssueTable.getTable();
        DefaultTableParameterModel tm = (DefaultTableParameterModel) table.getModel();
        tm.setColumnClass(CATEGORY_COLUMN, String.class);
        tm.setColumnClass(ISSUE_NAME_COLUMN, String.class);
        tm.setColumnClass(ISSUE_DESCRIPTION_COLUMN, String.class);
        // Pairs with setDefaultRenderer(TotalFilter.class, ...) at the end of the constructor,
        // which JTable applies to columns whose class is TotalFilter.
        tm.setColumnClass(FILTER_COLUMN, TotalFilter.class);
        
        table.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(final MouseEvent e) {
                // The column comes from the table's selected cell, not from the click position.
                // Clicks while another column is selected, or on a disabled table, are ignored.
                int column = table.getSelectedColumn();
                if (!table.isEnabled() || column != FILTER_COLUMN) {
                    return;
                }

                if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
                    final int row = table.getSelectedRow();
                    if (row >= 0 && row < table.getRowCount()) {
                        FilterParameter filterParam = rule.createFilterParameter("filterParameter");
                        Object value = table.getValueAt(row, column);
                        // Each ClassAndPropertyFilter in the cell is passed to the
                        // ClassAndPropertyFilter constructor, and the new objects go into a fresh
                        // Vector, so the cell keeps its own Vector until OK. Elements of any other
                        // type are dropped.
                        if (value instanceof Vector<?>) {
                            Vector<Object> vector = new Vector<>(((Vector<?>) value).size());
                            for (Object object : (Vector<?>) value) {
                                if (object instanceof ClassAndPropertyFilter) {
                                    ClassAndPropertyFilter caf =
                                        (ClassAndPropertyFilter) object;
                                    ClassAndPropertyFilter newCaf =
                                        new ClassAndPropertyFilter(caf);
                                    vector.add(newCaf);
                                }
                            }
                            value = vector;
                        } else {
                            Vector<Object> vector = new Vector<>();
                            vector.add(new ClassAndPropertyFilter());
                            value = vector;
                        }
                        filterParam.setValue(value);
                        AttachedComponentsDialog dialog = new AttachedComponentsDialog(
                            filterParam, AbstractSafAction.getWindowComponentFromEvent(e));
                        Ui.centerInContainer(dialog, table);
                        dialog.setVisible(true);
                        // On cancel the cell keeps its previous value.
                        if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                            table.setValueAt(filterParam.getValue(), row, column);
                        }
                        // The temporary filter parameter is removed from the rule.
                        rule.removeParameter(filterParam.getNameID());
                    }
                }
            }
        });
        table.setDefaultRenderer(TotalFilter.class, new ManualTableRenderer());
    }

    private final class ManualTableRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // Non-Vector values reach the default renderer unchanged. A filter renders as the
            // exclude word (exclude state only), the localized class name, and, when it has a
            // property reference, ": " with the reference, the lowercased operator and the target
            // value.
            if (value instanceof Vector<?>) {
                @SuppressWarnings("unchecked")
                Vector<ClassAndPropertyFilter> filters = (Vector<ClassAndPropertyFilter>) value;
                final StringBuilder sb = new StringBuilder();
                Iterator<? extends ClassAndPropertyFilter> iter = filters.iterator();
                while (iter.hasNext()) {
                    ClassAndPropertyFilter filter = iter.next();
                    // Filters in the ignore state add no text at all.
                    if (filter.getFilterState() == ClassAndPropertyFilter.FilterState.ignore) {
                        continue;
                    }
                    // The separator goes before every entry but the first, so skipped ignore
                    // filters never leave a leading or doubled comma.
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    if (filter.getFilterState() == ClassAndPropertyFilter.FilterState.exclude) {
                        sb.append(ClassAndPropertyFilter.FilterState.exclude.toString()).append(' ');
                    }
                    sb.append(SEntity.getLocalizedClassName(filter.getClazz()));
                    PropertyReference ref = filter.getPropertyReference();
                    if (ref != null) {
                        sb.append(": ").append(ref.toString());
                        OperatorInterface operator = filter.getOperator();
                        if (operator != null) {
                            sb.append(' ').append((operator.toString()).toLowerCase());
                        }

                        Object target = filter.getTargetValue();
                        if (target != null) {
                            sb.append(' ').append(target.toString());
                        }
                    }
                }
                value = sb.toString();
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        }
    }

    /**
     * OK/Cancel dialog titled with the rule's ComponentsDialogTitle text; its body is the value
     * editor of the given filter parameter.
     */
    private final class AttachedComponentsDialog extends OkCancelDialog {
        private static final long serialVersionUID = 1L;
        private final FilterParameter filterParameter;

        public AttachedComponentsDialog(final FilterParameter filterParameter,
                                        final Window parent) {
            super(parent, rule.getString("ComponentsDialogTitle"));
            this.filterParameter = filterParameter;
            initialize();
        }

        @Override
        protected JComponent getCustomComponent() {
            // The editor comes from the temporary filter parameter itself, so edits land in that
            // parameter, and the mouse handler reads them back with getValue after OK.
            ConstraintParameterSettingPanel<FilterParameter> panel =
                filterParameter.getSettingParameterPanel();
            // Hide the name label of the setting panel.
            panel.setShowNameComponent(false);
            return (JComponent) panel.getValueComponent();
        }
    }

}
