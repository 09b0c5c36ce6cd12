/*
 * Builds the ITO view's toolbar from actions that the view and the plugin supply, and keeps a
 * combo button bar of ITO settings in step with the plugin's models. Sessions that are not viewers
 * also get a bar of table update actions. update() rebuilds the settings bar from the plugin's
 * current model list. Choosing a settings entry makes it the plugin's current model, redraws the
 * view with it and then calls update() again.
 */
package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

/**
 * Toolbar for the ITO view.
 */
final class ItoToolBar extends DefaultViewToolBar {

	private static final long serialVersionUID = 1L;

	/**
	 * Button bar for ITO settings.
	 */
	private final ComboButtonBar settingsCBB = new ComboButtonBar(ComboButtonBar.ICON_TEXT, 25);

	/**
	 * The parent view.
	 */
	private final ItoView itoView;

	ItoToolBar(ItoView view) {

		super("ItoToolBar");

		itoView = view;

		// Viewer sessions get no table update actions at all, so the toolbar starts with the
		// separator.
		if (!Session.isViewer()) {
			ComboButtonBar updateButtonBar = new ComboButtonBar(ComboButtonBar.ICON_TEXT);

			// Add update table with all, update table from selection basket and update all tables
			// with all actions.
			updateButtonBar.setActions(new Action[] { 
					view.getUpdateTableWithAllAction(), 
					view.getUpdateTableFromSelectionBasketAction(),
					view.getUpdateAllTablesWithAllAction()
			});

			add(updateButtonBar);
		}

		ItoPlugin plugin = ItoPlugin.getInstance();

		addSeparator();

		// Add settings ComboButtonBar
		add(settingsCBB);
		// The bar starts with only the disabled placeholder until update() fills it from the
		// plugin's models.
		settingsCBB.setActions(new SelectItoSettingsAction[] { 
				new SelectItoSettingsAction()
		});

		add(view.getNewAction());
		add(plugin.getOpenRecommendedAction());
		addSeparator();
		add(plugin.getSaveAction());
		add(plugin.getSaveAsAction());
		add(plugin.getCloseAction());

		add(view.getEditAction());

		add(view.getReportTableAction()); // Report Table

		addSeparator();
		add(view.getAddRowsToSelectionAction());
		add(view.getRemoveRowsFromSelectionAction());
		add(view.getSetRowsToSelectionAction());
	}

	/**
	 * Rebuilds the settings actions from the plugin's models and selects the current one.
	 */
	synchronized void update() {

		ItoSettings currentModel = ItoPlugin.getInstance().getCurrentModel();
		List<ItoSettings> settingsList = ItoPlugin.getInstance().getModels();
		SelectItoSettingsAction[] settingsActions = new SelectItoSettingsAction[settingsList.size()];

		int i = 0;

		// Matching is by identity, so -1 remains when the current model is not in the list; for
		// example, models [A, B] with current B give index 1.
		int selectedIndex = -1;
		for (ItoSettings s : settingsList) {

			if (s == currentModel) {
				selectedIndex = i;
			}

			settingsActions[i++] = new SelectItoSettingsAction(s);
		}

		// An empty model list falls back to the placeholder, so the bar is never left with no
		// actions.
		if (settingsActions.length == 0) {

			settingsCBB.setActions(new SelectItoSettingsAction[] { 
					new SelectItoSettingsAction()
			});
		} else {

			// While the plugin is busy, every settings entry is disabled, which blocks switching
			// models mid-task.
			boolean busy = ItoPlugin.getInstance().isBusy();

			for (SelectItoSettingsAction action : settingsActions) {

				action.setEnabled(!busy);
			}

			settingsCBB.setActions(settingsActions);

			if (selectedIndex != -1) {

				settingsCBB.setSelectedAction(selectedIndex);
			}
		}
	}

	private final class SelectItoSettingsAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;

		private final ItoSettings settings;

		/**
		 * The settings' name is the label, and its description becomes an HTML-formatted tooltip
		 * text.
		 */
		private SelectItoSettingsAction(ItoSettings itoSettings) {

			super(
					itoSettings.getName(), 
					StringUtils.getHtmlFormattedDescription(null, itoSettings.getDescription()),
					null, 
					0);

			this.settings = itoSettings;
			setEnabled(true);
		}

		/**
		 * Disabled placeholder action shown when there are no settings.
		 */
		public SelectItoSettingsAction() {

			// The label is a resource key resolved through the plugin's resources.
			super("ItoToolBar.SelectItoSettingsAction.DummyLabel",
					ItoPlugin.getInstance().getResources(),
					0);

			this.settings = null;
			setEnabled(false);
		}

		@Override
		public void performAction(ActionEvent e) {

			// The model is made current before the view update and the rebuild, so update()
			// selects this entry.
			ItoPlugin.getInstance().setCurrentModel(settings);
			itoView.update(settings, ItoView.UpdateStyle.REPAINT_AND_VISUALIZE);
			ItoToolBar.this.update();
		}
	}
}
