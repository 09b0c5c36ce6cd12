package com.renlerex.saf.plugins.archicadplugin;

import com.renlerex.sae.cad.NewArchiCadInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.buildingservices.SElectricAppliance;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowController;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowMovingDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTreatmentDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SSwitchingDevice;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IModel;

import java.io.File;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * This holds the per-class type source preferences and the ArchiCAD interface used to link
 * ArchiCAD files to SMC models.
 */
public abstract class ArchicadPlugin extends CadPlugin {

    /**
     * User preference store/reader.
     */
    private static Preferences userPref = Preferences
                 .userNodeForPackage(ArchicadPlugin.class);

    /**
     * True if Archicad is used (indicated by the -ac command line parameter).
     */
    public static final boolean archicadInUse =
        Application.hasCommandLineArgument("-ac");

    /**
     * Prefix of the preference keys for type sources.
     */
    private static final String KEY_PREFIX = "typesource_";

    /**
     * Default type source values per class.
     */
    private static final Object[][] DEFAULT_TYPE_SOURCES = {
        { SWall.class, "true" },
        { SBeam.class, "true" },
        { SColumn.class, "true" },
        { SWindow.class, "false" },
        { SDoor.class, "false" },
        { SObject.class, "true" },
        { SStair.class, "true" },
        { SFurniture.class, "true" },
        { SSlab.class, "true" },
        { SRoof.class, "false" },
        { SSpace.class, "true" },
        { SLightFixture.class, "true" },
        { SCurtainWall.class, "true" },
        { SRailing.class, "true" },
        { SFlowMovingDevice.class, "true" },
        { SFlowFitting.class, "true" },
        { SFlowController.class, "true" },
        { SFlowTreatmentDevice.class, "true" },
        { SFlowSegment.class, "true" },
        { SFlowStorageDevice.class, "true" },
        { SFlowTerminal.class, "true" },
        { SSwitchingDevice.class, "true" },
        { SElectricAppliance.class, "true" },
        { SRamp.class, "true" },
        { SCovering.class, "true" },
        { SFooting.class, "true" }
    };

    private NewArchiCadInterface newInterface = null;
    private NewArchiCadInterface activeInterface = null;

    /**
     * Set preferences
     *
     * @param clazz
     * @param value
     */
    public void writePreference(Class<?> clazz, Boolean value) {

        String className = clazz.getName();
        // The key uses only the simple class name, for example SWall becomes "typesource_SWall".
        // Two classes with the same simple name in different packages would share one key.
        String key = KEY_PREFIX + className.substring(className.lastIndexOf(".") + 1);
        // A null value leaves any stored preference unchanged.
        if (value != null) {
            String stringValue = Boolean.toString(value);
            userPref.put(key, stringValue);
        }
    }

    /**
     * Default Map between type&source object to be used during each new model importation.
     *
     * @return returns hash-map with type&source default values.
     */
    public HashMap<Class<?>, Boolean> getTypeSourceMap() {
        // Capacity is double the entry count: 26 entries give 52, which rounds up to 64 with a
        // threshold of 48, so the map never resizes.
        HashMap<Class<?>, Boolean> typeSourceMap =
            new HashMap<Class<?>, Boolean>(DEFAULT_TYPE_SOURCES.length * 2);

        for (int i = 0; i < DEFAULT_TYPE_SOURCES.length; i++) {
            Class<?> clazz = (Class<?>) DEFAULT_TYPE_SOURCES[i][0];
            String defaultValue = (String) DEFAULT_TYPE_SOURCES[i][1];

            String className = clazz.getName();
            String key = KEY_PREFIX + className.substring(className.lastIndexOf(".") + 1);
            // Boolean.valueOf is true only for "true" in any case. Any other stored string reads
            // as false.
            Boolean value = Boolean.valueOf(userPref.get(key, defaultValue));

            typeSourceMap.put(clazz, value);
        }

        return typeSourceMap;
    }

    /**
     * Get or create a new ArchiCadInterface.
     * @return newInterface
     */
    private NewArchiCadInterface getNewInterface() {
        // The interface is created and registered with Session once. An interface supplied through
        // setNewInterface is not registered here.
        if (newInterface == null) {
            newInterface = new NewArchiCadInterface();
            newInterface.setRole("NewArchiCad");
            Session.addExternalProgramInterface(newInterface);
        }
        return newInterface;
    }

    /**
     * Set the new ArchiCadInterface.
     * @param newInterface, an archiCadInterface that can be used internally.
     */
    public void setNewInterface(NewArchiCadInterface newInterface) {
        this.newInterface = newInterface;
    }

    /**
     * Get the current active ArchiCadInterface.
     * @return the active interface.
     */
    public NewArchiCadInterface getInterface() {
        // If no active interface was set, this falls back to the lazily created one.
        if (activeInterface == null) {
            activeInterface = getNewInterface();
        }
        return activeInterface;
    }

    /**
     * Set the current ArchiCadInterface.
     * @param activeInterface, an archiCadInterface that can be used internally.
     */
    public void setActiveInterface(NewArchiCadInterface activeInterface) {
        this.activeInterface = activeInterface;
    }

