/*
 * Offers the role currently selected in the role plugin as one entry in a multi-file save dialog,
 * and saves that role on commit if its row is ticked. The role is captured once, when the panel is
 * built, and the file and display name are taken from it whatever model the superclass passes in.
 */
package com.renlerex.saf.plugins.roleplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.saf.core.ui.AbstractMultiFileSavePanel;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

public final class SaveRolePanel<T extends Resource>
    extends AbstractMultiFileSavePanel<T>
{

    private static final long serialVersionUID = 1L;

    /**
     * Read once at construction, so a later change of the current role does not reach this panel.
     */
    private Role role = RolePlugin.getInstance().getCurrentRole();

    public SaveRolePanel(Vector<Resource> resource) {
        super(RolePlugin.getInstance().getString("SaveRolePanel.panelName"), //$NON-NLS-1$
            Icons.getIcon("/icons/file/roles_16x16.png"), (Collection<T>) resource, true, //$NON-NLS-1$
            true);
        setOrder(400);
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean commit() {
        // Only one item in the file table, so check whether it's selected
        if (getTable().getRowCount() > 0
            && Boolean.TRUE.equals(getTable().getValueAt(0, 0)))
        {
            // The panel's commit result is whatever the plugin's save reports.
            return RolePlugin.getInstance().saveChangedRole();
        }
        // An empty table or an unticked row means there is nothing to save, which counts as
        // success.
        return true;
    }
    
    @Override
    protected File getFile(T model) {
        // Gives null when the role's resource is not a ResourceFile, for example when it has no
        // file behind it.
        Resource resource = role.getRoleResource();
        return resource instanceof ResourceFile ? ((ResourceFile)resource).getFile()
            : null;
    }

    @Override
    protected String getDisplayName(T model) {
        return role.getName();
    }

}
