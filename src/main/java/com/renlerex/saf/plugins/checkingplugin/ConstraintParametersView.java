/*
 * Shows the parameter editor for a constraint or constraint model and keeps it in step with
 * checking events. On SELECTED_RESULT_CHANGED it edits the event's first object, and on
 * CHECKING_ENDED the plug-in's first constraint result. Editing is enabled only outside viewer
 * sessions and when the root model is not locked. Commit and cancel calls pass through to the
 * panel, and every checking event also goes to the panel's cancel-parameter action.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.ui.ConstraintAndConstraintModelParameterPanel;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * This view shows constraint and constraint model parameters.
 */
public class ConstraintParametersView extends DefaultView {

	/**
	 * Both flags are handed unchanged to the panel, which decides what they show.
	 */
	public ConstraintParametersView(boolean showParametersForLockedCsets,
		boolean showRuleSetTasks) {

		super("CONSTRAINT_PARAMETERS_VIEW", CheckingPlugin.getInstance().getResources()
			.getString("ConstraintParametersView.NAME"),
			0);

		setIcon(new ImageIcon(ConstraintParametersView.class.getResource(
			CheckingPlugin.getInstance().getResources().getString("ConstraintParametersView.ICON"))));
		setViewPanel(new ConstraintAndConstraintModelParameterPanel(this,
			showParametersForLockedCsets, showRuleSetTasks));
	}

	public void update(PluginStateChangedEvent event) {

		if (event instanceof CheckingPluginStateChangedEvent) {
			CheckingPluginStateChangedEvent checkingEvent = (CheckingPluginStateChangedEvent) event;
			CheckingPluginStateEventTypes type = checkingEvent.getType();

			final ConstraintAndConstraintModelParameterPanel cacmpp =
				(ConstraintAndConstraintModelParameterPanel) getViewPanel();

			if (type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED
				|| type == CheckingPluginStateEventTypes.CHECKING_ENDED) {

				// Picks the object to show: the first changed object for a selection change,
				// otherwise the first constraint result after a check; either may be null.
				final ConstraintControlInterface cci =
					type == CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED
					? checkingEvent.first() : CheckingPlugin.getInstance()
						.getFirstConstraintResult();

				// Run on the UI thread
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						if (cci != null) {
							// A constraint model is its own model; any other entity uses getModel,
							// and the lock state is read from that model's root.
							Entity c = (Entity) cci;
							ConstraintModel model =
								(ConstraintModel) (c instanceof ConstraintModel ? c : c.getModel());
							ConstraintModel rootModel =
								(ConstraintModel) model.getRootModel();
							cacmpp.set(cci, !Session.isViewer() && !rootModel.isLocked());
						} else {
							// With nothing to show, the panel is cleared but stays editable unless
							// in a viewer session.
							cacmpp.set(null, !Session.isViewer());
						}
					}
				};
				// Runs at once when already on the event thread, so the panel is set before the
				// cancel action reacts below; otherwise it is queued.
				if (SwingUtilities.isEventDispatchThread()) {
					runnable.run();
				} else {
					SwingUtilities.invokeLater(runnable);
				}
			}
			cacmpp.getConstraintParameterPanel().getCancelParameterAction()
				.reactToPluginEvent(event);
		}
	}

	/**
	 * Called by CheckingView.check before checking so values typed in the panel take effect.
	 */
	public void commitParameterValues() {
		ConstraintAndConstraintModelParameterPanel cacmpp =
			(ConstraintAndConstraintModelParameterPanel) getViewPanel();

		cacmpp.commitParameterValues();
	}

	public void cancelParameterValues() {
		ConstraintAndConstraintModelParameterPanel cacmpp =
			(ConstraintAndConstraintModelParameterPanel) getViewPanel();

		cacmpp.cancelParameters();
	}
}
