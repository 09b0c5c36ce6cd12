/*
 * Shows the issue report of one constraint result in a ConstraintReportPanel and offers an
 * export-to-Excel action on a lazily built toolbar. update chooses the result to show. A selection
 * change shows the event's first object, while the end of a check or a product model modification
 * shows the plug-in's first constraint result.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.actions.ExportReportToExcelAction;
import com.renlerex.saf.plugins.checkingplugin.ui.ConstraintReportPanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import javax.swing.ImageIcon;

/**
 * This view shows info of constraint issues using ConstraintReportPanel
 */
public class ConstraintReportView extends DefaultView {

	private final ExportReportToExcelAction exportToExcelAction;
	private DefaultViewToolBar defaultToolbar = null;

	public ConstraintReportView() {

		super("CONSTRAINT_REPORT_VIEW", CheckingPlugin.getInstance()
			.getString("ConstraintReportView.NAME"), 0);

		exportToExcelAction = new ExportReportToExcelAction();
		String name = CheckingPlugin.getInstance().getString("ConstraintReportView.ICON");
		// The icon path is resolved relative to ConstraintParametersView, which is in the same
		// package, so it finds the same resource this class would.
		setIcon(new ImageIcon(ConstraintParametersView.class.getResource(name)));
		setViewPanel(new ConstraintReportPanel(this));

	}

	/**
	 * Built on the first call and reused afterwards, so every caller gets the same toolbar holding
	 * the one export action.
	 */
	public DefaultViewToolBar getReportToolBar() {
		if (defaultToolbar == null) {
			defaultToolbar = new DefaultViewToolBar();
			defaultToolbar.add(exportToExcelAction);
		}
		return defaultToolbar;
	}

	public void update(PluginStateChangedEvent event) {

		if (event instanceof CheckingPluginStateChangedEvent) {
			CheckingPluginStateEventTypes type =
				((CheckingPluginStateChangedEvent) event).getType();

			if (type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED) {
				ConstraintControlInterface changed =
					((CheckingPluginStateChangedEvent) event).first();
				((ConstraintReportPanel) getViewPanel()).set(changed);
				// Only selection changes reach the export action; CHECKING_ENDED updates the panel
				// without notifying it.
				exportToExcelAction.reactToPluginEvent(event);
			} else if (type == CheckingPluginStateEventTypes.CHECKING_ENDED) {
				ConstraintControlInterface constraint =
					CheckingPlugin.getInstance().getFirstConstraintResult();
				((ConstraintReportPanel) getViewPanel()).set(constraint);
			}
		} else if (event instanceof ModelHandlingPluginStateChangedEvent) {
			ModelHandlingPluginStateChangedEvent mhpsce =
				(ModelHandlingPluginStateChangedEvent) event;
			// Only MODEL_MODIFIED from the product model plug-in resets the panel; other
			// model-handling events are ignored here.
			if (mhpsce.getPlugin() == ProductModelHandlingPlugin.getInstance()
				&& mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
				ConstraintControlInterface ccis =
					CheckingPlugin.getInstance().getFirstConstraintResult();
				((ConstraintReportPanel) getViewPanel()).set(ccis);
			}
		}
	}
}