    /**
     * If SMC needs to be linked, a warning dialog will be opened to indicate whether SMC should opened at the current model path.
     * @param acModelPath, the current path of ArchiCAD model.
     * @param productModelPath, the current path of SMC model
     */
    public boolean checkModels(String acModelPath, String productModelPath) {

        File currentACModel = new File(acModelPath);
        String currentSMCModel = productModelPath;

        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();

        //If SMC model needs to be loaded or not.
        if (currentSMCModel.isEmpty()) {
            saveAndCloseCurrentModelAsRequested(true);
            return true;
        }

        if (currentModel != null && currentModel.getIsNew()) {
            return true;
        }

        String role = getInterface().getRole();
        // File.equals compares paths as given, not canonical paths, so the same file spelled
        // differently counts as not linked.
        if (currentModel != null
                && currentModel.getExternalFile(role) != null
                && currentACModel.equals(currentModel.getExternalFile(role).getFile())) {
            return true;
        }

        // The suffix check is case-sensitive, so ".SMC" is treated as not an SMC model.
        if (!currentSMCModel.endsWith(".smc")) {
            saveAndCloseCurrentModelAsRequested(true);
            return true;
        }

        ApplicationFrame frame = Application.getApplication().getFrame();
        frame.toFront();
        int iOption = JOptionPane.showConfirmDialog(
                frame,
                getResources().getString("SMCArchiCadPlugin.AC_MODEL_IS_LINKED_TO_SMC_MODEL")
                + "\n" + currentSMCModel, "",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Answering No, or closing the dialog, closes the current model and returns true without
        // opening the linked one.
        if (iOption != JOptionPane.YES_OPTION) { // Other than "Yes" option
            saveAndCloseCurrentModelAsRequested(true);
            return true;
        }

        //Check if file still exists.
        File cuSMCfile = new File(currentSMCModel);
        // isFile() is also false for a directory path.
        if (!cuSMCfile.isFile()) {
            int iOptionwarn = JOptionPane.showConfirmDialog(
                    frame,
                    getResources().getString("SMCArchiCadPlugin.SMC_MODEL_NOT_FOUND_LOCATE"),
                    getResources().getString("SMCArchiCadPlugin.FILE_NOT_FOUND"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (iOptionwarn == JOptionPane.YES_OPTION) { //Show file dialog
                IModel[] nmodel = ProductModelHandlingPlugin
                        .getInstance()
                        .getOpenAction()
                        .openModel(frame);

                // Cancelling the file chooser falls through to closing the current model and
                // returning true.
                if (nmodel != null) {
                    // Opening a model already closes the previous one in single-model mode.
                    if (currentModel != null && !currentModel.isDeleted()) {
                        ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(frame, currentModel);
                    }
                    return acCheckModelsWarn(currentACModel);
                }
            }

            saveAndCloseCurrentModelAsRequested(true);
            return true;
        }

        // Unload current model and load linked model
        if (currentModel != null) {
            saveAndCloseCurrentModelAsRequested(true);
        }

        // Read again after the close above, because the close can leave a model open.
        SModel existingModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // A new model with fewer than four components is closed without a save prompt.
        if (existingModel != null && existingModel.getIsNew() && existingModel.getComponentCount() < 4) {
            // Existing model is empty, close it without prompting for saving.
            ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(null, existingModel, true);
        }

        // Load SMC model
        ProductModelHandlingPlugin.getInstance().getOpenAction().openModel(new File(currentSMCModel));
        return acCheckModelsWarn(currentACModel);

    }

    /**
     * Warnng message in case that Saved model in ArchiCAD may be different from the loaded model in SMC.
     * @param acFile
     * @return boolean
     */
    private boolean acCheckModelsWarn(File acFile) {

        ApplicationFrame frame = Application.getApplication().getFrame();
        frame.toFront();
        int iOptionwarn = JOptionPane.showConfirmDialog(
                frame,
                getResources().getString("SMCArchiCadPlugin.AC_MODEL_AND_SMC_MODEL_MAY_NOT_BE_IN_SYNC"),
                getResources().getString("SMCArchiCadPlugin.AC_MODEL_MAY_HAVE_BEEN_MODIFIED"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        // Only Yes links the ArchiCAD file. No returns false and leaves the model unlinked.
        if (iOptionwarn == JOptionPane.YES_OPTION) { // YES_OPTION
            getInterface().assignExternalFile(acFile);
            return true;
        }

        return false;
    }

    /**
     * Saving and closing model as requested.
     * @param closeNeeded, true to close the current model, false to save it.
     */
    public boolean saveAndCloseCurrentModelAsRequested(boolean closeNeeded){
        // The frame is raised first so any save or close prompt appears in front.
        Application.getApplication().getFrame().toFront();
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model != null) {
            if (closeNeeded) {
                ProductModelHandlingPlugin.getInstance().getCloseAction().closeModel(Application.getApplication().getFrame(),
                        model);
                // This returns false if the close was not completed and the model still exists.
                return model.isDeleted();
            } else {
                // With closeNeeded false the model is saved, stays open, and the method returns
                // true.
                ProductModelHandlingPlugin.getInstance().getSaveAction().saveModel(model, Application.getApplication().getFrame());
            }
        }
        return true;
    }

}
