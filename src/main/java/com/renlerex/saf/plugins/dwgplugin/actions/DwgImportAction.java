package com.renlerex.saf.plugins.dwgplugin.actions;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.archicadplugin.ArchicadPlugin;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgFile;
import com.renlerex.saf.plugins.dwgplugin.DwgIntegration;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgResult;
import com.renlerex.saf.plugins.dwgplugin.DwgSupport;
import com.renlerex.saf.plugins.dwgplugin.data.DwgMonitor;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ModelDomainAndCategoryDialog;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This is a GUI action class for importing DWG files to the current model.
 */
public final class DwgImportAction extends AbstractPluginAction<DwgPlugin>
{
	/**
	 * Analytics event under which each successful file's import duration is tracked.
	 */
	private static final String DURATION_EVENT_NAME = "DWG_FILE_IMPORT_DURATION";

	/** The serial version UID required for a serializable object. */
	private static final long serialVersionUID = 1L;

	/** Known non-ifc supporting modeling applications. */
	private static final String[] ifcApplications = { "Allplan", "ArchiCAD", "AutoCAD Architecture",
			"Autodesk Architectural Desktop", "AutoCAD MEP", "bocad", "Building Services", "CadDuct", "CADiE",
			"CIS/2", "ESA PT", "DDS", "MagiCAD-R", "MagiCAD-E", "MagiCAD*", "Revit Architecture", "Revit MEP",
			"Revit Structural", "Revit Structure", "Revit", "ScaleCAD", "SDS/2", "Tekla Structures", "TriForma" };

	/** Whether the user should be asked whether to proceed without ifc data. */
	private boolean isConfirmationAsked = true;

	/**
	 * Class constructor
	 */
	public DwgImportAction(DwgPlugin plugin)
	{
		super(plugin, "DwgImportAction", 1);
	}

