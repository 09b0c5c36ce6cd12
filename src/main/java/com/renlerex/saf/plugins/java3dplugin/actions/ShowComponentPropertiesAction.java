/*
 * Shows component information in two ways: a click (or the context-menu entry) opens the component
 * in the component viewer view, and resting the pointer still over the canvas shows a hover popup
 * with selected properties. Mouse events track the pressed state and hide the popup; the periodic
 * processElapsedTime call tracks where the pointer rests and for how long, then calls showPopup,
 * which builds the popup fields from the configured XML or from defaults.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.InfoPopup;
import com.renlerex.saf.plugins.java3dplugin.ui.InfoPopupData;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * An action for showing a component's properties in a popup window as a
 * selection tool for the Java 3D viewer.
 * 
 */
final class ShowComponentPropertiesAction
	extends PointingBehaviorAction {

	private static final long serialVersionUID = 1L;
	
	private final String info = Java3dPlugin.getInstance().getResources()
            .getString("ShowComponentPropertiesAction.INFO");

	/**
	 * Milliseconds the pointer must rest in one spot before the hover popup appears.
	 */
	private static final long POPUP_SHOW_DELAY = 750l;

	private final InfoPopup popup = new InfoPopup();

	/**
	 * Set between press and release so that no hover popup opens while a button is held.
	 */
	private boolean isMouseDown = false;

	ShowComponentPropertiesAction(ThreeDView view) {
		super(view, "ShowComponentPropertiesAction", 0, null);
		ResourceBundle res = Java3dPlugin.getInstance().getResources();
		putValue(SHORT_DESCRIPTION, tryGetString(res,
			"ShowComponentPropertiesAction.POPUP_SHORT_DESCRIPTION"));
		putValue(NAME, tryGetString(Java3dPlugin.getInstance().getResources(),
				"ShowComponentPropertiesAction.POPUP_NAME"));
	}

	ShowComponentPropertiesAction(ThreeDView view, BehaviorActionGroup group) {
		super(view, "ShowComponentPropertiesAction", 0, group);

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_5, 0,
				true));
		
	}

	@Override
	public void performAction(ActionEvent e) {
		// When run from the context menu, properties are shown for the point where the menu was
		// opened; activating it as a tool only updates the status text.
		if (popupEvent != null) {
			showProperties(view, popupEvent);
		} else {
			Application.getApplication().getStatus().setInfoText(info);
		}

		super.performAction(e);
	}

	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			isMouseDown = true;
		} else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
			isMouseDown = false;
		}
		// Any movement, press or popup trigger dismisses a visible hover popup.
		if ((event.isPopupTrigger() ||
			event.getID() == MouseEvent.MOUSE_MOVED || event.getID() 
			== MouseEvent.MOUSE_PRESSED) && popup.isVisible()) {
			popup.hide();
		}
		
		if (isClickEvent(event) && SwingUtilities.isLeftMouseButton(event)) {
			showProperties(view, event);
		} else {
			super.processMouseEvent(event, lastEvent);
		}
	}

	/**
	 * holdLocation and holdTime record where the pointer came to rest and when; lastPopupLocation
	 * is the spot of the last hover popup, so that one is not reopened at the same spot.
	 */
	private long holdTime = 0;
	private final Point holdLocation = new Point();
	private final Point lastPopupLocation = new Point();

	@Override
	public void processElapsedTime(long time, MouseEvent lastEvent) {
		if (!isMouseDown && lastEvent != null) {
			int x = lastEvent.getX();
			int y = lastEvent.getY();

			Canvas canvas = view.getCanvasPanel().getCanvas();

			// Example: the pointer stops at (40, 60). The first tick sees a different
			// holdLocation, so it stores (40, 60) and the time; later ticks at (40, 60) wait until
			// more than 750 ms have passed.
			if (canvas != null &&
				holdLocation.x == x && holdLocation.y == y &&
				view.getCanvasPanel().contains(x, y)) {

				long dt = System.currentTimeMillis() - holdTime;

				// Once the delay is exceeded, holdTime is reset whether or not a popup was shown,
				// so the next attempt waits another full delay.
				if (dt > POPUP_SHOW_DELAY) {
					// check that no other default action is happening:
					if (!popup.isVisible() &&
						getCursor() == Cursor.getDefaultCursor() &&
						!popupMenu.isShowing() &&
						(lastPopupLocation.x != x ||
						lastPopupLocation.y != y)) {

						showPopup(lastEvent);
						lastPopupLocation.setLocation(holdLocation);
					}

					holdTime = System.currentTimeMillis();
				}
			} else {
				// The pointer moved, left the panel, or there is no canvas: restart the timer at
				// the new location.
				holdLocation.setLocation(x, y);
				holdTime = System.currentTimeMillis();
			}
		}

		super.processElapsedTime(time, lastEvent);
	}

	private void showPopup(MouseEvent event) {
		final IComponent component = Java3dPlugin.getInstance().getSceneModel()
			.getPickedComponent(event.getX(), event.getY());

		if (component instanceof SEntity) {
			SEntity entity = (SEntity)component;

			// If the entity is a decomposed component, select the whole
			// element
			if (!event.isShiftDown()) {
				entity = MarkupUtils.getParentIfDecomposed(entity);
			}

			// The event point is converted to screen coordinates for placing the popup.
			final Point popupLocation = event.getPoint();
			SwingUtilities.convertPointToScreen(popupLocation,
			    event.getComponent());

            // The popup is only filled and shown when the component information setting is on.
            if (Java3dPlugin.getInstance().showComponentInformationIn3D.
                    getValue().booleanValue()) {
    			InfoPopupData[] refs = getReferencedInfoPopupData(entity);
    			popup.updateValues(entity, refs);

    			// Showing is deferred to the event queue; the presentation time setting is in
    			// seconds and is converted to milliseconds, e.g. 5 gives 5000.
    			SwingUtilities.invokeLater(new Runnable() {
    				@Override
    				public void run() {
    					long seconds = Java3dPlugin.getInstance().
                                popupPresentationTime.getValue().intValue();
    					popup.showBelow(popupLocation, seconds * 1000);
    				}
    			});
            }
		}
	}

	/**
	 * NAME and TYPE are added for any non-null entity, and NUMBER only for spaces.
	 */
	private static void addDefaultPropertyReferences(SEntity entity,
	    ArrayList<InfoPopupData> data) {

		if (entity != null) {
			data.add(new InfoPopupData(IdentificationType.NAME));
			data.add(new InfoPopupData(IdentificationType.TYPE));
		}

		if (entity instanceof SSpace) {
			data.add(new InfoPopupData(IdentificationType.NUMBER));
		}
	}

	private String lastXml = null;

	private ArrayList<InfoPopupData> infoPopupData =
	    new ArrayList<InfoPopupData>();

	private InfoPopupData[] getReferencedInfoPopupData(SEntity entity) {
		String xml =
		    Java3dPlugin.getInstance().infoPopup.getValue();

		// The XML setting is parsed again only when it changes or while nothing has been cached
		// yet.
		if (lastXml == null || xml != null && !xml.equals(lastXml)) {
			lastXml = xml;

			infoPopupData = InfoPopupData.readFromXml(xml);
		}

		// With no configured fields, defaults are built for each entity, so NUMBER is added
		// whenever the entity is an SSpace.
		ArrayList<InfoPopupData> source = infoPopupData;
		if (source.isEmpty()) {
			source = new ArrayList<InfoPopupData>();
			addDefaultPropertyReferences(entity, source);
		}

		ArrayList<InfoPopupData> result = new ArrayList<InfoPopupData>();

		// Only fields whose accept returns true for this entity are shown.
		for (InfoPopupData data : source) {
			if (data.accept(entity)) {
				result.add(data);
			}
		}

		return result.toArray(new InfoPopupData[result.size()]);
	}

	/**
	 * Shows the properties of the component that the mouse is currently
	 * hovering over.
	 *
	 * @param view A view.
	 * @param event Event that triggered the action.
	 */
	static void showProperties(final ThreeDView view, MouseEvent event) {
		int x = event.getX();
		int y = event.getY();

		IComponent picked = Java3dPlugin.getInstance().getSceneModel()
				.getPickedComponent(x, y);
		// A miss clears the highlight instead of opening the viewer.
		if (picked == null) {
			Java3dPlugin.getInstance().getSceneModel()
			.resetHighlighted();
		} else if (picked != null) {
			// If the entity is a decomposed component, select the whole
			// element
			if (picked instanceof SEntity && !event.isShiftDown()) {
				picked = MarkupUtils.getParentIfDecomposed((SEntity) picked);
			}
			
			final IComponent component = picked;
			
			// The viewer view is made visible if hidden before the component is loaded into it.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					IView infoView = ComponentViewerPlugin.getInstance().getView();
					if (!infoView.isVisible()) {
						Application.getApplication().getPerspective()
								.showView(infoView, false, false);
					}
					ComponentViewerPlugin.getInstance().viewComponent(component);
				}
			});
		}
	}
}
