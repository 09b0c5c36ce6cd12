/*
 * Operations of a filter-list panel: editing rows, saving and opening filter files, and changing
 * the selection basket with its filters.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

public interface FilterPanelInterface {
    void setFiltersToSelectionBasket();

    int getFilterCount();

    void removeFromSelectionBasket();

    void addFilterRow();

    void saveFilterToFile();

    void removeFilterRow();

    void addToSelectionBasket();

    void openFilterFile();
}
