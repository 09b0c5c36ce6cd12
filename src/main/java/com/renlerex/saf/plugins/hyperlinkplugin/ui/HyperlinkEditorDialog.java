/*
 * A Swing dialog for entering a hyperlink's address and topic and for choosing whether a local
 * file path is stored relative to the current model's folder or as an absolute path. Constructors
 * store the initial address, topic and relative flag before calling initialize(), so the lazily
 * created components pick up those values. getCustomComponent lays the components out, and the
 * radio buttons rewrite the address when the storage mode is switched. After OK, callers read the
 * result through getUrl, getTopic, isRelative and isFile. OK is refused while the address is
 * empty.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for editing hyperlinks.
 */
public class HyperlinkEditorDialog
        extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every dialog instance, so the file chooser reopens in the folder last picked or in
     * the folder of the link being edited. It starts as null.
     */
    private static File lastFolder = null;

    /**
     * Backs the toolbar button beside the address box: it picks a file, converts its path to
     * relative form if the relative radio button is selected, and makes that path the current
     * address.
     */
    private class OpenFileChooserAction
            extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        OpenFileChooserAction()
        {
            super("HyperlinkEditorDialog.OpenFileChooserAction",
                  HyperlinkPlugin.getInstance().getResources(),
                  1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            String title = HyperlinkPlugin.getInstance().getString(
                "HyperlinkEditorDialog.OpenFileChooserAction.LinkToFile");
            File file = Ui.getFile(HyperlinkEditorDialog.this,
                                   lastFolder,
                                   title,
                                   null,
                                   JFileChooser.FILES_ONLY);
            // A null result leaves the address and lastFolder unchanged.
            if (file != null) {
                String path = file.getAbsolutePath();
                if (relativeRadioButton.isSelected()) {
                    File modelFile = ProductModelHandlingPlugin.getInstance().
                            getCurrentModel().getRootModel().getFile();
                    // Relative paths are computed against the folder holding the root model's
                    // file.
                    path = Utils.getRelativePath(file, modelFile.getParentFile());
                }
                getUrlComboBox().addItem(path);
                // Selecting the added entry makes the chosen path the value that getUrl returns.
                getUrlComboBox().setSelectedItem(path);
                lastFolder = file.getParentFile();
            }
        }
    }

    private JComboBox urlComboBox = null;
    private JTextField topicTextField = null;
    private JRadioButton relativeRadioButton = null;
    private JRadioButton absoluteRadioButton = null;

    /**
     * These three hold only the initial values. Once the components exist, the getters read the
     * components instead.
     */
    private String url;
    private String topic;
    private boolean isRelative;

    /**
     * Creates the hyperlink editor.
     */
    public HyperlinkEditorDialog(Frame owner)
    {
        super(owner, HyperlinkPlugin.getInstance().
              getString("HyperlinkEditorDialog.AddHyperlinkTitle"));
        initialize();
    }

    /**
     * Creates the hyperlink editor with given hyperlink's address and topic.
     */
    public HyperlinkEditorDialog(Frame owner,
                                 final String url,
                                 final String topic,
                                 final boolean isRelative)
    {
        super(owner, HyperlinkPlugin.getInstance().
              getString("HyperlinkEditorDialog.EditHyperlinkTitle"));
        // These must be assigned before initialize() so that the lazy getters can copy them into
        // the combo box, text field and radio buttons.
        this.url = url;
        this.topic = topic;
        this.isRelative = isRelative;
        initialize();
    }

    /**
     * Creates the hyperlink editor from a given hyperlink.
     */
    public HyperlinkEditorDialog(Hyperlink link)
    {
        // Opens the dialog on the application frame with the link's own values. The constructor
        // then only adjusts lastFolder.
        this(Application.getApplication().getFrame(),
             link.getUrl(),
             link.getTopic(),
             link.isRelative());
        if (link.isFile()) {
            String url = link.getUrl();
            if (url != null) {
                File file = new File(url);
                File parentFile = file.getParentFile();
                // lastFolder is updated only when the link's parent folder exists, so the chooser
                // never starts in a missing folder.
                if (parentFile != null && parentFile.exists()) {
                    lastFolder = parentFile;
                }
            }
        }
    }

    @Override
    protected void okPressed()
    {
        // A null or empty address keeps the dialog open and marks the combo box red. The combo
        // box's item listener removes the mark once a non-empty address is selected.
        if (getUrl() == null || getUrl().length() <= 0) {
            urlComboBox.setBorder(BorderFactory.createLineBorder(Color.RED));
        } else {
            super.okPressed();
        }
    }

    /**
     * Used for retrieving the hyperlink address.
     */
    public String getUrl()
    {
        // The combo box is editable, so the selected item may be typed text rather than a list
        // entry.
        Object urlValue = urlComboBox.getSelectedItem();
        return urlValue != null ? urlValue.toString() : null;
    }

    /**
     * Used for retrieving the hyperlink topic.
     */
    public String getTopic()
    {
        Object selectedItem = topicTextField.getText();
        return selectedItem != null ? selectedItem.toString() : null;
    }

    /**
     * Used for checking if the hyperlink is relative.
     */
    public boolean isRelative()
    {
        // Reflects the radio button as the user left it, not the flag passed to the constructor.
        return relativeRadioButton.isSelected();
    }

    /**
     * Used for checking whether the hyperlink leads to a local file or not.
     */
    public boolean isFile()
    {
        // In relative mode the address is resolved against the parent folder of the current
        // model's file; otherwise it is used as given. The result is true only if that file
        // exists.
        String url = getUrl();
        File file = new File(url);
        if (isRelative()) {
            ProductModelHandlingPlugin plugin =
                ProductModelHandlingPlugin.getInstance();
            File parentFile =
                plugin.getFile(plugin.getCurrentModel()).getParentFile();
            file = Utils.getAbsoluteFromRelativePath(url, parentFile);
        }
        return file.exists();
    }

    /**
     * The constraints object is reused and mutated between adds, so each setting carries over to
     * later components. The grid rows are: address label; combo box with the chooser toolbar in
     * column 1; topic label; topic field; storage-mode panel.
     */
    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        ResourceBundle res = HyperlinkPlugin.getInstance().getResources();

        JLabel addressLabel = new JLabel(res.
                                         getString("HyperlinkEditorDialog.Address"));
        JLabel topicLabel = new JLabel(res.getString("HyperlinkEditorDialog.Topic"));
        // Starts at column 0, row 0, one cell wide, with horizontal weight 1 so the address column
        // takes the extra width.
        GridBagConstraints gbc = new GridBagConstraints(
            0, 0, 1, 1, 1, 0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(5, 5, 0, 5), 0, 0);
        panel.add(addressLabel, gbc);
        gbc.gridy++;

        gbc.insets.right = 5;
        panel.add(getUrlComboBox(), gbc);

        // A weight of 0 and no fill keep the toolbar at its natural size beside the widening combo
        // box.
        gbc.weightx = 0;
        gbc.gridx++;

        gbc.fill = GridBagConstraints.NONE;
        DefaultViewToolBar tb = new DefaultViewToolBar("");
        tb.add(new JButton(new OpenFileChooserAction()));
        panel.add(tb, gbc);

        // Returns to column 0 for the remaining rows.
        gbc.insets.right = 0;
        gbc.gridx = 0;
        gbc.gridy++;

        panel.add(topicLabel, gbc);
        gbc.gridy++;

        gbc.insets.right = 5;
        // The text field stretches only horizontally, not to the full row height.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(getTopicTextField(), gbc);

        gbc.gridy++;
        // The last row takes all extra height, so the rows above stay at the top.
        gbc.weighty = 1;
        panel.add(createButtonPanel(), gbc);

        return panel;
    }

    /**
     * Builds one row: a label, the two radio buttons and an empty filler label.
     */
    private JPanel createButtonPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints(
            0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(10, 0, 5, 5), 0, 0);

        JLabel storePathAsLabel = new JLabel(HyperlinkPlugin.getInstance().
                                             getString("HyperlinkEditorDialog.StorePathAs"));
        panel.add(storePathAsLabel, gbc);

        gbc.gridx++;
        // The radio buttons use a top inset of 5, while the label keeps 10.
        gbc.insets.top = 5;
        panel.add(getRelativeRadioButton(), gbc);

        gbc.gridx++;
        panel.add(getAbsoluteRadioButton(), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        // The filler takes all spare width, which keeps the label and buttons packed to the left.
        panel.add(new JLabel(), gbc);

        // connect the radio buttons
        ButtonGroup bg = new ButtonGroup();
        // Grouping makes the buttons mutually exclusive. A switch deselects one and selects the
        // other, so buttonListener receives an item event from each.
        bg.add(getRelativeRadioButton());
        bg.add(getAbsoluteRadioButton());

        return panel;
    }

    private JComboBox getUrlComboBox()
    {
        // Filled with the plugin's current URLs. The initial address is selected even if it is not
        // among them, because the box is editable.
        if (urlComboBox == null) {
            String[] urls = HyperlinkPlugin.getInstance().getCurrentUrls();
            urlComboBox = new JComboBox<>(urls);
            urlComboBox.setEditable(true);
            urlComboBox.setSelectedItem(url);

            urlComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if (getUrl() != null && getUrl().length() > 0) {
                        getUrlComboBox().setBorder(null);
                    }
                }
            });
        }
        // The preferred width is applied on every call, not only on creation.
        Ui.setPreferredWidth(urlComboBox, 400);
        return urlComboBox;
    }

    /**
     * On a mode change, rewrites the current address between relative and absolute form against
     * the root model's folder. Addresses that Utils.isUrl accepts are kept as they are. Nothing
     * happens when there is no model file or no address.
     */
    ItemListener buttonListener = new ItemListener()
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Read as a String, which is what typed text and the entries added by this class are.
            String path = (String) getUrlComboBox().getSelectedItem();
            File modelFile = ProductModelHandlingPlugin.getInstance().
                    getCurrentModel().getRootModel().getFile();

            if (modelFile != null && path != null) {
                if (!Utils.isUrl(path)) {
                    if (relativeRadioButton.isSelected()) {
                        path = Utils.getRelativePath(new File(path),
                                                     modelFile.getParentFile());
                    } else {
                        path = Utils.getAbsoluteFromRelativePath(
                            path, modelFile.getParentFile()).getAbsolutePath();
                    }
                }
                getUrlComboBox().addItem(path);
                getUrlComboBox().setSelectedItem(path);
            }
        }
    };

    private JRadioButton getRelativeRadioButton()
    {
        if (relativeRadioButton == null) {
            HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();
            String name = plugin.getString("HyperlinkEditorDialog.Relative.Name");
            String tooltip = plugin.getString("HyperlinkEditorDialog.Relative.Tooltip");
            relativeRadioButton = new JRadioButton(name);
            relativeRadioButton.setToolTipText(tooltip);
            // The listener is added after the initial selection, so opening the dialog does not
            // convert the address.
            relativeRadioButton.setSelected(isRelative);
            relativeRadioButton.setFocusPainted(false);
            relativeRadioButton.addItemListener(buttonListener);
        }
        return relativeRadioButton;
    }

    private JRadioButton getAbsoluteRadioButton()
    {
        if (absoluteRadioButton == null) {
            String name = HyperlinkPlugin.getInstance().
                    getString("HyperlinkEditorDialog.Absolute.Name");
            absoluteRadioButton = new JRadioButton(name);
            // Starts as the opposite of the relative button, so exactly one of the two is
            // selected.
            absoluteRadioButton.setSelected(!isRelative);
            absoluteRadioButton.setFocusPainted(false);
            absoluteRadioButton.addItemListener(buttonListener);
        }
        return absoluteRadioButton;
    }

    private JTextField getTopicTextField()
    {
        if (topicTextField == null) {
            topicTextField = new JTextField();
            // Copies the initial topic, which is null when the dialog is created for adding a
            // link.
            topicTextField.setText(topic);
        }
        Ui.setPreferredWidth(topicTextField, 400);
        return topicTextField;
    }
}
