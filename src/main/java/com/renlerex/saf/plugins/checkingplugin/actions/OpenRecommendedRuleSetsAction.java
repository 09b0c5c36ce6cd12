/*
 * Decides when the action that opens recommended rule sets is available, adding checking-specific
 * conditions on top of the state set by the inherited handler. These conditions are evaluated only
 * when the superclass left the action enabled. When isSMCMainUser is true, a current product model
 * is enough. Otherwise availability depends on whether a product model is loaded, on the
 * recommended files found by the plugin's open-recommended action, and on roles from the role
 * plugin.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.actions.OpenRecommendedFilesAction;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.util.List;

public final class OpenRecommendedRuleSetsAction
    extends OpenRecommendedFilesAction<ConstraintModel>
{
    private static final long serialVersionUID = 1L;

    public OpenRecommendedRuleSetsAction(CheckingPlugin plugin)
    {
        super(plugin);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Runs first, so isEnabled below reflects the inherited rules, and a disabled result is
        // kept as it is.
        super.reactToPluginEvent(event);
        if (isEnabled()) {
            if (DefaultPlugIn.isSMCMainUser()) {
                setEnabled(ProductModelHandlingPlugin.getInstance().getCurrentModel() != null);
            } else {
                boolean isProductModel = ProductModelHandlingPlugin.getInstance().isModel();
                boolean canBeEnabled = isProductModel
                    && !((ModelHandlingPlugin)getPlugin()).getOpenRecommendedAction()
                        .findRecommendedFiles(false).isEmpty();
                if (ProductModelHandlingPlugin.getInstance().isModel()) {
                    RolePlugin rolePlugin = RolePlugin.getInstance();
                    List<Role> validRoles =
                        rolePlugin.getValidRoles((ModelHandlingPlugin)getPlugin());
                    // Enabled when no role is set yet but at least one valid role exists, or when
                    // at least one recommended file is found.
                    setEnabled((isProductModel && !rolePlugin.isRole() && validRoles.size() > 0)
                        || !((ModelHandlingPlugin)getPlugin()).getOpenRecommendedAction()
                            .findRecommendedFiles(false).isEmpty());
                } else {
                    setEnabled(canBeEnabled);
                }
            }
        }
    }
}
