/*
 * Keeps the window title, the busy flags and the ArchiCAD link in step with the current model by
 * reacting to state-change events from other plugins. It also supplies this plugin's settings
 * action, resources and icon. update is the single entry point for events. It first prints any
 * exception that a busy-state event carries, then branches on the event class (model handling,
 * model checking or CAD) and on its type constant. Import start and end events set and clear busy
 * state in matching pairs, so a start event with no end event leaves the plugins busy. Several CAD
 * events ask the ArchiCAD plugin to save and close the current model.
 */
package com.renlerex.modelchecker.plugins.modelchecking;

import com.renlerex.icons.Icons;
import com.renlerex.modelchecker.core.ModelChecker;
import com.renlerex.modelchecker.core.SmcPerspective;
import com.renlerex.modelchecker.plugins.archicadplugin.SMCArchiCadPlugin;
import com.renlerex.sae.cad.DefaultInterface;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.ExternalProgramInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginBusyStateChangedEvent;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class ModelCheckingPlugin extends DefaultPlugIn {
    /**
     * Shutdown does no work here, and this method never throws PlugInExitException.
     */
    @Override
    public void exit() throws PlugInExitException {}

    /** The show settings action container */
    private ShowSettingsAction showSettingsAction = null;

    /**
     * Gets the show settings action.
     *
     * @return the show settings action
     */
    private ShowSettingsAction getShowSettingsAction() {
        // Created on first use and cached, so every call to getShowSettingsActions returns the
        // same action instance.
        if (showSettingsAction == null) {
            showSettingsAction = new ShowSettingsAction(
                    this, "ShowSettingsAction.General", getResources(), 0, null) {
                private static final long serialVersionUID = 1L;

                @Override
                public PluginSettingsPanel[] getSettingsPanels() {
                    // The panels come from the running application, which must be a ModelChecker;
                    // any other Application subclass makes this cast throw ClassCastException.
                    return ((ModelChecker) Application.getApplication()).getSettingsPanels();
                }
            };
            // The settings panels are shown in the dialog without a tabbed pane.
            showSettingsAction.setUseTabbedPaneInDialog(false);
        }
        return showSettingsAction;
    }

    @Override
    public ShowSettingsAction[] getShowSettingsActions() {
        return new ShowSettingsAction[] {getShowSettingsAction()};
    }

    /**
     * Prints the exception carried by the event to standard error.
     *
     * @param psce
     *            the event describing the plugin's new status
     */
    private void showException(PluginBusyStateChangedEvent psce) {
        if (psce.getException() == null) {
            return;
        }

        // The whole stack trace is collected in memory first, so it reaches standard error in one
        // println call rather than line by line.
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final PrintStream printStream = new PrintStream(byteStream, false);
        psce.getException().printStackTrace(printStream);

        System.err.println(byteStream.toString());
    }

    @Override
    public void update(PluginStateChangedEvent event) {
        // This runs before the branches below and whatever the event type is.
        // ModelCheckingPluginStateChangedEvent extends PluginBusyStateChangedEvent, so its
        // exceptions are printed here too.
        if (event instanceof PluginBusyStateChangedEvent
                && ((PluginBusyStateChangedEvent) event).getException() != null) {
            showException((PluginBusyStateChangedEvent) event);
        }

        // Model-handling events count only when they come from the ProductModelHandlingPlugin
        // singleton, checked by reference identity.
        if (event instanceof ModelHandlingPluginStateChangedEvent
                && event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            @SuppressWarnings("unchecked")
            ModelHandlingPluginStateChangedEvent<SModel> mhpe =
                    (ModelHandlingPluginStateChangedEvent<SModel>) event;

            if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED
                    || mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_SECURITY_SETTINGS_CHANGED) {
                // Opening a model or changing its security settings only refreshes the perspective
                // name.
                SmcPerspective.getInstance().updateName();
            } else if (mhpe.getType().equals(ModelHandlingPluginStateEventTypes.MODEL_SAVED)
                    || mhpe.getType().equals(ModelHandlingPluginStateEventTypes.MODEL_SAVED_AS)) {
                // A save or save-as refreshes the name first, then may notify ArchiCAD.
                SmcPerspective.getInstance().updateName();
                // ArchiCAD is told about the save only when it is in use and its interface status
                // is STARTED.
                if (ArchicadPlugin.archicadInUse) {
                    // Both conditions must hold: ArchiCAD is flagged as in use and its external
                    // interface reports STARTED. Otherwise the save is not forwarded.
                    if (SMCArchiCadPlugin.getInstance()
                            .getInterface()
                            .getStatus() == ExternalProgramInterface.STARTED) {
                        SMCArchiCadPlugin.getInstance().sendModelSaved(mhpe.getModel());
                    }
                }
            } else if (mhpe.getType().equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED)) {
                SmcPerspective.getInstance().updateName();
            }
        } else if (event instanceof ModelCheckingPluginStateChangedEvent) {
            ModelCheckingPluginStateChangedEvent mcpce = (ModelCheckingPluginStateChangedEvent) event;
            if (mcpce.getType().equals(ModelCheckingPluginStateEventTypes.IFC_IMPORT_STARTED)) {
                // IFC_IMPORT_STARTED marks this plugin busy until the matching IFC_IMPORT_ENDED
                // event arrives.
                setBusy(true);
            } else if (mcpce.getType().equals(ModelCheckingPluginStateEventTypes.IFC_IMPORT_ENDED)) {
                // The name is refreshed before busy is cleared, so it already reflects the
                // imported model.
                SmcPerspective.getInstance().updateName();
                setBusy(false);
            }
        } else if (event instanceof CadPluginStateChangedEvent) {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
            if (cpsce.getType().equals(CadPluginStateEventTypes.MODEL_OPENED)) {
                // The first parameter must be a String file path; any other type makes this cast
                // throw ClassCastException.
                File cadFile = new File((String) cpsce.getParams()[0]);
                SModel model = ModelChecker.getModelHandlingPlugin().getCurrentModel();
                // The event source must be a DefaultInterface. Its role selects which of the
                // model's external files is compared.
                String role = ((DefaultInterface) cpsce.getSource()).getRole();
                // If the model links "plan1" for this role and CAD opens "plan2", the files differ
                // and the current model is saved and closed. Nothing happens if the files are
                // equal, no model is open, or no file is linked for the role.
                if (model != null && model.getExternalFile(role) != null
                        && !cadFile.equals(model.getExternalFile(role).getFile())) {

                    // Passes true, as the quit, closed and mismatched-save branches also do; only
                    // MODEL_NEW passes false.
                    SMCArchiCadPlugin.getInstance().saveAndCloseCurrentModelAsRequested(true);
                }
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.CAD_QUIT)) {
                SModel model = ModelChecker.getModelHandlingPlugin().getCurrentModel();
                if (model != null) {
                    SMCArchiCadPlugin.getInstance().saveAndCloseCurrentModelAsRequested(true);
                }
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.IMPORT_STARTED)) {
                // Rendering stops before the import changes the model. Both this plugin and the
                // product model plugin are marked busy until IMPORT_ENDED.
                Java3dPlugin.getInstance().stopRendering();
                ProductModelHandlingPlugin.getInstance().setBusy(true);
                setBusy(true);
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.IMPORT_ENDED)) {
                // The CAD event itself is passed as the update source, together with the current
                // model.
                ProductModelHandlingPlugin.getInstance().updateModel(
                        ProductModelHandlingPlugin.getInstance().getCurrentModel(),
                        cpsce);
                SmcPerspective.getInstance().updateName();
                // Busy is cleared on both plugins only after the model update and the name refresh
                // have finished.
                ProductModelHandlingPlugin.getInstance().setBusy(false);
                setBusy(false);
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.MODEL_CLOSED)) {
                // Unlike MODEL_OPENED and MODEL_SAVED, closing in CAD always triggers
                // save-and-close, with no file comparison.
                SMCArchiCadPlugin.getInstance().saveAndCloseCurrentModelAsRequested(true);
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.MODEL_NEW)) {
                SMCArchiCadPlugin.getInstance().saveAndCloseCurrentModelAsRequested(false);
            } else if (cpsce.getType().equals(CadPluginStateEventTypes.MODEL_SAVED)) {
                // Follows the same test as MODEL_OPENED: the current model must exist and must
                // have an external file for the source's role.
                SModel model = ModelChecker.getModelHandlingPlugin().getCurrentModel();
                if (model != null) {
                    String role = ((DefaultInterface) cpsce.getSource()).getRole();
                    ExternalFile eFile = model.getExternalFile(role);
                    if (eFile != null) {
                        File newFile = new File((String) cpsce.getParams()[0]);

                        // Saving under a different path than the linked file counts as leaving the
                        // model, so the model is saved and closed.
                        if (!newFile.equals(eFile.getFile())) {
                            SMCArchiCadPlugin.getInstance().saveAndCloseCurrentModelAsRequested(true);
                        }
                    }
                }
            }
        }
    }

    public ResourceBundle initResources(Locale currentLocale) {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle with this base
        // name exists for the locale or its fallbacks.
        return ResourceBundle.getBundle("com.renlerex.modelchecker.plugins.modelchecking.res.ModelChecking",
                currentLocale);
    }

    @Override
    public boolean hasSettingsPanels() {
        // Always true, which pairs with the single settings action above.
        return true;
    }

    @Override
    public Icon getIcon() {
        return Icons.getIcon("/icons/file/general_16x16.png");
    }
}
