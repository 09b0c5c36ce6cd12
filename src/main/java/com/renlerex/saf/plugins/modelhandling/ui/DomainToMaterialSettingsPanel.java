/*
 * Lists every building industry domain in a table beside its material schema and a flag for using
 * IFC colours, reads both values from the plugin when the model is built, and writes them back row
 * by row on commit. Only the schema and flag columns are editable, so each row stays bound to its
 * domain. Schemas are picked from a combo of the known material schemas and shown by file name,
 * and the Boolean flag column gets JTable's check-box handling. A toolbar action opens the
 * material schema editor dialog.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public final class DomainToMaterialSettingsPanel
        extends PluginSettingsPanel
{
    private static final long serialVersionUID = 1L;
    private ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
    /**
     * Created lazily by getDomainToSchemaTable; stopEditing reads this field directly and so
     * relies on initialize() having built it.
     */
    private SafTable domainToSchemaTable = null;

    public DomainToMaterialSettingsPanel()
    {
        initialize();
        setName(this.res.getString("DomainToMaterialSettingsPanel.Name"));
    }


    /**
     * Ends any open edit so the last chosen schema or flag reaches the model before save() reads
     * it; the result is always true.
     */
    @Override
    public boolean commit()
    {
        stopEditing();
        final DomainToSchemaTableModel dtsModel =
            (DomainToSchemaTableModel)getDomainToSchemaTable().getModel();
        dtsModel.save();
        return true;
    }

    private void initialize()
    {
        setLayout(new BorderLayout());
        add(Ui.createScrollPane(getDomainToSchemaTable(), 15), BorderLayout.CENTER);
        add(getToolBar(), BorderLayout.NORTH);
    }

    /**
     * Toolbar action that opens a MaterialSchemaEditorDialog with an empty model array, centred on
     * the window that contains the event source.
     */
    private class MaterialSchemaEditorAction
            extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        MaterialSchemaEditorAction()
        {
            ResourceBundle res = ProductModelHandlingPlugin.getInstance().getResources();
            putValue(SHORT_DESCRIPTION, res.getString(
                "MaterialSchemaEditorAction.SHORT_DESCRIPTION"));
            // The icon path comes from the resource bundle and is resolved relative to this class
            // through getResource.
            putValue(SMALL_ICON, new ImageIcon(MaterialSchemaEditorAction.class.getResource(
                res.getString("MaterialSchemaEditorAction.ICON"))));
        }


        @Override
        public void actionPerformed(ActionEvent e)
        {
            MaterialSchemaEditorDialog dialog = new MaterialSchemaEditorDialog();
            dialog.setModels(new SModel[] {});
            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
            dialog.setVisible(true);
        }
    }

    private DefaultViewToolBar toolbar;

    private DefaultViewToolBar getToolBar()
    {
        if (this.toolbar == null) {
            this.toolbar = new DefaultViewToolBar("");
            this.toolbar.add(new MaterialSchemaEditorAction());
        }

        return this.toolbar;
    }


    /**
     * Creates the table once and sizes its viewport to fit every row; with one row per domain, 6
     * domains at a row height of 16 pixels give a height of 96.
     */
    private SafTable getDomainToSchemaTable()
    {
        if (this.domainToSchemaTable == null) {
            this.domainToSchemaTable = new SafTable(new DomainToSchemaTableModel());
            final Dimension size =
                this.domainToSchemaTable.getPreferredScrollableViewportSize();
            final int height = this.domainToSchemaTable.getRowCount() *
                this.domainToSchemaTable.getRowHeight();
            size.height = height;
            this.domainToSchemaTable.setPreferredScrollableViewportSize(size);

            // Initialize renderers and editors
            this.domainToSchemaTable.setDefaultRenderer(BuildingIndustryDomains.class,
                Ui.getDomainTableCellRenderer());
            this.domainToSchemaTable.setDefaultRenderer(MaterialSchema.class,
                MaterialSchemaRenderer.instance);
            // The combo's items come from the schema list read at this point, so the choices are
            // fixed while this table exists.
            final DefaultCellEditor materialSelector =
                new DefaultCellEditor(new JComboBox(MaterialSchema.getMaterialSchemas()));
            this.domainToSchemaTable.setDefaultEditor(MaterialSchema.class, materialSelector);

        }
        return this.domainToSchemaTable;
    }


    private void stopEditing()
    {
        if (this.domainToSchemaTable.isEditing()) {
            final TableCellEditor cellEditor = this.domainToSchemaTable.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
    }


    /**
     * Shows a schema by the name of its file, falling back to toString when it has none. Other
     * values are passed through unchanged, and one shared instance serves the whole table.
     */
    private static class MaterialSchemaRenderer
            extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private static final TableCellRenderer instance = new MaterialSchemaRenderer();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value instanceof MaterialSchema) {
                final MaterialSchema schema = (MaterialSchema)value;
                final File file = schema.getFile();
                value = (file != null) ? file.getName() : schema.toString();
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        }
    }

    /**
     * One row per domain, in the order getAllDomains returns them, holding the domain, its current
     * material schema and its IFC colour flag in the column order of the constants below.
     */
    private class DomainToSchemaTableModel
            extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;

        private static final int DOMAIN_COLUMN = 0;
        private static final int SCHEMA_COLUMN = 1;
        private static final int USE_IFC_COLORS_COLUMN = 2;

        DomainToSchemaTableModel()
        {
            final ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();
            final BuildingIndustryDomains[] domains = BuildingIndustryDomains.getAllDomains();
            final Vector data = new Vector();

            for (int i = 0; i < domains.length; i++) {
                final Vector row = new Vector();
                row.add(domains[i]);
                row.add(plugin.getMaterialSchema(domains[i]));
                // Stored as a Boolean object so that the Boolean.class column shows it as a check
                // box.
                row.add((plugin.isUseIfcColors(domains[i]) ? Boolean.TRUE : Boolean.FALSE));
                data.add(row);
            }

            final Vector columnNames = new Vector();
            columnNames.add(DomainToMaterialSettingsPanel.this.res.getString(
                "DomainAndMaterialSchemaSettingsPanel.Column.Domain"));
            columnNames.add(DomainToMaterialSettingsPanel.this.res.getString(
                "DomainAndMaterialSchemaSettingsPanel.Column.Schema"));
            columnNames.add(DomainToMaterialSettingsPanel.this.res.getString(
                "DomainAndMaterialSchemaSettingsPanel.Column.UseIfcColors"));

            setDataVector(data, columnNames);
        }


        /**
         * Walks every row and sends its schema and flag to the plugin for that row's domain.
         * Because the domain column cannot be edited, each row still names the domain it was built
         * for.
         */
        public void save()
        {
            final ProductModelHandlingPlugin plugin = ProductModelHandlingPlugin.getInstance();

            for (int i = 0; i < getRowCount(); i++) {
                final BuildingIndustryDomains domain =
                    (BuildingIndustryDomains)getValueAt(i, DOMAIN_COLUMN);
                final MaterialSchema schema =
                    (MaterialSchema)getValueAt(i, SCHEMA_COLUMN);
                plugin.setMaterialSchema(domain, schema);
                final Boolean useIfcColors =
                    (Boolean)getValueAt(i, USE_IFC_COLORS_COLUMN);
                plugin.setUseIfcColors(domain, useIfcColors);
            }
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            switch (columnIndex) {
                case DOMAIN_COLUMN:
                    return BuildingIndustryDomains.class;
                case SCHEMA_COLUMN:
                    return MaterialSchema.class;
                case USE_IFC_COLORS_COLUMN:
                    return Boolean.class;
                default:
                    return super.getColumnClass(columnIndex);
            }
        }


        /**
         * The domain column stays read-only so that save() can rely on it to identify which domain
         * each row updates.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return (column == SCHEMA_COLUMN || column == USE_IFC_COLORS_COLUMN);
        }
    }

}