	/**
	 * Performs the importing of the DWG file.
	 *
	 * @param e
	 *        the action event.
	 */
	@Override
	public void performAction(ActionEvent e)
	{
		if (!isEnoughModules()) {
			return; // not enough modules
		}
		final DwgPlugin dwgPlugin = getPlugin();
		if (!DwgPlugin.getInstance().isAvailable()) {
			return;
		}

		SwingWorker worker = new SwingWorker("Import Dwg")
		{
			@Override
			public Object construct()
			{
				// Set busy flags
				dwgPlugin.setBusy(true);
				ProductModelHandlingPlugin.getInstance().setBusy(true);

				// One step below the worker's current priority. Thread.setPriority throws
				// IllegalArgumentException if this falls below Thread.MIN_PRIORITY.
				Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);
				try {
					JFrame parent = Application.getApplication().getFrame();
					File[] importFiles = null;

					File recentPath = RecentResource.getRecentDirectory(ResourceType.Model.name());

					JFileChooser chooser = new JFileChooser(recentPath);
					String title = DwgImportAction.this.getPlugin().getResources().getString("DwgImportAction.TITLE");

					chooser.setDialogTitle(title);
					chooser.setFileFilter(ProductModelHandlingPlugin.DWG_FILTER);
					chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					chooser.setMultiSelectionEnabled(true);

					int returnVal = chooser.showOpenDialog(parent);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						if (chooser.isMultiSelectionEnabled()) {
							importFiles = chooser.getSelectedFiles();
						} else {
							importFiles = new File[] { chooser.getSelectedFile() };
						}
					}

					// A cancelled chooser leaves importFiles null, so nothing is imported.
					if (importFiles != null && importFiles.length > 0) {
						List<File> files = Arrays.asList(importFiles);
						importDwgFiles(files);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Reports the failure first. The plain reset below then clears the busy flag
					// again.
					dwgPlugin.setBusy(false, "DWG import failed", ex);
				}

				// Reset busy flags.
				dwgPlugin.setBusy(false);
				ProductModelHandlingPlugin.getInstance().setBusy(false);
				return null;
			}
		};
		worker.start();
	}

	/**
	 * Imports the given DWG file to the current model.
	 *
	 * @param file
	 *        The dwg file to be imported.
	 */
	public void importDwgFile(File file)
	{
		List<File> dwgFiles = new ArrayList<>();
		dwgFiles.add(file);
		importDwgFiles(dwgFiles, null, false);
	}

	/**
	 * Imports the given DWG files to the current model.
	 *
	 * @param dwgFiles
	 *        The dwg files to be imported.
	 */
	public void importDwgFiles(List<File> dwgFiles)
	{
		importDwgFiles(dwgFiles, null, false);
	}

	/**
	 * Updates the submodels' contents from the given DWG files.
	 */
	public void updateDwgFiles(SModel[] models)
	{
		File[] files = new File[models.length];
		for (int i = 0; i < models.length; i++) {
			// Every model must have a "DWG" external file, because getFile() is called on it
			// directly.
			files[i] = models[i].getExternalFile("DWG").getFile();
		}
		updateDwgFiles(files, models);
	}

	/**
	 * Updates the submodels' contents from the given DWG files.
	 */
	public void updateDwgFiles(File[] files, SModel[] models)
	{
		// Files and models pair by index: the file at position i is written into models[i], so
		// both arrays must have the same length and order.
		importDwgFiles(Arrays.asList(files), models, true);
	}

	/**
	 * Imports the given DWG files to the current model.
	 *
	 * @param dwgFileList
	 *        The dwg files to be imported.
	 * @param update
	 *        The flag for update instead of import
	 */
	private void importDwgFiles(List<File> dwgFileList, SModel[] models, boolean update)
	{
		if (!isEnoughModules()) {
			return; // not enough modules
		}
		if (!DwgPlugin.getInstance().isAvailable()) {
			return;
		}

		Collection<IComponent> hidden = new HashSet<>();
		Java3dPlugin.getInstance().getSceneModel().getVisible(hidden, false);

		ModelDomainAndCategoryDialog.initInstance();
		ResourceBundle res = getPlugin().getResources();

		DwgPlugin dwgPlugin = getPlugin();
		dwgPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this, dwgPlugin,
				CadPluginStateEventTypes.IMPORT_STARTED, null));

		// Set busy flags:
		dwgPlugin.setBusy(true);
		ProductModelHandlingPlugin pmPlugin = ProductModelHandlingPlugin.getInstance();
		// Read before any file is imported, so IMPORT_ENDED can report whether a model existed
		// when the import began.
		boolean isFreshModel = !pmPlugin.isModel();
		pmPlugin.setBusy(true);

		// changing the mouse pointer to busy
		PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();
		perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ApplicationFrame frame = Application.getApplication().getFrame();

		StringBuilder buffer = new StringBuilder();
		isConfirmationAsked = true;

		ArrayList<SModel> updatedModels = new ArrayList<>();

		// Loop all given file names and import them
		ListIterator<File> iterator = dwgFileList.listIterator();
		while (iterator.hasNext()) {
			int dwgFileIndex = iterator.nextIndex();
			File file = iterator.next();
			// Check that file exists
			if (file != null && file.exists()) {
				// Create progress monitor for this file
				String text = res.getString("DwgMonitor.Message");
				int dwgFilesTotal = dwgFileList.size();
				// The counter appears only for multi-file imports, e.g. the second of three files
				// shows " (2/3)".
				if (dwgFileList.size() > 1) {
					text += " (" + (dwgFileIndex + 1) + "/" + dwgFilesTotal + ")";
				}
				DwgMonitor dwgMonitor = new DwgMonitor(text, dwgFilesTotal);

				// Destination model
				SModel subModel = models != null ? models[dwgFileIndex] : null;

				// Initialize result object
				DwgResult result = new DwgResult();

				// Initialize DwgSupport objects
				DwgSupport dwgSupport = DwgSupport.getInstance(result);
				// When support setup did not at least partly succeed, the file is skipped without
				// a result row.
				if (result.isSomeWhatSucceeded()) {
					long startTimems = System.currentTimeMillis();
					// Notify that DWG file is being opened
					text = res.getString("DwgImportAction.DwgFileOpen");
					// Create a cad file for reading and open it
					DwgFile dwgFile = dwgSupport.createFileForReading(file.getAbsolutePath());
					dwgFile.open(result);
					if (result.isFailed()) {
						addRow(buffer, file.getName(), result.toString());
						continue;
					}

					if (!getConfirmation(dwgFile.getCreatorAppName())) {
						// A declined file gets result code 3 and is skipped.
						addRow(buffer, file.getName(), result.set(3).toString());
						continue;
					}

					// Create an integration object
					DwgIntegration dwgIntegration =
							new DwgIntegration(subModel, file, dwgFile.getCreatorAppName(), (float) dwgFile.getUnitRate());

					// Parse the cad file and close it
					try {
						dwgFile.parseData(dwgIntegration, dwgMonitor);
						result = dwgIntegration.getEndingResult();
						subModel = dwgIntegration.getModel();
						// Stamps the submodel's DWG link with the source file's modification time.
						// It is reached only when parsing did not throw.
						subModel.getExternalFile("DWG").setTimeStamp(file.lastModified());
					} catch (Exception e) {
						// A parse exception is recorded with result code -1 and sent to analytics,
						// and the steps below still run for this file.
						subModel = dwgIntegration.getModel();
						addRow(buffer, file.getName(), result.set(-1).toString());
						e.printStackTrace();
						AnalyticsPlugin.getInstance()
								.track(getClass().getSimpleName(), "importDwgFiles", e);
					} finally {
						// Runs whether parsing succeeded or threw, so the monitor of every opened
						// file is ended.
						dwgMonitor.end();
					}

					// An empty submodel is deleted and given result code 11. It is still added to
					// updatedModels below.
					if (subModel.getComponentCount(SEntity.class, false) > 0) {
						// Model is not empty
						RecentResource.addRecentFiles(ResourceType.Model.name(), 0, file);
						CadPluginStateEventTypes eventType = update ?
								CadPluginStateEventTypes.SUB_UPDATE_ENDED : CadPluginStateEventTypes.SUB_IMPORT_ENDED;
						dwgPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this, dwgPlugin,
								eventType, new Object[] { subModel }));
					} else {
						// Model is empty -> Delete submodel
						subModel.delete();
						result.set(11);
					}

					// Store updated model
					updatedModels.add(subModel);

					LinkedList<DwgResult> parsingResults = dwgIntegration.getParsingResults();

					// Results which shows errors
					if (result.isFailed()) {
						addRow(buffer, file.getName(), result.toString());
					} else if (!result.isFullySucceeded()) {
						StringBuilder errBuffer = new StringBuilder();
						addRow(errBuffer, file.getName(), result.toString());
						// string set of collected errors and warnings
						HashSet<String> xrefSet = new HashSet<>();
						ListIterator<DwgResult> p = parsingResults.listIterator();
						while (p.hasNext()) {
							DwgResult r = p.next();
							xrefSet.add(r.toString());
						}
						Iterator<String> x = xrefSet.iterator();
						while (x.hasNext()) {
							String s = x.next();
							errBuffer.append("- " + s + "\n");
						}
						System.err.println(errBuffer);
					}

					if (!result.isFailed()) {
						Application.getApplication().getStatus()
								.setInfoText(getPlugin().getString("DwgImportAction.ImportEnded"));
						// Measured from before opening, so time spent in the confirmation dialog
						// is included.
						long timeTakenms = System.currentTimeMillis() - startTimems;
						AnalyticsPlugin.getInstance()
								.track(DURATION_EVENT_NAME, "Execution times", timeTakenms);
					}
				}
			}
		}

		// Close current model if nothing was added to it
		SModel model = pmPlugin.getCurrentModel();
		// A current model that holds no SModel after the loop is closed, e.g. when every file on a
		// new model failed or came out empty.
		if (model != null && model.find(SModel.class) == null) {
			pmPlugin.getCloseAction().closeModel(frame, model, true);
		}

		// For updates, UPDATE_ENDED is fired before the general IMPORT_ENDED.
		if (update) {
			dwgPlugin.firePlugInStateChangedEvent(new CadPluginStateChangedEvent(this, dwgPlugin,
					CadPluginStateEventTypes.UPDATE_ENDED, new Object[] { updatedModels }));
		}
		// Carries the component set gathered before the import together with the updated models.
		CadPluginStateChangedEvent cpe = new CadPluginStateChangedEvent(this, dwgPlugin,
				CadPluginStateEventTypes.IMPORT_ENDED, new Object[] { hidden, updatedModels });
		cpe.setIsFreshModel(isFreshModel);
		dwgPlugin.firePlugInStateChangedEvent(cpe);

		// Reset busy flags.
		dwgPlugin.setBusy(false);
		pmPlugin.setBusy(false);
		// resetting the mouse pointer to be default
		perspectivePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent event)
	{
		boolean isCurrentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel() != null;

		// While ArchicadPlugin.archicadInUse is set, the action stays disabled whatever the event
		// is.
		if (ArchicadPlugin.archicadInUse) {
			setEnabled(false);
		} else if (event.getPlugin() == CheckingPlugin.getInstance()) {
			boolean busy = ProductModelHandlingPlugin.getInstance().isBusy() ||
					CheckingPlugin.getInstance().isBusy();
			setEnabled(!busy && isCurrentModel);
		} else if (event instanceof ModelHandlingPluginStateChangedEvent &&
				event.getPlugin() instanceof ProductModelHandlingPlugin) {
			ModelHandlingPluginStateChangedEvent<?> mhpsce = (ModelHandlingPluginStateChangedEvent<?>) event;
			// MODEL_CLOSED disables the action regardless of busy state.
			if (mhpsce.getType().equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED)) {
				setEnabled(false);
			} else {
				setEnabled(isCurrentModel && !event.getPlugin().isBusy());
			}
		} else if (event.getPlugin() instanceof ProductModelHandlingPlugin) {
			setEnabled(isCurrentModel && !event.getPlugin().isBusy());
		}
	}

	private void addRow(StringBuilder buffer, String filename, String resultStr)
	{
		final int FILENAME_LENGTH_MAX = 30;
		// Names longer than 30 characters keep their first 30 and gain "...", so a 40-character
		// name becomes 33 characters. Each row reads "name -> result" followed by a newline.
		if (filename.length() > FILENAME_LENGTH_MAX) {
			filename = filename.substring(0, FILENAME_LENGTH_MAX);
			filename = filename + "...";
		}
		filename = filename + " -> " + resultStr + "\n";
		buffer.append(filename);
	}

	/**
	 * Asks user whether to proceed with non-ifc data
	 *
	 * @param creatorAppName
	 *        the name of the application that created the file
	 * @return true for Yes or Yes to All, false otherwise.
	 */
	private boolean getConfirmation(String creatorAppName)
	{
		// Starts at 1 (Yes), so a file is accepted whenever no question is shown, either because
		// asking is off or because no listed application matches.
		int selection = 1;
		if (isConfirmationAsked) {
			for (int i = 0; i < ifcApplications.length; i++) {
				// Each entry is wrapped in '*' for Operators.MATCHES. The loop stops at the first
				// listed entry that matches, and that entry is the name shown in the message.
				String subStringKey = "*" + ifcApplications[i] + "*";
				if (Operators.MATCHES.accept(creatorAppName, subStringKey)) {
					// Inform user of anticipated lack of ifc data and offer to
					// continue
					ApplicationFrame frame = Application.getApplication().getFrame();
					ResourceBundle res = getPlugin().getResources();
					String message = res.getString("DwgImportAction.NonIfcConfirmationMessage");
					message = MessageFormat.format(message, ifcApplications[i]);
					String title = res.getString("DwgImportAction.NonIfcConfirmationTitle");
					Object[] options = {
							" " + res.getString("DwgImportAction.YesToAll") + " ",
							" " + res.getString("DwgImportAction.Yes") + " ",
							" " + res.getString("DwgImportAction.No") + " " };
					// The option indices are 0 = Yes to All, 1 = Yes, 2 = No, with Yes as the
					// default. Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which
					// counts as No.
					selection = JOptionPane.showOptionDialog(frame, message, title, JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options, 1);
					// "Yes to All" stops further questions
					if (selection == 0) {
						isConfirmationAsked = false;
					}
					break;
				}
			}
		}
		return selection == 0 || selection == 1;
	}
}
