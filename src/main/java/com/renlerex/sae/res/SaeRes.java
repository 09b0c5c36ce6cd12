/*
 * Keeps one shared ResourceBundle in a static field and uses it to translate the texts that
 * Swing's built-in components show. getString loads the bundle from the class path for the default
 * locale on first use if none has been set, so setRes must run before the first lookup if another
 * bundle is wanted; a later setRes replaces whatever was loaded. initSwingStringsFromResources
 * writes translated texts into the UIManager defaults for option panes, file and color choosers,
 * the progress monitor, a date picker and a find dialog. It needs to run before those components
 * are built, because it only changes the defaults table.
 */
package com.renlerex.sae.res;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * A static class for holding the main resource bundle
 *
 */
public final class SaeRes
{
    /**
     * Shared bundle, null until setRes is called or the first getString call loads the default
     * one.
     */
    private static ResourceBundle res;

    /**
     * Replaces the bundle for every later lookup; passing null makes the next getString load the
     * default bundle again.
     */
    public static void setRes(ResourceBundle res_) {
        res = res_;
    }

    /**
     * Returns the field as it is, without loading anything, so the result is null if neither
     * setRes nor getString has run yet.
     */
    public static ResourceBundle getRes()
    {
        return res;
    }

    /**
     * Loads the bundle with base name com.renlerex.sae.res.SAE through this class's class loader
     * when none is set, then looks up the key. A missing bundle or key raises
     * MissingResourceException to the caller, which also stops initSwingStringsFromResources
     * partway, leaving the entries already written in place.
     */
    public static String getString(String key)
    {
        if (res == null) {
            res = ResourceBundle.getBundle("com.renlerex.sae.res.SAE", Locale.getDefault(),
                    SaeRes.class.getClassLoader());
            setRes(res);
        }
        return res.getString(key);
    }
    
