/*
 * Chooser panel for the component option of a classification column: it has a name field prefilled
 * with localized text, no property reference, and reports itself as current according to the flag
 * given at construction. ClassificationPropertyChooserDialog turns this panel into a
 * ComponentClassificationColumn.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.AbstractPropertyChooserPanel;

public final class ComponentPanel
    extends AbstractPropertyChooserPanel
{
    private static final long serialVersionUID = 1L;

    private final boolean selected;

    public ComponentPanel(boolean selected)
    {
        this.selected = selected;
        addNameField(true);
        setNameFieldText(ClassificationPlugin.getInstance().getString("ComponentPanel.Component"));
    }

    @Override
    public boolean isCurrent()
    {
        return selected;
    }

    @Override
    public PropertyReference getPropertyReference()
    {
        // A component column is not based on a property, so there is no reference to return.
        return null;
    }

}
