/*
 * Provides a read-only Swing list model of ten building-usage names read from the plugin's
 * resource bundle and sorted. The names are loaded on the first getDefaultUsages call, and that
 * same array is shared by every model instance and every caller. Listener registration does
 * nothing, so views are never told of changes.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;

import java.util.ResourceBundle;

/**
 * Model for the list of usage namings.
 */
public class CompartmentUsageListModel implements javax.swing.ListModel {
    /**
     * Null until the first getDefaultUsages call; afterwards it holds the cached, sorted array.
     */
    private static String[] defaultUsages = null;
    protected String[] usages = getDefaultUsages();

    @Override
    public int getSize() {
        return usages.length;
    }

    @Override
    public Object getElementAt(int index) {
        return usages[index];
    }

    @Override
    public void addListDataListener(javax.swing.event.ListDataListener l) {
    }

    @Override
    public void removeListDataListener(javax.swing.event.ListDataListener l) {
    }

    public static String[] getDefaultUsages() {
        if (defaultUsages == null) {
            ResourceBundle res = CompartmentationPlugin.getInstance().getResources();
            defaultUsages = new String[] {
                res.getString("CompartmentUsageListModel.UsageBusiness"),
                res.getString("CompartmentUsageListModel.UsageStorage"),
                res.getString("CompartmentUsageListModel.UsageMercantile"),
                res.getString("CompartmentUsageListModel.UsageIndustrial"),
                res.getString("CompartmentUsageListModel.UsageResidental"),
                res.getString("CompartmentUsageListModel.UsageAssembly"),
                res.getString("CompartmentUsageListModel.UsageEducational"),
                res.getString("CompartmentUsageListModel.UsageInstitutional"),
                res.getString("CompartmentUsageListModel.UsageGarage"),
                res.getString("CompartmentUsageListModel.UsageFireProtectedStaircase")
            };
            // Sorts the localized texts in String natural order, so the displayed order depends on
            // the bundle's language rather than on the order of the keys here.
            java.util.Arrays.sort(defaultUsages);
        }
        return defaultUsages;
    }
}
