/*
 * Model-handling plugin that installs the SMC open, save and close actions and picks the model
 * file extension from the license type. updateModel is the main path. fixOldModelStructure may
 * first wrap a flat model in a new root, then the superclass update runs. After that, unused
 * mapping sources are pruned, the volume is cleared, and the 3D view is rebuilt on the Swing event
 * thread. Checked constraint models then have their results cleaned, and the model is flagged
 * modified unless the open action caused the update. openRecentFile routes a chosen file to model
 * opening, IFC import or merge, or DWG import.
 */
package com.renlerex.modelchecker.plugins.modelhandling;

import com.renlerex.icons.Icons;
import com.renlerex.modelchecker.plugins.modelhandling.actions.CloseSMCModelAction;
import com.renlerex.modelchecker.plugins.modelhandling.actions.OpenSMCModelAction;
import com.renlerex.modelchecker.plugins.modelhandling.actions.SaveAsSMCModelAction;
import com.renlerex.modelchecker.plugins.modelhandling.actions.SaveSMCModelAction;
import com.renlerex.sae.cad.Java3dInterface;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.smp.UserInfo;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.BackwardLinkedResourceBundle;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector3d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SMCModelHandlingPlugin extends ProductModelHandlingPlugin {

    private static final Logger LOG = LoggerFactory.getLogger(SMCModelHandlingPlugin.class);

    /**
     * The constructor.
     */
    public SMCModelHandlingPlugin(ProductModelFactory modelFactory) {
        super(modelFactory);
        
        setSaveAsAction(new SaveAsSMCModelAction(this, false));
        setSaveAction(new SaveSMCModelAction(this, false));
        setOpenAction(new OpenSMCModelAction(this));
        setCloseAction(new CloseSMCModelAction(this));

        // This filter has no extension and is kept for any license type not matched below; its
        // description is still set.
        FileTypeFilter fileTypeFilter = new FileTypeFilter();

        // The file extension depends on the license type
        UserInfo.LicenseType type = UserInfo.getInstance().getType();
        // SMC or SU licenses use "smc", SMC_TRIAL uses "smct", and SMV_FREE or SMV_PRO use "smv".
        // A null or other type keeps the plain filter, because equals is called on the constant.
        if (UserInfo.LicenseType.SMC.equals(type) || UserInfo.LicenseType.SU.equals(type)) {
            fileTypeFilter = new FileTypeFilter("smc");
        } else if (UserInfo.LicenseType.SMC_TRIAL.equals(type)) {
            fileTypeFilter = new FileTypeFilter("smct");
        } else if (UserInfo.LicenseType.SMV_FREE.equals(type) || UserInfo.LicenseType.SMV_PRO.equals(type)){
            fileTypeFilter = new FileTypeFilter("smv");
        }

        fileTypeFilter.setDescription(getString("OpenModelAction.MODEL"));
        setFileFilter(fileTypeFilter);

        // Only one model can be open at a time.
        setMultiModelEnabled(false);
    }

    @Override
    public ResourceBundle initResources(Locale locale) {
        ResourceBundle parent = super.initResources(locale);

        ResourceBundle child = ResourceBundle.getBundle("com.renlerex.modelchecker.plugins.modelhandling.res.ModelHandling",
                                                        locale);
        // The framework's model-handling bundle and this package's bundle are combined into one
        // bundle.
        BackwardLinkedResourceBundle bundle = new BackwardLinkedResourceBundle(parent, child);
        return bundle;
    }

    public void initialize() {
        // When ArchiCAD is in use, the open action is disabled.
        if (ArchicadPlugin.archicadInUse) {
            getOpenAction().setEnabled(false);
        }
    }

    protected void openRecentFile(File file) {
        // Ignored while busy, or in viewer mode when a model is already open
        if (isBusy() || CheckingPlugin.getInstance().isBusy()) {
            return;
        }
        
        IModel currentModel = getCurrentModel();
        // In a viewer session, recent files are ignored whenever a model is already open. This
        // also covers IFC merges.
        if (currentModel != null && Session.isViewer()) {
            return;
        }

        // A native model file opens only when nothing is open; otherwise a dialog explains that
        // merging is not possible.
        if (ProductModelHandlingPlugin.isValidFile(file)) {
            if (currentModel == null) {
                getOpenAction().openModel(file);                
            } else {
                String title = getString("SMCModelHandlingPlugin.CANNOT_MERGE.Title");
                String message = getString("SMCModelHandlingPlugin.CANNOT_MERGE");
                JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);    
            }
            
        } else if (IFC_FILTER.accept(file)) {
            if (currentModel == null) {
                IfcPlugin.getInstance().getImportIFCAction().importIfcModel(file);
            } else {
                IfcPlugin.getInstance().getMergeIfcAction().importIfcModel(file);
            }
            
        } else if (DWG_FILTER.accept(file) && DwgPlugin.getInstance().isAvailable()) {
            DwgPlugin.getInstance().getImportDwgAction().importDwgFile(file);
        }
    }

    private SModel fixOldModelStructure(SModel model) {
        // A model that contains no nested SModel entities is treated as the old flat layout and
        // gets wrapped.
        Enumeration models = model.getEntities(SModel.class);
        if (!models.hasMoreElements()) {
            // For example, a flat model M becomes a child of a new root R, and M's constraint
            // models are also added to R.
            SModel newRoot = new SModel();
            newRoot.add(model);

            // Move the constraint models to the new root
            ConstraintModel[] constraintModels = model.getConstraintModels();
            for (int i = 0; i < constraintModels.length; i++) {
                newRoot.add(constraintModels[i]);
            }

            try {
                // The file is moved to the new root. If this fails, the stack trace is printed and
                // the root continues without a file.
                newRoot.setFile(model.getFile());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The new root becomes current before the old model is removed from the plugin's model
            // list and the root is added.
            setCurrentModel(newRoot);
            removeModel(model);
            addModel(newRoot);
            model = newRoot;
        }
        return model;
    }

    @Override
    public void updateModel(SModel model, final Object source) {
        // A null model skips the restructuring but is still passed to the superclass.
        if (model != null) {
            model = fixOldModelStructure(model);
        }

        super.updateModel(model, source);
        if (model != null) {

            // The elapsed milliseconds for pruning are logged below.
            long start = System.currentTimeMillis();
            model.removeUnusedMappingSources();

            // Remove unused geometries in the sub-models as well
            SModel[] subModels = model.findAll(SModel.class);
            // Sub-models are pruned separately after the root.
            for (SModel sm : subModels) {
                sm.removeUnusedMappingSources();
            }

            LOG.info("Removed unused geometries. Time: " + (System.currentTimeMillis() - start));

            // The volume value is cleared on every non-null update.
            model.volume.removeValue();

            try {
                // Geometry failures are printed rather than thrown, so door and window assignment,
                // result cleaning and the modified flag still run.
                initGeometry(source);
            } catch (Exception e) {
                e.printStackTrace();
            }

            model.assignOpeningGeometriesToDoorsAndWindows();
        }

        // Runs even when the model is null, so checked results are cleaned whenever an update
        // happens.
        handleCheckedCsets();

        if (model != null) {
            // Only updates whose source is an OpenSMCModelAction leave the modified flag
            // untouched.
            if (!(source instanceof OpenSMCModelAction)) {
                // Models not opened from a file are marked as modified
                setModelModified(true);
            }
        }
    }

    /**
     * Cleans the results of the checked constraint models.
     */
    private void handleCheckedCsets() {
        Collection<ConstraintModel> csets = CheckingPlugin.getInstance().getModels();

        for (ConstraintModel cset : csets) {
            // Only checked constraint models have their results cleaned; unchecked ones keep
            // theirs.
            if (cset.isChecked()) {
                cset.cleanResults();
            }
        }
    }

    /**
     * Initializes the 3D view.
     *
     * @param source The object describing the source of this action.
     */
    private void initGeometry(final Object source) {
        final Java3dInterface j3d =
                (Java3dInterface) Session.getExternalProgramInterface(Java3dInterface.class);

        // Reads the current model instead of a parameter. A null current model would throw
        // NullPointerException on the next line.
        SModel model = getCurrentModel();
        // A placeholder "Untitledj3d" file under the "defaultCadInterface" role is linked and
        // opened once per model, only if the role has no file yet.
        if (model.getExternalFile("defaultCadInterface") == null) {
            // Use default cad interface
            ExternalFile eFile = new ExternalFile(new java.io.File("Untitledj3d"), "defaultCadInterface");
            model.addExternalFile(eFile);
            try {
                j3d.open(eFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Swing views must be built on the event dispatch thread. invokeAndWait blocks the caller
        // until the view is shown, so door and window assignment runs afterwards.
        if (SwingUtilities.isEventDispatchThread()) {
            showGeometry(j3d, source);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        showGeometry(j3d, source);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the 3D view.
     *
     * @param j3d The Java3dInterface
     * @param source The object describing the source of this action.
     */
    private void showGeometry(Java3dInterface j3d, Object source) {
        // Defaults to an empty list; only a CAD event can supply components to hide.
        Collection<IComponent> hidden = Collections.emptyList();

        if (source instanceof CadPluginStateChangedEvent) {
            CadPluginStateChangedEvent event = (CadPluginStateChangedEvent) source;
            Object[] params = event.getParams();
            // A Collection in the first parameter is taken as the components to hide. A String
            // path, as the CAD open and save events use, is left alone.
            if (params != null && params.length > 0 && params[0] instanceof Collection<?>) {
                hidden = (Collection<IComponent>) params[0]; // Components to hide
            }
        }

        // Create presentations for the geometric entities
        Java3dPlugin.getInstance().stopRendering();
        j3d.createPresentations(Application.getApplication().getFrame(), GEntity.class);

        ThreeDView threeDView = Java3dPlugin.getInstance().getThreeDView();
        CanvasPanel canvasPanel = threeDView.getCanvasPanel();
        // On the first display no canvas exists. A perspective camera looking from direction (2,
        // -3, 1) is created, and the hidden set is not applied in this case.
        if (canvasPanel == null) {
            String targetViewId = threeDView.getUniqueId();
            PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();
            // The layout is switched to the one containing the 3D view only in SMC or viewer-pro
            // sessions.
            if (Session.isSmcOrViewerPro()) {
                perspectivePanel.switchToLayoutContainingView(targetViewId, false);
            }
            canvasPanel = Java3dPlugin.getInstance().getEngine().createCanvasPanel();
            canvasPanel.getCamera().setOrthogonalMode(false);
            canvasPanel.getCamera().lookFromDirection(new Vector3d(2.0, -3.0, 1.0), 0L);

            threeDView.setCanvasPanel(canvasPanel);
        } else {
            if (hidden != null) {
                // On later updates, the collected components are hidden in the existing scene.
                Java3dPlugin.getInstance().getSceneModel().setVisible(hidden, false);
            }
        }
        Java3dPlugin.getInstance().startRendering();
    }

    @Override
    public Icon getIcon() {
         return Icons.getIcon("/icons/menu/material_16x16.png");
    }
}
