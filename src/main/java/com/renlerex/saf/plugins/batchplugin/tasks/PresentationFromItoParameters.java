/*
 * Holds the settings for building a presentation from ITO data as a plain mutable bean: callers
 * fill it through the setters and read it back through the getters. No setter validates its
 * argument. The ITO settings and both column objects are stored as the references passed in, so
 * they stay shared with whoever set them. Any field never set keeps its Java default.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;

/**
 * Contains parameters needed for creating presentations.
 */
public class PresentationFromItoParameters {

    private String presentationName;
    private String prefix;
    private ItoSettings ito;
    /**
     * The title and description columns are independent references; nothing here requires them to
     * come from the ITO settings above or to differ from each other.
     */
    private ItoColumn titleColumn;
    private ItoColumn descColumn;
    private boolean incPreviousRow;
    private boolean linkComponents; // link components
    /**
     * The explicit false equals the default the other booleans get, so all four flags start false
     * on a new instance.
     */
    private boolean linkCompRelations = false; // link component relations
    private boolean autoZoom;
 
    public String getPresentationName() {
        return presentationName;
    }
    
    public void setPresentationName(String presentationName) {
        this.presentationName = presentationName;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public ItoSettings getIto() {
        return ito;
    }
    
    public void setIto(ItoSettings ito) {
        this.ito = ito;
    }
    
    public ItoColumn getTitleColumn() {
        return titleColumn;
    }
    
    public void setTitleColumn(ItoColumn titleColumn) {
        this.titleColumn = titleColumn;
    }
    
    public ItoColumn getDescColumn() {
        return descColumn;
    }
    
    public void setDescColumn(ItoColumn descColumn) {
        this.descColumn = descColumn;
    }
    
    public boolean isIncPreviousRow() {
        return incPreviousRow;
    }

    public void setIncPreviousRow(boolean incPreviousRow) {
        this.incPreviousRow = incPreviousRow;
    }

    public boolean isLinkComponents() {
        return linkComponents;
    }
    
    public void setLinkComponents(boolean linkComponents) {
        this.linkComponents = linkComponents;
    }
    
    public boolean isLinkCompRelations() {
        return linkCompRelations;
    }
    
    public void setLinkCompRelations(boolean linkCompRelations) {
        this.linkCompRelations = linkCompRelations;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }
}
