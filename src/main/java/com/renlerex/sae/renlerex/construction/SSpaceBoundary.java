/*
 * Gives a space boundary a physical flag and a profile, and overrides the inherited area
 * computation to use the profile's 3D area. Custom deserialization rebuilds the fields and can
 * still take an area stored as this class's own field.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ProfileProperty;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class represents an abstract IfcSpaceBoundary object.
 */
public class SSpaceBoundary extends SSpatialElement
{

    static final long serialVersionUID = 3311227946668401136L;

    public BooleanProperty isPhysical = new BooleanProperty(this);

    public ProfileProperty profile = new ProfileProperty(this);

    @Override
    protected double areaGetValue()
    {
        // The inherited AREA_CALCULATOR calls this override, so the area is 0.0 when no profile is
        // set and adds nothing to the summed boundary areas in SSpace.
        Profile prof = profile.getProfile();
        return (prof != null) ? prof.getArea3D() : 0.0d;
    }

    @Override
    public void setCalculators()
    {
        super.setCalculators();
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Java restores the SSpatialElement part of the stream first, so the inherited area
        // already exists and a stored value here overwrites it.
        ObjectInputStream.GetField gf = ois.readFields();
        isPhysical = (BooleanProperty) gf.get("isPhysical", null);
        // Older versions stored the area as a field of this class; keep an explicitly set value.
        if (gf.getObjectStreamClass().getField("area") != null) {
            DoubleProperty oldArea = (DoubleProperty) gf.get("area", null);
            if (oldArea != null && oldArea.getStatus() > 1) {
                area.setValue(oldArea.getDoubleValue(), true);
            }
        }
        profile = (ProfileProperty) gf.get("profile", null);
        if (profile == null) {
            profile = new ProfileProperty(this);
        }
    }

}
