/*
 * Edits one HyperlinkTemplate in an OK/Cancel dialog with four inputs: a topic field, a filter
 * table, a JavaScript pane and three radio buttons for the link type. The components start with
 * the template's values. For main users, key, table and radio listeners all call enableActions,
 * which enables OK, Save and Save As only while the topic is not blank. OK first validates the
 * script and then writes every component value back into the same template object. Save stores
 * that object through the plugin, while Save As stores a new copy and leaves the edited template
 * unchanged.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.greenox.FilterTablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.javascript.JavaScriptUtils;
import com.renlerex.saf.core.javascript.ui.JavaScriptPane;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Dialog to edit hyperlink templates.
 */
public final class HyperlinkTemplateEditor extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared plugin instance that supplies the localized strings for every editor.
     */
    private static final HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();
    private final JTextField topicField;
    private final FilterTablePanel filter;
    private final HyperlinkTemplate template;
    private final JavaScriptPane scriptPane;
    private JRadioButton urlButton;
    private JRadioButton executableButton;
    private JRadioButton standAloneButton;
    private SaveHyperlinkTemplateAction saveHyperlinkTemplateAction;
    private SaveHyperlinkTemplateAsAction saveHyperlinkTemplateAsAction;

    /**
     * Constructor.
     *
     * @param template The template to use as a base.
     */
    public HyperlinkTemplateEditor(HyperlinkTemplate template)
    {
        super(plugin.getString("HyperlinkTemplateEditor.TITLE"));
        this.template = template;
        this.scriptPane = new JavaScriptPane(template.getJavaScript());
        this.scriptPane.setPreferredSize(new Dimension(200, 120));
        this.filter = new FilterTablePanel(
            template.getTotalFilter(),
            new JLabel(plugin.getString("HyperlinkTemplateEditor.Filter.NAME")),
            ClassSelectionDialog.ContainerOption.All_Containers);
        this.topicField = new JTextField(template.getTopic());
        initialize();

        // A topic of only spaces trims to an empty string, so OK stays disabled until real text is
        // typed.
        boolean hasName = topicField.getText().trim().length() > 0;
        getOkButton().setEnabled(hasName);

        if (DefaultPlugIn.isSMCMainUser())
        {
            // Save starts enabled only for a template that already carries unsaved changes, while
            // Save As needs only a topic.
            this.getSaveAction().setEnabled(hasName && template.isModified());
            this.getSaveAsAction().setEnabled(hasName);

            // Listeners are attached only for main users, because for other users every input is
            // disabled and no save buttons exist; keyReleased runs after the text has changed, so
            // enableActions sees the new value.
            scriptPane.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    enableActions();
                }
            });
            filter.addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    enableActions();
                }
            });
            topicField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    enableActions();
                }
            });
        }
    }

    /**
     * Created lazily so the constructor, getButtons and enableActions all share one instance;
     * okPressed reads the field directly, and it is non-null there because the constructor calls
     * this method under the same main-user condition.
     */
    private SaveHyperlinkTemplateAction getSaveAction()
    {
        if (saveHyperlinkTemplateAction == null)
        {
            saveHyperlinkTemplateAction = new SaveHyperlinkTemplateAction();
        }
        return saveHyperlinkTemplateAction;
    }

    private SaveHyperlinkTemplateAsAction getSaveAsAction()
    {
        if (saveHyperlinkTemplateAsAction == null)
        {
            saveHyperlinkTemplateAsAction = new SaveHyperlinkTemplateAsAction();
        }
        return saveHyperlinkTemplateAsAction;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // A single constraints object is reused and changed step by step, so every later row
        // inherits the fill, weights and insets set for the rows above it.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0d, 0d,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 5), 0, 0);

        panel.add(new JLabel(plugin.getString("HyperlinkEditorDialog.Topic")), gbc);
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.right = 0;
        gbc.weightx = 1;
        panel.add(topicField, gbc);
        // The rows below the topic span both columns, the label column and the field column.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.gridy++;

        gbc.fill = GridBagConstraints.BOTH;
        // Extra vertical space goes half to the filter (0.5) and fully to the script pane (1), so
        // the script pane grows twice as fast.
        gbc.weighty = .5;
        panel.add(filter, gbc);
        gbc.gridy++;

        gbc.weighty = 0;
        panel.add(new JLabel(plugin.getString("HyperlinkTemplateEditor.JavaScript")), gbc);
        gbc.gridy++;
        gbc.weighty = 1;
        panel.add(scriptPane, gbc);
        gbc.gridy++;

        gbc.weighty = 0;
        gbc.insets.bottom = 0;
        panel.add(createHyperlinkTypePanel(), gbc);

        // Only the panel's direct children are disabled here, which is why
        // createHyperlinkTypePanel disables its radio buttons separately.
        for (Component component : panel.getComponents())
        {
            component.setEnabled(DefaultPlugIn.isSMCMainUser());
        }

        return panel;
    }

    @Override
    protected Vector<JButton> getButtons()
    {
        Vector<JButton> buttons = super.getButtons();
        // Save and Save As are placed at positions 0 and 1, before the inherited buttons, and only
        // when the template can be saved.
        if (DefaultPlugIn.isSMCMainUser() && template.isSavable())
        {
            JButton saveButton = new JButton(getSaveAction());
            JButton saveAsButton = new JButton(getSaveAsAction());

            buttons.insertElementAt(saveButton, 0);
            buttons.insertElementAt(saveAsButton, 1);
        }

        return buttons;
    }

    /**
     * Returns null when no button is selected; initializeTypeButtons always preselects one.
     */
    private HyperlinkTemplate.Type getSelectedType()
    {
        if (executableButton.isSelected())
        {
            return HyperlinkTemplate.Type.Executable;
        }
        if (urlButton.isSelected())
        {
            return HyperlinkTemplate.Type.Url;
        }
        if (standAloneButton.isSelected())
        {
            return HyperlinkTemplate.Type.StandAlone;
        }
        return null;
    }

    private JPanel createHyperlinkTypePanel()
    {
        initializeTypeButtons();
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(plugin.getString(
            "HyperlinkTemplateEditor.HyperlinkType")));

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0d, 0d,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 10, 20), 0, 0);

        panel.add(urlButton, gbc);
        gbc.gridx++;
        panel.add(executableButton, gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        panel.add(standAloneButton, gbc);

        for (Component component : panel.getComponents())
        {
            component.setEnabled(DefaultPlugIn.isSMCMainUser());
        }

        return panel;
    }

    private void initializeTypeButtons()
    {
        this.urlButton = new JRadioButton(HyperlinkTemplate.Type.Url.toString());
        urlButton.setToolTipText(HyperlinkTemplate.Type.Url.getDescription());
        this.executableButton = new JRadioButton(HyperlinkTemplate.Type.Executable.toString());
        executableButton.setToolTipText(HyperlinkTemplate.Type.Executable.getDescription());
        this.standAloneButton = new JRadioButton(HyperlinkTemplate.Type.StandAlone.toString());
        standAloneButton.setToolTipText(HyperlinkTemplate.Type.StandAlone.getDescription());

        // Add buttons to a button group to make them mutually exclusive
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(urlButton);
        buttonGroup.add(executableButton);
        buttonGroup.add(standAloneButton);

        // An ItemListener fires for both the deselected and the selected button, so enableActions
        // runs twice per change, with the same result each time.
        if (DefaultPlugIn.isSMCMainUser())
        {
            ItemListener itemListener = new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    enableActions();
                }
            };
            urlButton.addItemListener(itemListener);
            executableButton.addItemListener(itemListener);
            standAloneButton.addItemListener(itemListener);
        }

        // A null type, like Url or any unmatched constant, selects the URL button.
        HyperlinkTemplate.Type type = template.getType();
        JRadioButton selectedButton = urlButton;
        if (type != null)
        {
            switch (type)
            {
                case Executable:
                    selectedButton = executableButton;
                    break;
                case StandAlone:
                    selectedButton = standAloneButton;
                    break;
                case Url:
                default:
                    selectedButton = urlButton;
                    break;
            }
        }
        selectedButton.setSelected(true);
    }

    @Override
    protected void okPressed()
    {
        // If the script fails validation the dialog stays open and the template is left untouched.
        if (validateData())
        {
            super.okPressed();
            this.template.setJavaScript(scriptPane.getScript());
            this.template.setFilters(filter.getFilters());
            this.template.setTopic(topicField.getText());
            this.template.setType(getSelectedType());

            // Save the modified information to the template
            if (DefaultPlugIn.isSMCMainUser())
            {
                // A successful Save or Save As disables the Save action and later edits enable it
                // again, so the flag ends false right after a save and true if anything was edited
                // since.
                this.template.setModified(saveHyperlinkTemplateAction.isEnabled());
            }
        }
    }

    /** @return The modified template */
    public HyperlinkTemplate getTemplate()
    {
        return this.template;
    }

    /**
     * Checks the script against the UrlGetter interface and the template's function name, with
     * this dialog passed as the component for any feedback.
     */
    private boolean validateData()
    {
        return JavaScriptUtils.validate(HyperlinkTemplate.UrlGetter.class, scriptPane.getScript(),
            HyperlinkTemplate.JAVASCRIPT_FUNCTION, HyperlinkTemplateEditor.this);
    }

    /**
     * Save and Save As are only re-enabled when the template is savable, so for other templates
     * they keep the state set in the constructor.
     */
    private void enableActions()
    {
        boolean hasName = topicField.getText().trim().length() > 0;
        getOkButton().setEnabled(hasName);
        if (DefaultPlugIn.isSMCMainUser() && template.isSavable())
        {
            this.getSaveAction().setEnabled(hasName);
            this.getSaveAsAction().setEnabled(hasName);
        }
    }

    /**
     * With createCopy true the current inputs go into a new template and the edited one keeps its
     * old values; with false the edited template itself is overwritten.
     */
    private HyperlinkTemplate getTemplateForSaving(boolean createCopy)
    {
        HyperlinkTemplate hyperlinkTemplate = createCopy ? new HyperlinkTemplate() : template;
        hyperlinkTemplate.setJavaScript(scriptPane.getScript());
        hyperlinkTemplate.setTopic(topicField.getText());
        hyperlinkTemplate.setFilters(filter.getFilters());
        hyperlinkTemplate.setType(getSelectedType());
        return hyperlinkTemplate;
    }

    private final class SaveHyperlinkTemplateAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private SaveHyperlinkTemplateAction()
        {
            super("SaveHyperlinkTemplateAction", HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // After a successful save the action disables itself until the next edit enables it
            // again.
            if (HyperlinkPlugin.getInstance().saveTemplate(getTemplateForSaving(false),
                getWindowComponentFromEvent(e)))
            {
                this.setEnabled(false);
            }
        }
    }

    private final class SaveHyperlinkTemplateAsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private SaveHyperlinkTemplateAsAction()
        {
            super("SaveHyperlinkTemplateAsAction", HyperlinkPlugin.getInstance().getResources(),
                1);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if (HyperlinkPlugin.getInstance().saveTemplateAs(getTemplateForSaving(true),
                getWindowComponentFromEvent(e)))
            {
                // The content just stored is what Save would write, so Save is disabled until the
                // next edit.
                saveHyperlinkTemplateAction.setEnabled(false);
            }
        }
    }
}
