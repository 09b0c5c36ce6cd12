/*
 * Provides the constraint set view, which hosts a CheckingViewPanel and, outside viewer sessions,
 * a toolbar of open, save, close, check and report actions. check commits pending parameter edits,
 * then brackets the panel's check between CHECKING_STARTED and CHECKING_ENDED events. update
 * routes plug-in events to the panel. Models opened or closed in the checking plug-in are added or
 * removed, decision changes and hyperlink events trigger an update or a repaint, and product model
 * changes refresh the sync state. Every event is finally passed to the panel's plugInChanged.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Defines the constraint set view
 */
public class CheckingView extends DefaultView {

	private final CheckingViewPanel checkingPanel;

	public CheckingView() {

		super("CONSTRAINT_SET_VIEW",
			CheckingPlugin.getInstance().getString("CheckingView.NAME"),
			0);

		ResourceBundle res = CheckingPlugin.getInstance().getResources();
		String name = res.getString("CheckingView.SMALL_ICON");
		URL url = CheckingPlugin.class.getResource(name);
		setIcon(new ImageIcon(url));
		checkingPanel = new CheckingViewPanel(this);
		setViewPanel(checkingPanel);

		// Viewer sessions get no toolbar at all.
		if (!Session.isViewer()) {
			DefaultViewToolBar toolbar = new DefaultViewToolBar("");
			CheckingPlugin cp = CheckingPlugin.getInstance();

			toolbar.add(cp.getOpenRecommendedAction());
			// Save and save-as are added only for the main user; open, close, check and report are
			// added for every non-viewer session.
			if (DefaultPlugIn.isSMCMainUser()) {
				toolbar.add(cp.getSaveAction());
				toolbar.add(cp.getSaveAsAction());
			}
			toolbar.add(cp.getCloseAction());
			toolbar.addSeparator();

			toolbar.add(cp.getCheckDesignAction());
			toolbar.add(cp.getWriteReportAction());
			setToolBar(toolbar);
		}
	}

	/**
	 * Parameter values are committed first so the check uses what was typed; CHECKING_STARTED is
	 * fired before the panel checks and CHECKING_ENDED after it returns.
	 */
	public void check() {
		// Make sure values written in ConstraintParameterView are used.
		CheckingPlugin.getInstance().getParametersView().commitParameterValues();
		CheckingPlugin.getInstance()
			.firePlugInStateChangedEvent(new CheckingPluginStateChangedEvent(this,
				CheckingPlugin.getInstance(),
				CheckingPluginStateEventTypes.CHECKING_STARTED));
		checkingPanel.check();
		CheckingPlugin.getInstance()
			.firePlugInStateChangedEvent(new CheckingPluginStateChangedEvent(this,
				CheckingPlugin.getInstance(),
				CheckingPluginStateEventTypes.CHECKING_ENDED));
	}

	/**
	 * Branch order matters: a model-handling event from the checking plug-in is taken by the first
	 * branch, so only model-handling events from the product model plug-in reach the last one.
	 */
	public void update(PluginStateChangedEvent event) {

		if (event instanceof ModelHandlingPluginStateChangedEvent
			&& event.getPlugin().equals(CheckingPlugin.getInstance())) {

			final ModelHandlingPluginStateChangedEvent cshpsce =
				(ModelHandlingPluginStateChangedEvent) event;
			ModelHandlingPluginStateEventTypes eTypes = cshpsce.getType();

			if (eTypes.equals(CheckingPluginStateEventTypes.MODEL_OPENED)) {
				// Panel changes are posted to the Swing event thread; cshpsce is final so the
				// queued runnable can read it later.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						// Requires the event's models to be a ConstraintModel array at runtime, or
						// the cast fails inside the runnable.
						ConstraintModel[] csets =
							(ConstraintModel[]) cshpsce.getModels();

						for (ConstraintModel cset : csets) {
							checkingPanel.addConstraintModel(cset);
						}
					}
				});
			} else if (eTypes.equals(CheckingPluginStateEventTypes.MODEL_CLOSED)) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						ConstraintModel[] csets =
							(ConstraintModel[]) cshpsce.getModels();

						for (ConstraintModel cset : csets) {
							checkingPanel.removeConstraintModel(cset);
						}
					}
				});
			}
		} else if (event instanceof CheckingPluginStateChangedEvent) {
			CheckingPluginStateChangedEvent cpsce = (CheckingPluginStateChangedEvent) event;
			if (cpsce.getType() == CheckingPluginStateEventTypes.DECISION_CHANGED) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						checkingPanel.issueDecisionChanged();
					}
				});
			} else if (CheckingPluginStateEventTypes.CHECKING_STARTED == cpsce.getType()) {
				// Runs at once on the caller's thread, unlike the queued branches around it.
				checkingPanel.refreshSyncState();
			}
		} else if (event instanceof HyperlinkPluginStateChangedEvent) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					checkingPanel.repaint();
				}
			});
		} else if (event instanceof ModelHandlingPluginStateChangedEvent
			&& event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
			ModelHandlingPluginStateChangedEvent mhpsce = (ModelHandlingPluginStateChangedEvent) event;
			// The panel's sync state is refreshed when the product model is opened or modified;
			// other product model event types are ignored.
			if (mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED
				|| mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED) {
				checkingPanel.refreshSyncState();
			}
		}
		// Runs for every event, including ones no branch matched, on the caller's thread and so
		// possibly before the runnables queued above.
		checkingPanel.plugInChanged(event);
	}
}
