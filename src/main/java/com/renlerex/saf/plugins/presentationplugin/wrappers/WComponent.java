/*
 * Describes one model component for BCF markup: its IFC GUID, originating system, authoring tool
 * id, selection, visibility and raw color bytes. update fills the three identity fields from an
 * SEntity, and the plain setters cover the rest.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;

/**
 * Component is BIM component inside bcf document.
 */
public class WComponent implements IComponent
{

    private String originatingSystem;
    private String authoringToolId;
    private String ifcGuid;
    /**
     * selected starts false. An unset visible reads as true, the BCF default for Visible.
     */
    private Boolean selected = false;
    private Boolean visible;
    private byte[] color;

    public String getOriginatingSystem()
    {
        return originatingSystem;
    }

    public void setOriginatingSystem(String value)
    {
        originatingSystem = value;
    }

    @Override
    public String getAuthoringToolId()
    {
        return authoringToolId;
    }

    public void setAuthoringToolId(String value)
    {
        authoringToolId = value;
    }

    /**
     * Value of IFC GUID attribute of the component
     */
    @Override
    public String getIfcGuid()
    {
        return ifcGuid;
    }

    public void setIfcGuid(String value)
    {
        ifcGuid = value;
    }

    /**
     * Whether this component is selected
     */
    @Override
    public boolean isSelected()
    {
        // Unboxing cannot fail, because selected starts as false and setSelected only ever stores
        // primitive values.
        return selected;
    }

    public void setSelected(boolean value)
    {
        selected = value;
    }

    /**
     * Whether this component is visible
     */
    @Override
    public boolean isVisible()
    {
        // A visibility that was never set counts as visible; only an explicit setVisible(false)
        // makes this return false.
        return visible == null || visible;
    }

    public void setVisible(boolean value)
    {
        visible = value;
    }

    /**
     * Optional color of the component
     */
    @Override
    public byte[] getColor()
    {
        // Returns the stored array itself, not a copy, so changes the caller makes to it show up
        // in this component.
        return color;
    }

    public void setColor(byte[] value)
    {
        color = value;
    }

    /**
     * The IFC GUID is always overwritten, even with null. The originating system and authoring
     * tool id are replaced only by non-empty values, so earlier values survive when the entity
     * lacks them. The tool id is read only from SProduct entities; any other SEntity leaves
     * authoringToolId as it was.
     */
    void update(SEntity se)
    {
        setIfcGuid(se.getUniqueId());
        String application = IdentificationType.APPLICATION.getStringValue(se);
        if (application != null && !application.isEmpty()) {
            setOriginatingSystem(application);
        }
        String batId = null;
        if (se instanceof SProduct)
            batId = ((SProduct) se).bimToolId;
        if (batId != null && batId.length() > 0)
            setAuthoringToolId(batId);
    }

}
