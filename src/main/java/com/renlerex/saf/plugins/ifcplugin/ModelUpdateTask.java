/*
 * Batches models whose source files need re-importing, grouped as IFC, DWG and PDF. The
 * constructor copies the given lists into sets so a model listed twice is updated once, and merge
 * adds another task's models into this one. run logs the batch, then hands each non-empty set to
 * the matching plugin's import action in the order IFC, DWG, PDF. toString lists each model's
 * external file with its current modification time and the timestamp stored in the model.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelUpdateTask implements Runnable {
	
	private static final Logger LOG = LoggerFactory.getLogger(ModelUpdateTask.class);
	
	private final HashSet<SModel> ifcModels;
	
	private final HashSet<SModel> dwgModels;
	
	private final HashSet<SModel> pdfModels;
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	
	/**
	 * Takes milliseconds since the epoch, as File.lastModified returns; that method gives 0 for a
	 * missing file, which formats as the epoch.
	 */
	private static String msToDate(Long l) {
		Date d = new Date(l);
		return sdf.format(d);
	}
	
	/**
	 * The lists are copied, not kept, so later changes to them do not affect this task.
	 */
	public ModelUpdateTask(ArrayList<SModel> ifcModels, ArrayList<SModel> dwgModels, ArrayList<SModel> pdfModels) {
		this.ifcModels = new HashSet<>(ifcModels);
		this.dwgModels = new HashSet<>(dwgModels);
		this.pdfModels = new HashSet<>(pdfModels);
	}
	
	/**
	 * Set union, so a model present in both tasks stays once; the other task is left unchanged.
	 */
	public void merge(ModelUpdateTask other) {
		ifcModels.addAll(other.ifcModels);
		dwgModels.addAll(other.dwgModels);
		pdfModels.addAll(other.pdfModels);
	}

	@Override
	public void run() {
		// Building this message calls toString, which reads every file's modification time from
		// disk.
		LOG.info("Updating " + this);
		// Empty groups are skipped so a plugin's update action is not called with an empty array.
		if (!ifcModels.isEmpty()) {
			IfcPlugin.getInstance().getImportIFCAction().updateIfcModels(
					ifcModels.toArray(new SModel[ifcModels.size()]));
		}
		
		if (!dwgModels.isEmpty()) {
			DwgPlugin.getInstance().getImportDwgAction().updateDwgFiles(
					dwgModels.toArray(new SModel[dwgModels.size()]));
		}
		
		if (!pdfModels.isEmpty()) {
			PdfPlugin.getInstance().getImportPdfAction().updatePdfFiles(
					pdfModels.toArray(new SModel[pdfModels.size()]));
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		getFileNames(buffer, ifcModels, "IFC");
		getFileNames(buffer, dwgModels, "DWG");
		getFileNames(buffer, pdfModels, "PDF");
		return buffer.toString();
	}
	
	/**
	 * Every model must have an external file of the given type, since f is used without a null
	 * check; entries are separated by ", ", giving "a.ifc (...), b.ifc (...)" for two IFC models.
	 */
	private void getFileNames(StringBuilder buffer, Collection<SModel> models, String type) {
		
		Iterator<SModel> iter = models.iterator();
		while (iter.hasNext()) {
			 ExternalFile f = iter.next().getExternalFile(type);
			 buffer.append(f.getFileName() + " (Modified: " + msToDate(f.getFile().lastModified()) +
					 ". Timestamp of same file in model was " + msToDate(f.getTimeStamp()) + ")");
			 if (iter.hasNext()) {
				 buffer.append(", ");
			 }
		}
	}
}
