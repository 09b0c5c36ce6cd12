/*
 * Produces new constraint models for the model factory framework. createModel fills a fresh
 * ConstraintModel with a localized name and description, an author taken from the plugin's
 * resource bundle, and an incremented version. The calculator, exit and update hooks do nothing.
 */
package com.renlerex.saf.plugins.csetfactoryplugin;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelfactory.ModelFactoryPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.Locale;
import java.util.ResourceBundle;

public class CsetFactoryPlugin extends ModelFactoryPlugin<ConstraintModel>
{

    /**
     * Attaches no calculators to components.
     */
    @Override
    public void setCalculators(IComponent component) {}

    /**
     * Creates a new Cset with the default name, description and author from the resources and an
     * incremented version.
     */
    @Override
    public ConstraintModel createModel()
    {
        ConstraintModel newCset = new ConstraintModel();
        // Set basic information for the new Cset
        String language = Locale.getDefault().getLanguage();
        // Name and description are tagged with the default locale's language, whatever locale the
        // resources were loaded for.
        LocalizedString csetName = new LocalizedString(language,
            getResources().getString("ModelFactory.NewCsetName"));
        LocalizedString csetDescr = new LocalizedString(language,
            getResources().getString("ModelFactory.NewCsetDescription"));
        newCset.setDescriptiveName(csetName);
        newCset.setDescription(csetDescr);
        newCset.setAuthor(getResources().getString("ModelFactory.NewCsetAuthor"));
        // Increments the version that the new model holds, through getVersion.
        newCset.getVersion().incrementVersion();
        return newCset;
    }

    @Override
    public void exit() {}

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        // The bundle base name is fixed; ResourceBundle falls back to less specific locales and
        // then the base bundle when currentLocale has no exact match.
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.csetfactoryplugin.res.ModelFactory", currentLocale);
    }

    /**
     * Plugin state changes are ignored.
     */
    @Override
    public void update(PluginStateChangedEvent event) {}
}
