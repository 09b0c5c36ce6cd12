/*
 * Floating dialog that hosts one ViewPane detached from the main frame and saves itself as a
 * "window" element holding its position, its size and the pane's own element. The constructor
 * moves the pane into a BorderLayout content panel. If the pane's former parent was a showing
 * ViewSplitPane, it keeps that split in parentSplit and revalidates it. maximize saves the current
 * bounds and fills the screen of the dialog's graphics configuration; restore reapplies the saved
 * bounds once. setVisible moves a 3D view's toolbar into the pane's top panel on show and back to
 * its original container on hide.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.plugins.java3dplugin.actions.ThreeDViewToolbar;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdom.Element;

final class ViewPaneWindow extends JDialog implements PersistentComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Size applied by setDefaultSize, replacing the initial size copied from the pane.
	 */
	private static final int DEFAULT_WIDTH = 600;
	private static final int DEFAULT_HEIGHT = 400;

	static final String XML_ELEMENT_NAME = "window";

	/**
	 * Null when the pane's parent was not a showing ViewSplitPane at construction.
	 */
	final ViewSplitPane parentSplit;
	private final ViewPane viewPane;
	private Dimension sizeBeforeMaximize = null;
	private Point locationBeforeMaximize = null;
	private Container toolbar3dContainer = null;
	private final JPanel contentPanel = new JPanel(new BorderLayout());

	ViewPaneWindow(JFrame frame, ViewPane viewPane)
	{
		super(frame);

		IView view = viewPane.getView();

		// The window icon is set only on Java 6 or later. An ImageIcon supplies its image
		// directly, any other non-null icon is painted into an ARGB image of the icon's width and
		// height, and a null icon leaves the default.
		if (Utils.isJava6orBetter) {
			Icon icon = view.getIcon();
			if (icon instanceof ImageIcon) {
				setIconImage(((ImageIcon)icon).getImage());
			} else if (icon != null) {
				// Try creating an Image from Icon
				BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
					BufferedImage.TYPE_INT_ARGB);
				icon.paintIcon(this, image.createGraphics(), 0, 0);
				setIconImage(image);
			}
		}

		// A null view name is passed through as null; otherwise the title is upper-cased, so
		// "Console" becomes "CONSOLE".
		setTitle((view.getName() != null) ? view.getName().toUpperCase() : view.getName());

		this.viewPane = viewPane;

		// The size is read before the pane is re-parented, so the dialog opens at the size the
		// pane had in its old place.
		setPreferredSize(viewPane.getSize());
		setSize(viewPane.getSize());

		// Captured before the add, because adding the pane to contentPanel takes it out of its
		// previous parent.
		Container parent = viewPane.getParent();
		contentPanel.add(viewPane, BorderLayout.CENTER);
		setContentPane(contentPanel);

		if (parent instanceof ViewSplitPane && parent.isShowing()) {
			parentSplit = (ViewSplitPane)parent;
			// Validation lays out the split again now that the pane has left it.
			parentSplit.validate();
		} else {
			parentSplit = null;
		}
	}

	void setDefaultSize()
	{
		Dimension size = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setPreferredSize(size);
		setSize(size);
	}

	ViewPane getViewPane()
	{
		return viewPane;
	}

	void setLocationAndSize(Element element)
	{
		// Each missing attribute falls back to 200, so an empty element gives a 200x200 window at
		// (200, 200); a non-numeric value throws NumberFormatException.
		int width = Integer.parseInt(element.getAttributeValue("width", "200"));
		int height = Integer.parseInt(element.getAttributeValue("height", "200"));
		int x = Integer.parseInt(element.getAttributeValue("x", "200"));
		int y = Integer.parseInt(element.getAttributeValue("y", "200"));

		setSize(width, height);
		setLocation(x, y);
	}

	@Override
	public Element getElement()
	{
		// Writes the attributes that setLocationAndSize reads back, plus the pane's element as the
		// only child.
		Element element = new Element(XML_ELEMENT_NAME);

		Point location = this.getLocation();
		element.setAttribute("x", Integer.toString(location.x));
		element.setAttribute("y", Integer.toString(location.y));
		element.setAttribute("width", Integer.toString(this.getWidth()));
		element.setAttribute("height", Integer.toString(this.getHeight()));

		Element childElement = viewPane.getElement();
		element.addContent(childElement);
		return element;
	}

	void maximize()
	{
		// Each call overwrites the saved bounds with the current ones.
		sizeBeforeMaximize = getSize();
		locationBeforeMaximize = this.getLocation();
		Rectangle bounds = getGraphicsConfiguration().getBounds();
		setLocation(bounds.getLocation());
		setSize(bounds.getSize());
	}

	void restore()
	{
		// The saved values are cleared after use, so a second restore without a maximize in
		// between changes nothing.
		if (sizeBeforeMaximize != null) {
			setSize(sizeBeforeMaximize);
			sizeBeforeMaximize = null;
		}
		if (locationBeforeMaximize != null) {
			setLocation(locationBeforeMaximize);
			locationBeforeMaximize = null;
		}
	}

	/*
	 * For a 3D view, the ThreeDViewToolbar is moved into the window's top panel while the window is
	 * shown, and put back into its original container when the window is hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		IView view = viewPane.getView();

		if (view instanceof ThreeDView) {
			ThreeDView threeDView = (ThreeDView)view;
			ThreeDViewToolbar threeDViewToolbar = threeDView.getThreeDViewToolbar();
			if (visible) {
				// The original container is captured only on the first show, so later shows, when
				// the toolbar already sits in the top panel, do not overwrite it.
				if (toolbar3dContainer == null) {
					toolbar3dContainer = threeDViewToolbar.getParent();
				}

				JPanel topPanel = viewPane.getTopPanel();
				// Only a ThreeDViewTopPanel receives the toolbar; with any other top panel the
				// toolbar stays where it is.
				if (topPanel instanceof ViewPane.ThreeDViewTopPanel) {
					ViewPane.ThreeDViewTopPanel panel =
						(ViewPane.ThreeDViewTopPanel)topPanel;
					panel.addToolbar(threeDViewToolbar);
				}
			} else if (toolbar3dContainer != null) {
				// Hiding puts the toolbar back in the CENTER of the remembered container; if the
				// window was never shown, nothing moves.
				toolbar3dContainer.add(threeDViewToolbar, BorderLayout.CENTER);
			}
			if (toolbar3dContainer != null) {
				toolbar3dContainer.revalidate();
				toolbar3dContainer.repaint();
			}
			contentPanel.revalidate();
			contentPanel.repaint();
		}

		// The Swing show or hide runs after the toolbar move; for views that are not 3D it is the
		// only step.
		super.setVisible(visible);
	}
}
