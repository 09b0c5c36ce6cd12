package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.util.List;

/**
 * ItemModel for ItoPlugin
 */
public class ItoModel extends Model
{
    private static final long serialVersionUID = -5516672506991168633L;

    /**
     * null means no settings are active. removeItoSettings and writeObject clear it when its
     * settings go away.
     */
    private ItoSettings activeSettings = null;

    /**
     * @return All the ItoSettings models
     */
    public ItoSettings[] getItoSettings()
    {
        return findAll(ItoSettings.class);
    }

    /**
     * Adds an ItoSettings model to this ItoModel if the ItoSettings is non-null and the ItoSettings
     * does not already belong to this ItoModel.
     * 
     * @param settings The ItoSettings to be add
     * @return True if the ItoSettings is successfully added, otherwise false
     */
    public boolean addItoSettings(ItoSettings settings)
    {
        // Settings already owned by this model are rejected so they are not added twice.
        if (settings != null && settings.getModel() != this)
        {
            add(settings);
            return true;
        }

        return false;
    }

    /**
     * Removes an ItoSettings model from this ItoModel
     * 
     * @param settings The ItoSettings to be removed
     * @return True if the ItoSettings is successfully removed, otherwise false
     */
    public boolean removeItoSettings(ItoSettings settings)
    {
        if (settings != null)
        {
            // Returns true for any non-null settings, even ones this model does not own. Clears
            // the active settings if they were the ones deleted.
            settings.delete();

            if (this.activeSettings == settings)
            {
                this.activeSettings = null;
            }

            return true;
        }

        return false;
    }

    /**
     * @return True, if there is active settings
     */
    public boolean hasActiveSettings()
    {
        return activeSettings != null;
    }

    /**
     * @return The active ItoSettings model
     */
    public ItoSettings getActiveSettings()
    {
        return activeSettings;
    }

    /**
     * Sets the active ItoSettings model
     * 
     * @param activeSettings The active ItoSettings model
     */
    public void setActiveSettings(ItoSettings activeSettings)
    {
        this.activeSettings = activeSettings;
    }

    /**
     * @param out to write object
     * @throws IOException when writing fails
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Deleted settings are not written out as active, and this also clears the field on the
        // live object.
        if (this.activeSettings != null && this.activeSettings.isDeleted())
        {
            this.activeSettings = null;
        }
        out.defaultWriteObject();
    }

    /**
     * @param stream to read objects from
     * @throws IOException when reading fails
     * @throws ClassNotFoundException when a serialized class is not found
     */
    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException
    {
        // Fields are read by name instead of with defaultReadObject. This lets streams with the
        // older layout, which carry settingsList, still load.
        ObjectInputStream.GetField fields = stream.readFields();

        this.activeSettings = (ItoSettings) fields.get("activeSettings", null);

        // older saved models kept the ItoSettings in a list field
        final ObjectStreamClass objectStreamClass = fields.getObjectStreamClass();
        // getField returns null when the stream has no such field.
        ObjectStreamField field = objectStreamClass.getField("settingsList");
        // field isn't null if the stream has that list
        if (field != null)
        {
            List<ItoSettings> settings = (List<ItoSettings>) fields.get("settingsList", null);
            for (ItoSettings itoSettings : settings)
            {
                // Entries from the old list become regular children of this model.
                add(itoSettings);
            }
        }
    }

}
