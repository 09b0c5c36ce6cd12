package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.CharacterSetChooserPanel;

import java.nio.charset.Charset;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

/**
 * User interface helpers of the framework.
 */
public final class CoreUtils
{
    private CoreUtils()
    {
    }

    /**
     * @param prefs Node holding the chosen character set under the key "charset"
     * @param extraCharsets Names offered before the character sets of the platform, the first being
     *        the default of the caller
     * @return Chooser showing the stored character set, or the default: the first extra name, else
     *         the platform default
     */
    public static CharacterSetChooserPanel createCharsetChooser(Preferences prefs, String... extraCharsets)
    {
        DefaultListModel<String> model = new DefaultListModel<String>();
        for (String name : extraCharsets)
        {
            model.addElement(name);
        }
        for (String name : Charset.availableCharsets().keySet())
        {
            model.addElement(name);
        }
        CharacterSetChooserPanel chooser = new CharacterSetChooserPanel(model, false);
        String current = prefs.get("charset",
            extraCharsets.length > 0 ? extraCharsets[0] : Charset.defaultCharset().name());
        chooser.getJComboBox().addItem(current);
        chooser.getJComboBox().setSelectedItem(current);
        return chooser;
    }
}
