/*
 * Gives a popup menu a ScrollLayout, which both sizes the menu and, as its wheel listener, moves
 * the index of the first shown item. preferredLayoutSize caps the height at the screen height less
 * the insets. layoutContainer places items downward from that index and gives zero size to those
 * it does not place. The wheel handler changes the index and lays the menu out again at once.
 * layoutContainer clamps the index to the item range each time.
 */
package com.renlerex.sae.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPopupMenu;

/**
 * Popup menu no higher than the screen. The items that do not fit are reached by turning the
 * mouse wheel.
 */
public class ScrollPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Installs the scroll layout on this menu itself, just as ScrollMenu does on its own popup.
	 */
	public ScrollPopupMenu() {
		install(this);
	}

	/**
	 * Makes a popup menu scroll its items with the mouse wheel when they do not fit on the screen.
	 */
	static void install(JPopupMenu menu) {
		ScrollLayout layout = new ScrollLayout();
		// One object serves as both layout and wheel listener, so both share its first field.
		// Without the listener, first would stay 0 and the menu would never scroll.
		menu.setLayout(layout);
		menu.addMouseWheelListener(layout);
	}

	private static final class ScrollLayout implements LayoutManager, MouseWheelListener {

		/**
		 * Index of the topmost shown item. Wheel turns change it and every layout clamps it to the
		 * range 0 to count-1.
		 */
		private int first = 0;

		private static int maxHeight(Container parent) {
			GraphicsConfiguration gc = parent.getGraphicsConfiguration();
			Insets insets = parent.getInsets();
			// Falls back to the default screen size when the menu has no graphics configuration.
			int screen = gc != null ? gc.getBounds().height : parent.getToolkit().getScreenSize().height;
			return screen - insets.top - insets.bottom;
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			int height = 0;
			for (Component c : parent.getComponents()) {
				Dimension d = c.getPreferredSize();
				width = Math.max(width, d.width);
				height += d.height;
			}
			Insets insets = parent.getInsets();
			// For example, 40 items of 20 px on a 600 px screen with 2 px top and bottom insets:
			// maxHeight is 596, the height becomes min(800, 596) = 596, and the result is 600
			// tall.
			return new Dimension(width + insets.left + insets.right,
					Math.min(height, maxHeight(parent)) + insets.top + insets.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int bottom = parent.getHeight() - insets.bottom;
			int y = insets.top;
			Component[] components = parent.getComponents();
			// Clamps first to the item range. With 5 items, -2 becomes 0 and 9 becomes 4. With no
			// items, min(first, -1) is negative, so first becomes 0.
			first = Math.max(0, Math.min(first, components.length - 1));
			for (int i = 0; i < components.length; i++) {
				int h = components[i].getPreferredSize().height;
				// Items before first, and each item whose bottom would pass the inner bottom edge,
				// get zero bounds, which hides them. The wheel handler reads that zero height of
				// the last item.
				if (i < first || y + h > bottom) {
					components[i].setBounds(0, 0, 0, 0);
				} else {
					components[i].setBounds(insets.left, y, width, h);
					y += h;
				}
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			Container menu = (Container) e.getComponent();
			int count = menu.getComponentCount();
			// Scrolls down only while the last item is still hidden.
			if (count > 0 && (e.getWheelRotation() < 0 || menu.getComponent(count - 1).getHeight() == 0)) {
				// A negative rotation is an upward turn and lowers first. Values that go out of
				// range are clamped in layoutContainer, which doLayout reaches through the
				// container's layout.
				first += e.getWheelRotation();
				menu.doLayout();
				menu.repaint();
			}
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