    /**
     * Each put overrides the look-and-feel value for that UIManager key. Several keys share one
     * resource: CANCEL feeds both the option pane and color chooser cancel texts, and OK feeds
     * both of their OK texts. Every call here goes through getString, so the bundle is loaded on
     * the first put if it was not set before.
     */
    public static void initSwingStringsFromResources()
    {
        UIDefaults uid = UIManager.getDefaults();
        
        // OPTION PANE
        uid.put("OptionPane.cancelButtonText",      getString("CANCEL"));
        uid.put("ColorChooser.cancelText",          getString("CANCEL"));
        uid.put("OptionPane.messageDialogTitle",    "");
        uid.put("OptionPane.noButtonText",          getString("NO"));
        uid.put("OptionPane.okButtonText",          getString("OK"));
        uid.put("ColorChooser.okText",              getString("OK"));
    	uid.put("OptionPane.cancelButtonText",      getString("CANCEL"));
    	uid.put("OptionPane.yesButtonText",         getString("YES"));

        // FILE CHOOSER
    	uid.put("FileChooser.acceptAllFileFilterText",          getString("FILECHOOSER_ALLFILES"));
    	uid.put("FileChooser.cancelButtonText",                 getString("FILECHOOSER_CANCEL"));
    	uid.put("FileChooser.cancelButtonToolTipText",          getString("FILECHOOSER_ABORTDLG"));
    	uid.put("FileChooser.detailsViewButtonAccessibleName",  getString("FILECHOOSER_DETAILS"));
    	uid.put("FileChooser.detailsViewButtonToolTipText",     getString("FILECHOOSER_DETAILS"));
    	uid.put("FileChooser.directoryOpenButtonText",          getString("FILECHOOSER_DIRECTORYOPEN"));
    	uid.put("FileChooser.directoryOpenButtonToolTipText",   getString("FILECHOOSER_DIRECTORYOPEN_OPENSELEC"));
    	uid.put("FileChooser.directoryDescriptionText",         getString("FILECHOOSER_DIRECTORY"));
    	uid.put("FileChooser.fileDescriptionText",              getString("FILECHOOSER_GENEFILE"));
    	uid.put("FileChooser.fileNameLabelText",                getString("FILECHOOSER_FILENAME"));
    	uid.put("FileChooser.filesOfTypeLabelText",             getString("FILECHOOSER_FILESOFTYPE"));
    	uid.put("FileChooser.helpButtonText",                   getString("FILECHOOSER_HELP"));
    	uid.put("FileChooser.helpButtonToolTipText",            getString("FILECHOOSER_FCHELP"));
    	uid.put("FileChooser.homeFolderAccessibleName",         getString("FILECHOOSER_HOME"));
    	uid.put("FileChooser.homeFolderToolTipText",            getString("FILECHOOSER_HOME"));
    	uid.put("FileChooser.listViewButtonAccessibleName",     getString("FILECHOOSER_LIST"));
    	uid.put("FileChooser.listViewButtonToolTipText",        getString("FILECHOOSER_LIST"));
    	uid.put("FileChooser.lookInLabelText",                  getString("FILECHOOSER_LOOKIN"));
    	uid.put("FileChooser.newFolderAccessibleName",          getString("FILECHOOSER_NEWFOLDER"));
    	uid.put("FileChooser.newFolderErrorText",               getString("FILECHOOSER_ERROR"));
    	uid.put("FileChooser.newFolderToolTipText",             getString("FILECHOOSER_CREATENFOLDER"));
    	uid.put("FileChooser.openButtonText",                   getString("OPEN"));
    	uid.put("FileChooser.openButtonToolTipText",            getString("FILECHOOSER_OPENSELEC"));
    	uid.put("FileChooser.saveButtonText",                   getString("SAVE"));
    	uid.put("FileChooser.saveButtonToolTipText",            getString("FILECHOOSER_SAVESELEC"));
    	uid.put("FileChooser.saveInLabelText",                  getString("FILECHOOSER_SAVE_IN"));
    	uid.put("FileChooser.upFolderAccessibleName",           getString("FILECHOOSER_UP"));
    	uid.put("FileChooser.upFolderToolTipText",              getString("FILECHOOSER_UPONELEV"));
    	uid.put("FileChooser.updateButtonText",                 getString("FILECHOOSER_UPDATE"));
    	uid.put("FileChooser.updateButtonToolTipText",          getString("FILECHOOSER_UPDATELIST"));

        // COLOR CHOOSER
    	uid.put("ColorChooser.hsbBlueText",             getString("COLORCHOOSER_HSBBLUETEXT"));
    	uid.put("ColorChooser.rgbGreenText",            getString("COLORCHOOSER_RGBGREENTEXT"));
    	uid.put("ColorChooser.swatchesRecentText",      getString("COLORCHOOSER_SWATCHESRECENTTEXT"));
    	uid.put("ColorChooser.hsbHueText",              getString("COLORCHOOSER_HSBHUETEXT"));
    	uid.put("ColorChooser.hsbGreenText",            getString("COLORCHOOSER_HSBGREENTEXT"));
    	uid.put("ColorChooser.previewText",             getString("COLORCHOOSER_PREVIEWTEXT"));
    	uid.put("ColorChooser.swatchesNameText",        getString("COLORCHOOSER_SWATCHESNAMETEXT"));
    	uid.put("ColorChooser.hsbSaturationText",       getString("COLORCHOOSER_HSBSATURATIONTEXT"));
    	uid.put("ColorChooser.rgbRedText",              getString("COLORCHOOSER_RGBREDTEXT"));
    	uid.put("ColorChooser.hsbBrightnessText",       getString("COLORCHOOSER_HSBBRIGHTNESSTEXT"));
    	uid.put("ColorChooser.resetText",               getString("COLORCHOOSER_RESETTEXT"));
    	uid.put("ColorChooser.rgbNameText",             getString("COLORCHOOSER_RGBNAMETEXT"));
    	uid.put("ColorChooser.hsbRedText",              getString("COLORCHOOSER_HSBREDTEXT"));
    	uid.put("ColorChooser.hsbNameText",             getString("COLORCHOOSER_HSBNAMETEXT"));
    	uid.put("ColorChooser.rgbBlueText",             getString("COLORCHOOSER_RGBBLUETEXT"));
    	
    	// HSL / HSV items:
    	uid.put("ColorChooser.hslHueText",              getString("ColorChooser.hslHueText"));
    	uid.put("ColorChooser.hslLightnessText",        getString("ColorChooser.hslLightnessText"));
    	uid.put("ColorChooser.hslSaturationText",       getString("ColorChooser.hslSaturationText"));
    	uid.put("ColorChooser.hslTransparencyText",     getString("ColorChooser.hslTransparencyText"));
    	uid.put("ColorChooser.hsvHueText",              getString("ColorChooser.hsvHueText"));
    	uid.put("ColorChooser.hsvSaturationText",       getString("ColorChooser.hsvSaturationText"));
    	uid.put("ColorChooser.hsvTransparencyText",     getString("ColorChooser.hsvTransparencyText"));
    	uid.put("ColorChooser.hsvValueText",            getString("ColorChooser.hsvValueText"));    	
    	// The five chooser-tab mnemonics are fixed Integer values of -1 and take nothing from the
    	// bundle.
    	uid.put("ColorChooser.swatchesMnemonic",        new Integer(-1));
    	uid.put("ColorChooser.rgbMnemonic",             new Integer(-1));
    	uid.put("ColorChooser.hslMnemonic",             new Integer(-1));
    	uid.put("ColorChooser.hsvMnemonic",             new Integer(-1));
    	uid.put("ColorChooser.hsbMnemonic",             new Integer(-1));
    	uid.put("ColorChooser.rgbHexCodeText",          getString("ColorChooser.rgbHexCodeText"));

        //ProgressMonitor
        uid.put("ProgressMonitor.progressText",         getString("PROGRESSMONITOR_PROGRESSTEXT"));

        //JXDatePicker
        uid.put("JXDatePicker.linkFormat",              getString("JXDatePicker.linkFormat"));

        //Find Dialog
        uid.put("XDialog.close",                        getString("FindDialog.Close"));
        // FindDialog.Find feeds three keys: the search field label, the search title and the match
        // text.
        uid.put("Search.searchFieldLabel",              getString("FindDialog.Find"));
        uid.put("Search.wrapSearch",                    getString("FindDialog.WrapSearch"));
        uid.put("Search.matchCase",                     getString("FindDialog.CaseSensitive"));
        uid.put("Search.backwardsSearch",               getString("FindDialog.Backward"));
        uid.put("Search.searchTitle",                   getString("FindDialog.Find"));
        uid.put("Search.match",                         getString("FindDialog.Find"));
        uid.put("Search.notFound",                      getString("FindDialog.ValueNotFound"));
    }    
}
