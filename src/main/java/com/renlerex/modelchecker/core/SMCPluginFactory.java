/*
 * Builds the application's plugin list on each call. Three plugins are constructed fresh and every
 * other one comes from its getInstance method. They are gathered into one fixed-order array, and
 * the CSM factory's plugins are appended unless the session is a viewer session. Calling
 * getPlugins twice therefore yields new ModelCheckingPlugin, SMCModelHandlingPlugin and
 * AboutPlugin objects alongside whatever getInstance returns for the rest.
 */
package com.renlerex.modelchecker.core;

import com.renlerex.csm.CSMPluginFactory;
import com.renlerex.modelchecker.plugins.archicadplugin.SMCArchiCadPlugin;
import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.modelchecker.plugins.modelchecking.ModelCheckingPlugin;
import com.renlerex.modelchecker.plugins.modelfactory.SMCModelFactory;
import com.renlerex.modelchecker.plugins.modelhandling.SMCModelHandlingPlugin;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginFactory;
import com.renlerex.saf.plugins.about.AboutPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.bimmarkplugin.BIMmarkPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.componentdistanceplugin.ComponentDistancePlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.ifcplugin.IfcPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;
import com.renlerex.saf.plugins.locationsplugin.LocationsPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.reportsettingplugin.ReportSettingPlugin;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;

import java.util.ArrayList;
import java.util.Arrays;

public class SMCPluginFactory implements PluginFactory
{
	@Override
	public PlugInInterface[] getPlugins()
	{
		ModelCheckingPlugin mcp = new ModelCheckingPlugin();
		// The handling plugin is built around a new SMCModelFactory, and mhp.getModelFactory() is
		// later placed first in the returned array, ahead of the handling plugin itself.
		SMCModelHandlingPlugin mhp = new SMCModelHandlingPlugin(new SMCModelFactory());
		SpaceGroupingPlugin sgp = SpaceGroupingPlugin.getInstance();
		ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();
		AboutPlugin ap = new AboutPlugin();
		UnitSettingPlugin usp = UnitSettingPlugin.getInstance();
		ReportSettingPlugin rsp = ReportSettingPlugin.getInstance();
		LayoutSettingsPlugin layoutSettingPlugin = LayoutSettingsPlugin.getInstance();
		SMCArchiCadPlugin instance = SMCArchiCadPlugin.getInstance();
		RoutePlugin rp = RoutePlugin.getInstance();
		CheckingPlugin cshp = CheckingPlugin.getInstance();
		VisualizationPlugin vp = VisualizationPlugin.getInstance();
		CompartmentationPlugin cp = CompartmentationPlugin.getInstance();
		SelectionPlugin sp = SelectionPlugin.getInstance();
		FilteringPlugin fp = FilteringPlugin.getInstance();
		IfcPlugin ifcp = IfcPlugin.getInstance();
		Java3dPlugin j3d = Java3dPlugin.getInstance();
		// The returned engine is discarded; the call runs on the Java3dPlugin instance before the
		// remaining plugins are fetched.
		j3d.getEngine();
		PresentationPlugin pp = PresentationPlugin.getInstance();
		ClassificationPlugin scp = ClassificationPlugin.getInstance();
		LayoutPlugin lp = LayoutPlugin.getInstance();
		AccessibilityPlugin accp = AccessibilityPlugin.getInstance();
		BIMmarkPlugin bim = BIMmarkPlugin.getInstance();
		ItoPlugin ito = ItoPlugin.getInstance();
		HyperlinkPlugin hype = HyperlinkPlugin.getInstance();
		RolePlugin rolePlugin = RolePlugin.getInstance();
		FilePlugin filePlugin = FilePlugin.getInstance();
		ComponentDistancePlugin cdp = ComponentDistancePlugin.getInstance();
		LocationsPlugin lop = LocationsPlugin.getInstance();
		DwgPlugin dwgPlugin = DwgPlugin.getInstance();
		PdfPlugin pdfPlugin = PdfPlugin.getInstance();
		AnalyticsPlugin analyticsPlugin = AnalyticsPlugin.getInstance();
		UserDefinedRelationsPlugin udrp = UserDefinedRelationsPlugin.getInstance();

		// This array fixes the order callers receive. Two entries are model factories taken from
		// other plugins, and ComponentViewerPlugin is fetched inline rather than through a local.
		// The array has 35 entries in all, with the model-handling factory first and the analytics
		// plugin last.
		PlugInInterface smcPlugins[] = { mhp.getModelFactory(), lop, mcp, scp, sgp, ap, usp, rsp,
				mhp, mstp, instance, rp, cshp, cshp.getModelFactory(),
				ComponentViewerPlugin.getInstance(), vp, cp, sp, fp, ifcp, pp, j3d, lp, accp, bim, dwgPlugin, pdfPlugin, ito, hype, rolePlugin, filePlugin, cdp, udrp, layoutSettingPlugin, analyticsPlugin };

		// Arrays.asList returns a fixed-size view that cannot grow, so the entries are copied into
		// an ArrayList before addAll.
		ArrayList<PlugInInterface> allPlugins = new ArrayList<>(Arrays.asList(smcPlugins));
		// In a viewer session only the 35 entries above are returned. Otherwise the CSM plugins
		// are appended after them, so they always come last.
		if (!Session.isViewer())
		{
			PlugInInterface csmPlugins[] = (new CSMPluginFactory()).getPlugins();
			allPlugins.addAll(Arrays.asList(csmPlugins));
		}

		// A new array is built on every call. Its length is 35 in a viewer session; otherwise it
		// is 35 plus the number of plugins the CSM factory returns, for example 40 if it returns
		// 5.
		return allPlugins.toArray(new PlugInInterface[allPlugins.size()]);
	}
}
