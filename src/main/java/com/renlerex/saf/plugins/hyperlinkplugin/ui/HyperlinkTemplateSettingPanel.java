/*
 * Replaces the editor for string settings with a one-column table listing hyperlink template
 * resources. The table model loads the stored list when it is created. The toolbar's add action
 * appends chosen resources, and double-clicking a row swaps its resource for a newly chosen one.
 * commit turns the rows into a "resources" XML document and hands it to the plugin for saving.
 * reset and cancel do nothing.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Hyperlink template settings panel.
 */
public final class HyperlinkTemplateSettingPanel extends SettingsPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Separator written into saved paths, whatever the platform separator is.
     */
    private static final String FILE_SEPARATOR = "/";
    /**
     * Each HyperlinkTemplatePanel assigns its own table here, so this field points to the table of
     * the panel created last; commit and the listeners read it at run time.
     */
    private HyperlinkTemplateTable table;

    /**
     * Constructor. Creates settings panel for given setting group.
     *
     * @param settingGroup The setting group.
     * @param bundle The resource bundle to use with this panel.
     * @param prefix The prefix to insert before setting's default name to get name used in the
     * resource bundle for this setting.
     */
    public HyperlinkTemplateSettingPanel(SettingGroup settingGroup, ResourceBundle bundle,
        String prefix)
    {
        super(settingGroup, bundle, prefix);
    }

    @Override
    protected SettingUI getSettingUI(Setting setting, String prefix)
    {
        // Every StringSetting gets the template table, whatever its name; other settings fall back
        // to the default UI.
        if (setting instanceof StringSetting)
        {
            return new HyperlinkTemplatePanel();
        }

        return super.getSettingUI(setting, prefix);
    }

    /**
     * Panel containing {@link HyperlinkTemplateTable} with toolbar.
     */
    private final class HyperlinkTemplatePanel extends JPanel implements TableSettingsUI
    {
        private static final long serialVersionUID = 1L;

        /** Constructor */
        private HyperlinkTemplatePanel()
        {
            super(new GridBagLayout());

            table = new HyperlinkTemplateTable();
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    int row = table.getSelectedRow();
                    // Only a left double-click with a selected row opens the chooser, seeded with
                    // that row's resource and allowing a single choice.
                    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)
                        && (row >= 0))
                    {
                        Resource resource = (Resource)table.getValueAt(row, 0);
                        List<Resource> resources = HyperlinkPlugin.showOpenFileChooser(e, resource,
                            false);
                        // Cancelling or choosing several files leaves the row unchanged; only
                        // exactly one choice replaces it.
                        if (resources != null && resources.size() == 1)
                        {
                            Vector<Object> data = new Vector<Object>(1);
                            data.add(resources.get(0));
                            HyperlinkTemplateTableModel model =
                                ((HyperlinkTemplateTableModel)table.getModel());
                            // Removing and then inserting at the same index keeps the replaced
                            // resource in its old position.
                            model.removeRow(row);
                            model.addRow(row, data);
                        }
                    }
                }
            });

            // Creating the model reads the template list from the settings file, so each new panel
            // shows the saved state.
            table.setModel(new HyperlinkTemplateTableModel());
            // A one-column list needs no header.
            table.setTableHeader(null);

            setLayout(new BorderLayout(0, 5));
            add(table.createPanelWithToolBar(true, false, false, 10), BorderLayout.CENTER);
        }

        @Override
        public void commit()
        {
            Document doc = new Document();
            Element root = new Element("resources");
            Vector<Resource> resources = new Vector<>(table.getRowCount());
            for (int i = 0; i < table.getRowCount(); i++)
            {
                Resource resource = (Resource)table.getValueAt(i, 0);
                // Null cells and resources already collected (compared with equals) are skipped,
                // so the saved list keeps the first occurrence of each in table order.
                if (resource != null && !resources.contains(resource))
                {
                    resources.add(resource);
                    if (resource instanceof ResourceFile)
                    {
                        File file = ((ResourceFile)resource).getFile();
                        if (file != null)
                        {
                            String path = file.getAbsolutePath();
                            File hyperlinkTemplatesFolder = HyperlinkPlugin
                                .getHyperlinkTemplateFolder();
                            // A file inside the hyperlink template folder is stored relative to
                            // the user data directory; any other file keeps its absolute path.
                            if (Utils.isAncestorOf(hyperlinkTemplatesFolder, file))
                            {
                                path = Utils.getRelativePath(file,
                                    Application.getUserDataDirectory());
                            }
                            // A file resource whose getFile returns null produces no element and
                            // is dropped from the saved list.
                            root.addContent(new Element("file").addContent(convertPathToSave(path)));
                        }
                    }
                    else if (resource instanceof Resource)
                    {
                        // A resource that is not a file is stored by its location text, with its
                        // provider name as an attribute.
                        Element element = new Element("resource");
                        element.addContent(resource.getLocation());
                        element.setAttribute("provider", resource.getResourceProviderName());
                        root.addContent(element);
                    }
                }
            }
            doc.setRootElement(root);
            HyperlinkPlugin.saveHyperlinkTemplatesToSettingsFile(doc);
        }

        /*
         * Converts path to save in the XML file the path should always have '/' as the file separator,
         * regardless of the current OS.
         */
        private String convertPathToSave(String path)
        {
            // The regex "\\\\" matches one backslash, so a path such as C:\a\b.xml is saved as
            // C:/a/b.xml.
            return path.replaceAll("\\\\", FILE_SEPARATOR);
        }

        @Override
        public void reset()
        {
            // not applicable in this context
        }

        @Override
        public void cancel()
        {
            // not applicable in this context
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            // The table is switched along with the panel, since disabling a container alone does
            // not disable its children.
            table.setEnabled(enabled);
            super.setEnabled(enabled);
        }
    }

    /**
     * Table containing hyperlink templates.
     */
    private final class HyperlinkTemplateTable extends SafTable
    {
        private static final long serialVersionUID = 1L;

        /** Constructor */
        private HyperlinkTemplateTable()
        {
            super();
            // This action replaces the default add-row behaviour with a file chooser.
            setAddRowAction(new InsertRowAction());
            setDefaultRenderer(Resource.class, new ResourceRenderer());
        }

        /** Action adding the chosen template resources to the table. */
        private final class InsertRowAction extends AddRowAction
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void performAction(ActionEvent e)
            {
                // The chooser opens with no initial resource and allows several files to be
                // picked.
                List<Resource> resources = HyperlinkPlugin.showOpenFileChooser(e, null, true);
                if (resources != null && !resources.isEmpty())
                {
                    for (Resource resource : resources)
                    {
                        // The insert index is the current row count. Each resource is therefore
                        // appended, and a multi-selection keeps its order.
                        Vector<Object> row = new Vector<Object>(1);
                        row.add(resource);
                        ((HyperlinkTemplateTableModel)getModel()).addRow(
                            HyperlinkTemplateTable.this.getModel().getRowCount(), row);
                    }
                }
            }
        }

        /** Renders resource. */
        private final class ResourceRenderer extends JPanel implements TableCellRenderer
        {
            private static final long serialVersionUID = 1L;
            private final JLabel label = new JLabel();

            private ResourceRenderer()
            {
                super(new BorderLayout());
                add(label, BorderLayout.CENTER);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
            {
                // The panel is painted with the selection background so selected rows stay
                // highlighted.
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

                String text = "";
                String tip = null;
                // A resource that no longer exists is drawn in red without a tooltip; a value that
                // is not a Resource shows only the icon with empty text.
                Color color = Color.BLACK;
                if (value instanceof Resource)
                {
                    Resource resource = (Resource)value;
                    text = resource.getName();
                    if (resource.exists())
                    {
                        tip = ResourceUtils.getPrettyLocation(resource, true, true);
                    }
                    else
                    {
                        color = Color.RED;
                    }
                }
                label.setIcon(HyperlinkPlugin.getInstance().getIcon());
                label.setForeground(color);
                label.setText(text);
                label.setToolTipText(tip);
                setToolTipText(tip);
                return this;
            }
        }
    }

    /**
     * Model for {@link HyperlinkTemplateTable}.
     */
    private final static class HyperlinkTemplateTableModel extends DefaultTableModel
        implements ModifiableTableModel
    {
        private static final long serialVersionUID = 1L;
        private static final int RESOURCE_COLUMN = 0;

        /** One column table! */
        private HyperlinkTemplateTableModel()
        {
            // The model starts with zero rows and one column, and each stored resource is then
            // appended as a row.
            super(0, 1);
            ArrayList<Resource> resources = HyperlinkPlugin.getHyperlinkTemplatesFromFile();

            for (Resource resource : resources)
            {
                Vector<Object> row = new Vector<Object>(1);
                row.add(resource);
                addRow(row);
            }
        }

        @Override
        public void addRow(int index, Vector<Object> data)
        {
            // Unlike DefaultTableModel.addRow(Vector), which appends, this inserts at the given
            // index; the add action passes the row count to append.
            insertRow(index, data);
        }

        /**
         * Moving does nothing, so row order changes only through removal and insertion.
         */
        @Override
        public void moveRows(int[] aRows, int aDistance)
        {
            // does nothing
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Cells are never edited in place; a resource is replaced through the double-click
            // chooser.
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            if (column == RESOURCE_COLUMN)
            {
                return Resource.class;
            }
            // Only column 0 exists, so any other index gets null.
            return null;
        }
    }
}
