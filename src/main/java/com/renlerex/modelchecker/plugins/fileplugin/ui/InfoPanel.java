/*
 * Builds a read-only report of application, extension, operating system, Java, memory, optional UI
 * font and 3D engine details each time the panel becomes visible. hierarchyChanged calls
 * addManifestInfo, which clears the panel and gets an ordered list of key/value pairs from
 * getApplicationInfomation. Each pair becomes a row in a two-column grid. A few marker keys turn
 * into bold section headings, and empty keys become spacer rows. The copy button puts a plain-text
 * snapshot of the rows on the system clipboard.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.SMPProductInfo;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Displays application manifest.
 */
public final class InfoPanel
    extends JPanel
    implements ClipboardOwner, HierarchyListener
{
    private static final long serialVersionUID = 4892013893421577311L;

    /**
     * Constructor.
     */
    public InfoPanel()
    {
        super(new GridBagLayout());
        // The panel listens to its own hierarchy events, so its content is built lazily when it is
        // shown rather than in the constructor.
        addHierarchyListener(this);
        setName("INFO");
    }

    /**
     * Copies the given string to clipboard.
     */
    private void copyToClipboard(String clipboardText)
    {
        StringSelection stringSelection = new StringSelection(clipboardText);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing this panel as owner means lostOwnership is called when other content replaces
        // the clipboard; that callback does nothing.
        clipboard.setContents(stringSelection, this);
    }

    /**
     * Lists manifest.
     */
    private void addManifestInfo()
    {
        // The panel is rebuilt on every show, so old components must be cleared first or the rows
        // would pile up.
        removeAll();

        ResourceBundle res = FilePlugin.getInstance().getResources();

        String[][] info = getApplicationInfomation();

        JPanel manifestPanel = new JPanel(new GridBagLayout());
        StringBuilder allText = new StringBuilder();

        // The heading spans both columns (gridwidth 2) and sits in row 0; its gridy is moved later
        // for the other section headings.
        GridBagConstraints headingGbc = new GridBagConstraints(
            0, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0);

        manifestPanel.add(getHeadingLabel(res.getString("InfoPanel.ApplicationInformation")),
            headingGbc);

        // The key column has weightx 0.1 against 1.0 for values, so most spare width goes to the
        // value column.
        GridBagConstraints left = new GridBagConstraints(
            0, 1, 1, 1, 0.1, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(5, 0, 0, 0), 0, 0);

        GridBagConstraints right = new GridBagConstraints(
            1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 50, 0, 0), 0, 0);

        for (int i = 0; i < info.length; ++i) {

            String key   = info[i][0];
            String value = info[i][1];

            // Operating-System and 3D-Mode insert a heading and then still fall through to add
            // their own row. For example, with left.gridy at 8, the heading takes row 8 and the
            // entry takes row 9. Headings are never added to the clipboard text.
            if ("Operating-System".equals(key)) {

                headingGbc.gridy = left.gridy;
                manifestPanel.add(getHeadingLabel(res.getString("InfoPanel.SystemInformation")),
                    headingGbc);

                left.gridy++;
                right.gridy++;

            } else if ("3D-Mode".equals(key)) {

                headingGbc.gridy = left.gridy;
                manifestPanel.add(getHeadingLabel(res.getString("InfoPanel.3DInformation")),
                    headingGbc);

                left.gridy++;
                right.gridy++;

            } else if ("InfoPanel.Extensions".equals(key)) {

                headingGbc.gridy = left.gridy;
                manifestPanel.add(getHeadingLabel(res.getString("InfoPanel.Extensions")),
                    headingGbc);

                left.gridy++;
                right.gridy++;
                continue;

            } else if ("System-Fonts".equals(key)) {

                headingGbc.gridy = left.gridy;
                manifestPanel.add(getHeadingLabel(res.getString("InfoPanel.SystemFonts")),
                    headingGbc);

                left.gridy++;
                right.gridy++;
                continue;
            }

            JLabel keyLabel = new JLabel();
            // An empty key leaves the label blank, which gives a spacer row; later only a newline
            // is written to the clipboard text for it.
            if (key.length() > 0) {
                try {
                    // Localize manifest entries, if possible
                    keyLabel.setText(res.getString("InfoPanel." + key));
                } catch (Exception e) {
                    // Default
                    keyLabel.setText(key);
                }
            }

            // Use textfields to allow text selection
            JTextField valueField = new JTextField(value);
            valueField.setEditable(false);
            valueField.setBackground(keyLabel.getBackground());
            valueField.setBorder(null);

            manifestPanel.add(keyLabel, left);
            manifestPanel.add(valueField, right);

            ++left.gridy;
            ++right.gridy;

            if (key.length() > 0) {

                // The all-info StringBuilder is used for copying the text to the clipboard
                allText.append(keyLabel.getText()).append(": ").append(valueField.getText());
            }

            allText.append("\n");
        }

        left.weighty = 1.0;
        // This last filler label has weighty 1.0 and takes up the leftover height, which keeps the
        // rows pinned to the top.
        manifestPanel.add(new JLabel(), left);

        // The text is fixed when the panel is built, so the memory figures it copies stay the same
        // until the panel is shown again.
        final String clipboardText = allText.toString();
        JButton copyButton = new JButton(res.getString("InfoPanel.COPY_TO_CLIPBOARD"));
        copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                copyToClipboard(clipboardText);
            }
        });

        setLayout(new GridBagLayout());
        // The button goes in row 1, under the scroll pane in row 0, which has weighty 1.0 and fill
        // BOTH and so takes all the extra space.
        add(copyButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 10), 0, 0));

        JScrollPane scrollPane = new JScrollPane(manifestPanel);
        scrollPane.setBorder(null);
        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(10, 10, 0, 10), 0, 0));
    }

    /**
     * Returns a bold heading label with a fixed set of properties.
     */
    private JLabel getHeadingLabel(String string)
    {
        JLabel heading = new JLabel(string);

        Font headinFont = heading.getFont();
        // The heading uses the label's default font in bold, two points larger.
        heading.setFont(headinFont.deriveFont(Font.BOLD, headinFont.getSize() + 2));
        heading.setForeground(PerspectivePanel.VIEW_TEXT_COLOR);

        return heading;
    }

    /**
     * Gets application information.
     *
     * @return key-value pairs of information.
     */
    private String[][] getApplicationInfomation()
    {
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[] {"Specification-Title", Application.getApplication().getApplicationName()});
        list.add(new String[] {"Specification-Vendor", "Example Vendor Ltd"});
        list.add(new String[] {"Patents", "US 9,639,516 B2"});
        list.add(new String[] {"Build-Number", Application.getBuildNumber()});
        list.add(new String[] {"Timestamp", Application.getTimestamp()});

        // Extension entries appear only outside viewer sessions.
        if (!Session.isViewer()) {

            ExtensionHandler handler = ExtensionHandler.getInstance();
            Collection<SMPProductInfo> products = handler.getProducts();

            // If products is null or empty, the whole Extensions block is left out: no spacer, no
            // heading, no rows.
            if ((products != null) && !products.isEmpty()) {

                // The empty pair gives a blank spacer row before the Extensions heading marker.
                list.add(new String[] {"", ""});
                list.add(new String[] {"InfoPanel.Extensions", ""});

                for (SMPProductInfo product : products) {
                    list.add(new String[] {product.getName(), product.getVersionNumber()});
                }
            }
        }

        list.add(new String[] {"", ""});

        StringBuilder os = new StringBuilder();
        // Each part is followed by a space, so the operating system value ends with a trailing
        // space.
        os.append(System.getProperty("os.name")).append(" ");
        os.append(System.getProperty("os.version")).append(" ");
        os.append(System.getProperty("os.arch")).append(" ");
        list.add(new String[] {"Operating-System", os.toString()});

        String javaVersion = System.getProperty("java.version");
        String bit = System.getProperty("sun.arch.data.model");
        // The data-model property may be absent. When it is present, for example "64", " 64-bit"
        // is appended to the version.
        if (bit != null) {
            javaVersion += " " + bit + "-bit";
        }

        list.add(new String[] {"Java-Version", javaVersion});
        list.add(new String[] {"Java-Virtual-Machine",
            System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version")});

        // Byte counts are divided by 1048576 using integer division, which truncates; 536870912
        // bytes shows as 512M. Used memory is the total heap minus free heap.
        list.add(new String[] {"Max-Memory",
            Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "M"});
        list.add(new String[] {"Used-Memory",
            Long.toString((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)) + "M"});

        // Font entries, when present, come after memory and before the spacer and 3D section.
        listFontsIfNeeded(list);

        list.add(new String[] {"", ""});

        Engine engine = Java3dPlugin.getInstance().getEngine();
        // This key makes addManifestInfo insert the 3D heading above it.
        list.add(new String[] {"3D-Mode", engine.getMode().toString()});

        // The list itself is passed to the engine, so any entries it adds appear after the 3D-Mode
        // row.
        engine.getInfo(list);

        return list.toArray(new String[list.size()][]);
    }

    private void listFontsIfNeeded(ArrayList<String[]> list)
    {
        // Font entries are listed only when the list_fonts system property is true
        if(Boolean.parseBoolean(System.getProperty("list_fonts", "false"))){
            // This marker produces the font heading and no row of its own.
            list.add(new String[] {"System-Fonts", ""});

            UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
            Iterator<Object> iterator = lookAndFeelDefaults.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                Object value = lookAndFeelDefaults.get(key);
                // Only defaults whose key text contains lowercase "font" and whose value is not
                // null are listed, in the hash table's iteration order.
                if (key.toString().contains("font") && value != null) {
                    list.add(new String[] {key.toString(), value.toString()});
                }
            }
        }
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // No implementation.
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {
        // Checking the flag together with isShowing rebuilds the content only when the panel
        // becomes visible, not when it is hidden.
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && isShowing()) {
            addManifestInfo();
        }
    }
}
