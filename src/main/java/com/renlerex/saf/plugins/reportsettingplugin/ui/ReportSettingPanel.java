/*
 * Provides the settings panel where the user picks the report font and character set. The
 * constructor builds a grid whose font row first shows an indeterminate progress bar, then starts
 * a background worker that fetches the registered font names and chooses which one to select. When
 * the worker finishes, the progress bar is swapped for the font combo box, the list is filled and
 * the controls are enabled. commit copies the shown font and the chosen character set into the
 * plugin and saves its settings.
 */
package com.renlerex.saf.plugins.reportsettingplugin.ui;

import com.renlerex.sae.ui.CharacterSetChooserPanel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.CoreUtils;
import com.renlerex.saf.plugins.reportsettingplugin.ReportSettingPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public final class ReportSettingPanel extends PluginSettingsPanel {

  private static int FONT_SIZE = 16;

  /**
   * Draws each entry in its own typeface by setting the list's font to the entry's name before
   * delegating, so the superclass renderer picks up that font.
   */
  static private class FontListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1;

    @Override
    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      list.setFont(new Font((String) value, Font.PLAIN, FONT_SIZE));
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }

  private static final long serialVersionUID = 1;

  private final ReportSettingPlugin plugin;

  private JLabel sampleLabel;
  JComboBox fontName = new JComboBox();

  private final CharacterSetChooserPanel characterSetChooser;

  JProgressBar progressBar = new JProgressBar();

  public ReportSettingPanel(ReportSettingPlugin plugin) {
    this.plugin = plugin;
    setName(plugin.getString("ReportSettingPanel.NAME"));

    // The chooser keeps its state in the plugin package's user preferences node and is given the
    // two extra entries "Identity-H" and "Identity-V".
    characterSetChooser = CoreUtils.createCharsetChooser(Preferences.userNodeForPackage(ReportSettingPlugin.class), "Identity-H", "Identity-V");

    initialize();
  }

  private void initialize() {

    setLayout(new GridBagLayout());

    String currentFont = plugin.getFontName();

    sampleLabel = new JLabel(currentFont, SwingConstants.CENTER);
    sampleLabel.setFont(new Font(currentFont, Font.PLAIN, FONT_SIZE));
    sampleLabel.setPreferredSize(new Dimension(300, 100));
    sampleLabel.setBorder(
            BorderFactory.createTitledBorder(plugin.getString("ReportSettingPanel.Sample")));

    fontName.setRenderer(new FontListCellRenderer());
    // The combo box's default height is kept and only its width is fixed, and the progress bar
    // gets the same size so the two can swap places without the layout shifting.
    Dimension size = fontName.getPreferredSize();
    size.width = 300;
    fontName.setPreferredSize(size);
    fontName.setEditable(false);

    progressBar.setPreferredSize(size);
    progressBar.setIndeterminate(true);
    progressBar.setString(plugin.getString("ReportSettingPanel.RegisteringFonts"));
    progressBar.setStringPainted(true);

    // The rows run downward from gridy 0: description, font label, then the progress bar at gridy
    // 2, which finished later reuses for the combo box.
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);

    add(new JLabel(plugin.getString("ReportSettingPanel.Description")), gbc);
    gbc.gridy++;

    add(new JLabel(plugin.getString("ReportSettingPanel.Font")), gbc);
    gbc.gridy++;

    add(progressBar, gbc);
    gbc.gridy++;

    // The sample label spans two columns and gets weighty 1.0 so it takes up any extra vertical
    // space; the character set row after it inherits these settings.
    gbc.gridwidth = 2;
    gbc.insets = new Insets(5, 0, 0, 0);
    gbc.weighty = 1.0;
    add(sampleLabel, gbc);
    gbc.gridy++;

    JPanel csChooserPanel = new JPanel(new BorderLayout(5,5));
    ResourceBundle res = Application.getResources();
    JLabel characterSetLabel = new JLabel(res.getString("CharacterSetChooserPanel.CharacterSet"));
    characterSetLabel.setToolTipText(res.getString("CharacterSetChooserPanel.ReportSetting.CharacterSet.Tooltip"));
    csChooserPanel.add(characterSetLabel, BorderLayout.WEST);
    csChooserPanel.add(characterSetChooser, BorderLayout.CENTER);
    add(csChooserPanel, gbc);

    // The sample label and combo box stay disabled until the font list has been loaded.
    setEditable(false);
    startLoadingFonts();
  }

  private void setEditable(boolean editable) {
    sampleLabel.setEnabled(editable);
    fontName.setEnabled(editable);
  }

  private void startLoadingFonts() {
    SwingWorker worker = new SwingWorker() {
      String[] fontNames;

      // Picks the font to select by trying the plugin's font name as stored, then in lower case,
      // then the first registered name; for example, with ["arial", "courier"], "Arial" resolves
      // to "arial" and "Times" to "arial". An empty array leaves the plugin's name unchanged.
      public Object construct() {
        String currentFont = plugin.getFontName();
        fontNames = ReportSettingPlugin.getInstance().getRegisteredFontNames();
        if (fontNames.length > 0) {
          List<String> list = Arrays.asList(fontNames);
          if (!list.contains(currentFont)) {
            currentFont = currentFont.toLowerCase();
            if (!list.contains(currentFont)) {
              currentFont = fontNames[0];
            }
          }
        }

        return currentFont;
      }

      @Override
      public void finished() {
        // The worker's computed value is passed as the font to select.
        setFontNames(fontNames, (String) getValue());

        // Replace the progress bar with the font chooser once fonts are registered
        remove(progressBar);
        // Uses the same cell the progress bar held (column 0, row 2), with matching insets, so the
        // combo box appears in its place.
        GridBagConstraints gbc = new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0);
        add(fontName, gbc);

        setEditable(true);

        // Needed because components were removed and added after the panel had been laid out.
        revalidate();
      }
    };
    worker.start();
  }

  private void setFontNames(String[] fontNames, String currentFont) {
    fontName.setSelectedItem(currentFont);

    for (String name : fontNames) {
      fontName.addItem(name);
    }
    fontName.setEditable(false);
    // Selecting again once the items exist makes the combo box show an entry from the list.
    fontName.setSelectedItem(currentFont);
    sampleLabel.setFont(new Font(currentFont, Font.PLAIN, FONT_SIZE));
    sampleLabel.setText(currentFont);

    // The listener is added only after the items, so filling the list and selecting the current
    // font do not fire it. The sample label shows the selected font, the fallback if the plugin's
    // font is not registered, until the user picks another.
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String text = (String) fontName.getSelectedItem();
        sampleLabel.setFont(new Font(text, Font.PLAIN, FONT_SIZE));
        sampleLabel.setText(text);
      }
    };
    fontName.addActionListener(listener);

  }

  @Override
  public boolean commit()
  {
    saveValuesToPlugin();
    // The values are copied into the plugin before saveSettings so the saved settings include this
    // panel's changes; the method always reports success.
    plugin.saveSettings();
    return true;
  }


  /**
   * The font name is read from the sample label, not the combo box. It always holds the last font
   * shown, or the plugin's initial font until the font list has been filled.
   */
  private void saveValuesToPlugin() {
    plugin.setFontName(sampleLabel.getFont().getName());
    plugin.setCharacterSet(characterSetChooser.getSelectedItem().toString());
  }
}
