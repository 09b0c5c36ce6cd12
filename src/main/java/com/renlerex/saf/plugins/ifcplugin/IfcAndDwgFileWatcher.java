/*
 * Watches the files imported as sub-models of the current model and reacts when they change on
 * disk. refresh() registers each imported file with the FileWatcher base and maps it to its
 * sub-model. onChange then sorts changed files into IFC, DWG and PDF lists by update strategy:
 * automatic ones go straight into a ModelUpdateTask and the 3D view is shown, while prompt ones
 * collect in a shared action behind a status-bar button. Pressing the button queues one task for
 * the collected models, clears them and hides the button; filesDeleted drops collected models
 * whose file was removed.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.UpdateStrategy;
import com.renlerex.sae.util.FileWatcher;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

final class IfcAndDwgFileWatcher extends FileWatcher {

	/**
	 * Filled by refresh() and read by getModels to map a changed file back to its sub-model; a
	 * changed file missing from this map is ignored.
	 */
	private final HashMap<ExternalFile, SModel> fileToModelMap = new HashMap<ExternalFile, SModel>();

	/**
	 * Status-bar button bound to the pending-updates action, so its text, enabled state and
	 * tooltip follow that action.
	 */
	private final class UpdatesAvailableJButton extends JButton {

		private static final long serialVersionUID = 1L;

		private UpdatesAvailableJButton(UpdatesAvailableAction action) {
            super(action);
        }

		/**
		 * Overwrite this so a tooltip is shown above the update button (not below,
		 * default behavior of JToolTip).
		 */
		@Override
		public Point getToolTipLocation(MouseEvent event) {
			// The tooltip is the text that updateTooltip stores under SHORT_DESCRIPTION, with
			// "<br" separating its lines.
			Action action = getAction();
			String tooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);

			// Count the line breaks in the tooltip
			int start = 0;
			// Counts occurrences of "<br": for "a<br>b<br>c" the loop finds two and ends with
			// lineCount 2.
			int lineCount = 0;
			while (true) {
				start = tooltip.indexOf("<br", start);
				if (start < 0) {
					break;
				}
				lineCount++;
				// Skips past the matched "<br" so the next search does not find the same
				// occurrence again.
				start += 3;
			}
			// A negative y lifts the tooltip above the button by a per-line amount, e.g. two
			// breaks give -30 * 2 = -60; zero breaks or more than seven leave y at 0.
			int yPosition = 0;
			if (lineCount == 1) {
				yPosition = -41 * lineCount;
			} else if (lineCount == 2) {
				yPosition = -30 * lineCount;
			} else if (lineCount == 3) {
				yPosition = -25 * lineCount;
			}
			else if (lineCount == 4) {
				yPosition = -23 * lineCount;
			}
			else if (lineCount == 5) {
				yPosition = -21 * lineCount;
			}
			else if (lineCount == 6) {
				yPosition = -20 * lineCount;
			}
			else if (lineCount == 7) {
				yPosition = -20 * lineCount;
			}
			return new Point(0, yPosition);
		}
	}
	
	/**
	 * Collects the prompt-for-update models reported by onChange until the user presses the
	 * button; sets keep a model that is reported twice from being listed twice.
	 */
	private final class UpdatesAvailableAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;

		/**
		 * Caps the number of files described in the tooltip; any beyond this are summarized by a
		 * count.
		 */
		private static final int MAX_FILE_AMOUNT = 6;

		private final HashSet<SModel> ifcModels = new HashSet<SModel>();

		private final HashSet<SModel> dwgModels = new HashSet<SModel>();
		
		private final HashSet<SModel> pdfModels = new HashSet<SModel>();
		
		// Initialized with the unique id of the 3D view
		private String targetViewId = setTargetViewId(Java3dPlugin.getInstance()
														.getThreeDView().getUniqueId());
		
		private UpdatesAvailableAction() {
			super("IfcAndDwgFileWatcher.UpdatesAvailableAction",
					IfcPlugin.getInstance().getResources(), 0);
			setTargetViewId(Java3dPlugin.getInstance()
					.getThreeDView().getUniqueId());
		}

		@Override
		public void performAction(ActionEvent e) {
			// Copies the sets into new lists before they are cleared below, so the queued task
			// keeps its models.
			IfcPlugin.getInstance().addModelUpdateTask(
                    new ModelUpdateTask(
                            new ArrayList<SModel>(ifcModels),
                            new ArrayList<SModel>(dwgModels),
                            new ArrayList<SModel>(pdfModels)));

            ifcModels.clear();
			dwgModels.clear();
			pdfModels.clear();
			setEnabled(false);
			
			// Hides the button and brings forward the layout holding the target view, the 3D view
			// set at construction.
			getUpdatesAvailableButton().setVisible(false);
			PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();
			perspectivePanel.switchToLayoutContainingView(targetViewId, false);
		}
				
		// Set view name which we want to switch here 
		public String setTargetViewId(String targetViewName) {
			targetViewId = targetViewName;
			return targetViewId;
		}

		/**
		 * Merges newly reported models, enables the action only while something is pending and
		 * rebuilds the tooltip.
		 */
		private void addModels(Collection<SModel> ifcModels, Collection<SModel> dwgModels, Collection<SModel> pdfModels) {
			this.ifcModels.addAll(ifcModels);
			this.dwgModels.addAll(dwgModels);
			this.pdfModels.addAll(pdfModels);
			setEnabled(!this.ifcModels.isEmpty() || !this.dwgModels.isEmpty() || !this.pdfModels.isEmpty());
			updateTooltip();
		}

		public void updateTooltip() {
			// Check which of ifc, dwg and pdf files have a prompt for update strategy and
			// thus need updating. Those get a tooltip with date and hour notification
			/*
			 * ArrayList are used here in order to sort the files alphanumerically
			 * by path
			 */
			ArrayList<SModel> ifc = getModelForUpdate(ifcModels);
			ArrayList<SModel> dwg = getModelForUpdate(dwgModels);
			ArrayList<SModel> pdf = getModelForUpdate(pdfModels);
			
			// index carries over across the three calls, so the cap of six spans all file types: 4
			// IFC, 3 DWG and 2 PDF list 4 IFC and 2 DWG entries and end with index 9.
			StringBuilder tooltip = new StringBuilder();
			int index = 0;
			// Adds ifc, dwg and pdf filenames and times to tooltip, at most 6 files
			index = addToBuffer(ifc, index, tooltip);
			index = addToBuffer(dwg, index, tooltip);
			index = addToBuffer(pdf, index, tooltip);
			// Creating tooltip 
			int otherFilesCount = index - MAX_FILE_AMOUNT;
			// With index 9 the count is 3 and the plural EXTRA_FILES text is added; a count of 1
			// uses EXTRA_FILE, and zero or less adds nothing.
			Object[] otherFiles = new Object[] { new Integer(otherFilesCount) };
			if (otherFilesCount > 0) {
				if (otherFilesCount > 1) {
					String extraFiles = IfcPlugin.getInstance().getString(
							"IfcAndDwgFileWatcher.UpdatesAvailableAction.EXTRA_FILES", otherFiles);
					tooltip.append(extraFiles);
				} else {
					String extraFiles = IfcPlugin.getInstance().getString(
							"IfcAndDwgFileWatcher.UpdatesAvailableAction.EXTRA_FILE", otherFiles);
					tooltip.append(extraFiles);
				}
			}
			// The joined file entries are passed as the argument of the TOOLTIPTITLE resource,
			// which forms the final tooltip.
			String title = IfcPlugin.getInstance().getString(
					"IfcAndDwgFileWatcher.UpdatesAvailableAction.TOOLTIPTITLE", tooltip.toString());
			putValue(SHORT_DESCRIPTION, title);
		}

		/**
		 * Re-filters the set on every call, so models deleted or switched away from prompting
		 * since they were added are left out. An insertion sort orders by path: for paths b, a, c,
		 * b goes in first, a compares at most b and goes to index 0, then c passes a and b and is
		 * appended at the end, giving a, b, c. Equal paths are placed before the existing one.
		 */
		private ArrayList<SModel> getModelForUpdate(HashSet<SModel> models) {
			// Collect the models prompting for update, sorted by file path
			ArrayList<SModel> result = new ArrayList<SModel>();
			for (SModel model : models) {
				if (!model.isDeleted() && model.getUpdateStrategy() == UpdateStrategy.PROMPT_FOR_UPDATE) {
					if (result.size() == 0) {
						result.add(0, model);
					} else {
						for (int i = 0; i < result.size(); i++) {
							SModel comparableModel = result.get(i);
							File comparableFile = ProductModelHandlingPlugin.getImportedFile(
									comparableModel).getFile();
							String comparablePath = comparableFile.getPath();
							File file = ProductModelHandlingPlugin.getImportedFile(model).getFile();
							String filePath = file.getPath();
							int value = filePath.compareTo(comparablePath);
							if (value <= 0) {
								result.add(i, model);
								break;
							} else if (i == result.size() - 1) {
								result.add(i + 1, model);
								break;
							}
						}
					}
				}
			}
			return result;
		}

		/**
		 * index grows for every model, even past the cap, so the caller can count the files not
		 * described. The old date is the stored timestamp of the imported file and the new date is
		 * the file's current lastModified on disk.
		 */
		private int addToBuffer(ArrayList<SModel> models, int index, StringBuilder buffer) {
			// Test old date and new date and store them to buffer
			// 6 files maximum.
			
			Object[] values = new Object[3];
			for (SModel model : models) {
				if (MAX_FILE_AMOUNT > index) {
					long dateInLong = ProductModelHandlingPlugin.getImportedFile(model)
							.getTimeStamp();
					Date date = new Date(dateInLong);
					ExternalFile externalFile = ProductModelHandlingPlugin.getImportedFile(model);
					File file = externalFile.getFile();
					long newDateInLong = file.lastModified();
					
					Date newDateInDate = new Date(newDateInLong);

					String fileName = file.getName();
					
					values[0] = fileName;
					values[1] = date;
					values[2] = newDateInDate;
					String fileDescription = IfcPlugin.getInstance().getString(
							"IfcAndDwgFileWatcher.UpdatesAvailableAction.TOOLTIP", values);
					buffer.append(fileDescription);
				}
				index++;
			}
			return index;
		}
		
		/**
		 * Removes from each set every model whose imported file equals a deleted one, then
		 * recomputes enablement and tooltip and hides the button once nothing is pending.
		 */
		private void deleteFiles(ArrayList<ExternalFile> deleted) {
			for (ExternalFile externalFile : deleted) {
				Iterator<SModel> iterator = ifcModels.iterator();
				while (iterator.hasNext()) {
					if (ProductModelHandlingPlugin.getImportedFile(iterator.next()).equals(externalFile)) {
						iterator.remove();
					}
				}
				Iterator<SModel> dwgIterator = dwgModels.iterator();
				while (dwgIterator.hasNext()) {
					if (ProductModelHandlingPlugin.getImportedFile(dwgIterator.next())
							.equals(externalFile)) {
						dwgIterator.remove();
					}
				}
				Iterator<SModel> pdfIterator = pdfModels.iterator();
				while (pdfIterator.hasNext()) {
					if (ProductModelHandlingPlugin.getImportedFile(pdfIterator.next())
							.equals(externalFile)) {
						pdfIterator.remove();
					}
				}
			}
			setEnabled(!ifcModels.isEmpty() || !dwgModels.isEmpty() || !pdfModels.isEmpty());
			updateTooltip();
			if (ifcModels.isEmpty() && dwgModels.isEmpty() && pdfModels.isEmpty()) {
				getUpdatesAvailableButton().setVisible(false);
			}
		}
		
	}

	private UpdatesAvailableAction updatesAvailableAction = null;

	/**
	 * Created lazily; construction reads the 3D view id from Java3dPlugin and resources from
	 * IfcPlugin, so both must be available on first use.
	 */
	private UpdatesAvailableAction getUpdatesAvailableAction() {
		if (updatesAvailableAction == null) {
			updatesAvailableAction = new UpdatesAvailableAction();
		}
		return updatesAvailableAction;
	}

	private JButton updatesAvailableJButton = null;

	/**
	 * Rebuilds the watched files from the sub-models of the current model
	 */
	void refresh() {
		SModel mainModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		// Clearing first drops the files, mappings and pending models of any previous model before
		// rebuilding.
		clear();
		if (mainModel != null) {
			UpdateStrategy defaultStrategy = mainModel.getUpdateStrategy();
			SModel[] subModels = mainModel.findAll(SModel.class);
			for (SModel m : subModels) {
				if (!m.isDeleted()) {
					// Sub-models without their own strategy inherit the main model's strategy, so
					// getModels can later match them against AUTOMATIC or PROMPT_FOR_UPDATE.
					if (m.getUpdateStrategy() == null && defaultStrategy != null) {
						m.setUpdateStrategy(defaultStrategy);
					}
					ExternalFile file = ProductModelHandlingPlugin.getImportedFile(m);
					if (file != null) {
						addFile(file);
						// The file is both watched by the base class and mapped here, which is
						// what lets onChange find the sub-model.
						fileToModelMap.put(file, m);
					}
				}
			}
		}
	}

	@Override
	public void clear() {
		// Resets the mapping and the pending sets and hides the button before the base class
		// clears its watched files.
		fileToModelMap.clear();
		getUpdatesAvailableAction().ifcModels.clear();
		getUpdatesAvailableAction().dwgModels.clear();
		getUpdatesAvailableAction().pdfModels.clear();
		getUpdatesAvailableButton().setVisible(false);
		super.clear();
	}

	private JButton getUpdatesAvailableButton() {
		if (updatesAvailableJButton == null) {
			updatesAvailableJButton = (new UpdatesAvailableJButton(getUpdatesAvailableAction()));
		}
		return updatesAvailableJButton;
	}

	/**
	 * Called when checking file list for updated files
	 */
	@Override
	protected void onChange(ArrayList<ExternalFile> files) {
		
		// Create new update tasks if any file has update strategy set to automatic
        ArrayList<SModel> ifcModels = new ArrayList<SModel>();
        ArrayList<SModel> dwgModels = new ArrayList<SModel>();
        ArrayList<SModel> pdfModels = new ArrayList<SModel>();
        // Automatic models are queued at once and the view switches to the 3D view so the update
        // can be seen.
        if (getModels(files, ifcModels, dwgModels, pdfModels, UpdateStrategy.AUTOMATIC)) {
			IfcPlugin.getInstance().addModelUpdateTask(new ModelUpdateTask(ifcModels, dwgModels, pdfModels));
	        // Change panel to three d view
			String targetViewId = Java3dPlugin.getInstance().getThreeDView().getUniqueId();
			PerspectivePanel perspectivePanel = Application.getApplication().getPerspective().getPerspectivePanel();
			perspectivePanel.switchToLayoutContainingView(targetViewId, false);
		}

		// Offer updates if any file has update strategy set to prompt for update
		ifcModels.clear();
		dwgModels.clear();
		pdfModels.clear();
		// The lists are reused after clearing so the prompt pass does not include models already
		// queued as automatic.
		if (getModels(files, ifcModels, dwgModels, pdfModels, UpdateStrategy.PROMPT_FOR_UPDATE)) {
			// The button is added to the status component named "UpdatesAvailable" only the first
			// time; if that panel is absent, the button stays without a parent and the check
			// repeats on later changes.
			if (getUpdatesAvailableButton().getParent() == null) {
				JPanel panel = (JPanel) Application.getApplication().getStatus().getComponent("UpdatesAvailable");
				if (panel != null) {
					panel.setVisible(true);
					
					// match parent background color
					panel.setBackground(panel.getParent().getBackground());
					panel.setLayout(new BorderLayout());
					panel.add(getUpdatesAvailableButton(), java.awt.BorderLayout.CENTER);
					
					// update layout
					panel.getParent().validate();
				}
			}
			getUpdatesAvailableButton().setVisible(true);
			getUpdatesAvailableAction().addModels(ifcModels, dwgModels, pdfModels);
		}
		// Hides the button when no prompts are pending, for example when neither this change nor
		// earlier ones left anything to offer.
		if (getUpdatesAvailableAction().ifcModels.isEmpty() && getUpdatesAvailableAction().dwgModels.isEmpty()
				&& getUpdatesAvailableAction().pdfModels.isEmpty()) {
			getUpdatesAvailableButton().setVisible(false);
		}
	}

	/**
	 * Fills the given lists with models whose strategy equals the one passed and returns true if
	 * at least one was added. Filters are tried in the order IFC, DWG, PDF, so a file accepted by
	 * several lands only in the first list; a file matching none is skipped.
	 */
	private boolean getModels(
			Collection<ExternalFile> files,
			ArrayList<SModel> ifcModels,
			ArrayList<SModel> dwgModels,
			ArrayList<SModel> pdfModels,
			UpdateStrategy strategy) {
		boolean update = false;
		for (ExternalFile file : files) {
			SModel model = fileToModelMap.get(file);
			if (model != null && model.getUpdateStrategy() == strategy) {
				if (ProductModelHandlingPlugin.IFC_FILTER.accept(file.getFile())) {
					update = true;
					ifcModels.add(model);
				} else if (ProductModelHandlingPlugin.DWG_FILTER.accept(file.getFile())) {
					update = true;
					dwgModels.add(model);
				} else if (ProductModelHandlingPlugin.PDF_FILTER.accept(file.getFile())) {
					update = true;
					pdfModels.add(model);
				}
			}
		}
		return update;
	}
	
	@Override
	protected void filesDeleted(ArrayList<ExternalFile> deleted) {
		// The action drops pending prompts for the deleted files and refreshes the button state.
		updatesAvailableAction.deleteFiles(deleted);
	}

}
