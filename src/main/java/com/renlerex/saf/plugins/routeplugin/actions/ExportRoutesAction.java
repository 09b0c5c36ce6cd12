/*
 * Exports the route graph edges selected in the route tree panel as a DXF text file. performAction
 * asks the panel for the selection and shows a save dialog from a lazily built chooser. It then
 * hands the chosen file to writeDFX, which expands each selected edge into its route edges through
 * the panel's solver route generator and writes one LINE entity per edge, all on one layer.
 */
package com.renlerex.saf.plugins.routeplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.graph.RouteEdge;
import com.renlerex.saf.plugins.routeplugin.graph.RouteGraphEdge;
import com.renlerex.saf.plugins.routeplugin.ui.RouteTreePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class ExportRoutesAction extends AbstractPluginAction<RoutePlugin>
{
	private static final long serialVersionUID = 1L;

	final RouteTreePanel panel;
	/**
	 * Layer name written into every LINE entity; read once from the plugin resources in the
	 * constructor.
	 */
	String layerName;
	/**
	 * Created on the first export by getSaveFileChooser and reused by every later export.
	 */
	FileChooserExtension saveFileChooser = null;
	
	public ExportRoutesAction(RoutePlugin plugin, RouteTreePanel panel)
	{
		super(plugin, "ExportRoutesAction", 1);
		this.panel = panel;
		
		ResourceBundle res = plugin.getResources();
		layerName = res.getString("ExportRoutesAction.DEFAULT_LAYER");
	}

	@Override
	public void reactToPluginEvent(PluginStateChangedEvent event) {
	}

	@Override
	public void performAction(ActionEvent e)
	{
		Collection<RouteEdge> graphEdges = panel.getSelectedRouteGraphEdges();
		// With nothing selected the action returns silently, without opening any dialog.
		if (!graphEdges.isEmpty()) {
			FileChooserExtension chooser = getSaveFileChooser();
			Icon dxfIcon = Icons.getIcon("/icons/file/dwg_16x16.png");
			FileChooserExtension.registerIcon(".dxf", dxfIcon);

			int returnVal = chooser.showSaveDialog(Application
					.getApplication().getFrame());
			// Cancelling or closing the dialog skips writing.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				writeDFX(chooser.getSelectedFile(), graphEdges);
			}
		}
	}

	private FileChooserExtension getSaveFileChooser()
	{
		// Built on first use with the user data directory and the DXF filter.
		if (saveFileChooser == null)
		{
			saveFileChooser = new FileChooserExtension(
					Application.getUserDataDirectory(), FileTypeFilter.DXF_FILTER);
		}

		return saveFileChooser;
	}
	
	void writeDFX(File file, Collection<RouteEdge> graphEdges)
	{
		PrintStream stream = null;
		try
		{
	        // A name lacking the default DXF extension gets a dot and that extension appended, so
	        // a chosen file named routes is written as routes followed by the extension; a null
	        // file reaches the FileOutputStream constructor and ends in the catch block.
	        if (file != null
	       		 && !file.getName().endsWith(FileTypeFilter.DXF_FILTER.getDefaultExtension()))
	        {
	            file = new File(file.getAbsolutePath() + "." + FileTypeFilter.DXF_FILTER.getDefaultExtension());
	        }
	        
	        stream = new PrintStream(new FileOutputStream(file));
	        
	        // Output is pairs of lines, a group code then its value; code 0 opens a section or
	        // entity and code 2 names the section, and only an ENTITIES section is written.
	        stream.println("0");			// Tag + SECTION
	        stream.println("SECTION");
	        stream.println("2");
	        stream.println("ENTITIES");

	        for (Iterator<RouteEdge> iter = graphEdges.iterator(); iter.hasNext();)
	        {
	        	// Each selected item is cast to RouteGraphEdge and expanded by the solver's route
	        	// generator, so the file holds the individual path segments of every selected
	        	// route.
	        	RouteGraphEdge graphEdge = (RouteGraphEdge) iter.next();
				RouteEdge[] edges = graphEdge.getRouteEdges(panel.getSolver().getRouteGenerator());
				for (int i = 0; i < edges.length; i++)
				{
					Point sourcePoint = edges[i].getSourcePoint();
					Point targetPoint = edges[i].getTargetPoint();
					stream.println("0");	// Tag + LINE
					stream.println("LINE");
					stream.println("8");	// Tag + layer name
					stream.println(layerName);
					stream.println("10");	// Tag + x-coordinate
					stream.println(sourcePoint.x);
					stream.println("20");	// Tag + y-coordinate
					stream.println(sourcePoint.y);
					stream.println("30");	// Tag + z-coordinate
					stream.println(sourcePoint.z);
					stream.println("11");	// Tag + x-coordinate
					stream.println(targetPoint.x);
					stream.println("21");	// Tag + y-coordinate
					stream.println(targetPoint.y);
					stream.println("31");	// Tag + z-coordinate
					stream.println(targetPoint.z);
				}
	        }
	        stream.println("0");	// Tag + ENDSEC
	        stream.println("ENDSEC");
	        stream.println("0");	// Tag + file end
	        // The final EOF value is written without a line terminator.
	        stream.print("EOF");
	        // PrintStream swallows IOExceptions, so write failures surface only through
	        // checkError, which also flushes the stream first.
	        if (stream.checkError())
	        {
	        	showWriteErrorMessage();
	        }
		}
		catch(Exception e)
		{
			// Any exception, including failing to open the file or a failed cast, shows the same
			// error dialog instead of propagating.
			showWriteErrorMessage();
		}
		finally
		{
			// Runs after success and failure alike; stream is still null when opening the file
			// failed.
			if (stream != null)
			{
				stream.close(); 
			}
		}
	}
	
	void showWriteErrorMessage()
	{
		ResourceBundle res = getPlugin().getResources();
		String message = res.getString("ExportRoutesAction.ERROR_IN_WRITING_FILE");
		Component parent = Application.getApplication().getFrame();
		// The same resource text serves as both dialog message and title.
		JOptionPane.showMessageDialog(parent, message, message, JOptionPane.ERROR_MESSAGE);
	}		
}
