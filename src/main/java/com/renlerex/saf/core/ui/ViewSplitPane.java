/*
 * Lays out child components in a single row or column of a GridBagLayout, with a draggable Divider
 * in each cell between two children. Further split panes nest inside to form a tree that is saved
 * to and rebuilt from "split" XML elements. The cell index along the orientation (gridx for
 * horizontal, gridy for vertical) orders the children. When the pane is built through add,
 * children sit on even indexes and dividers on odd ones, and add, insert, remove and split shift
 * these indexes to keep the sequence without gaps. Each child's weight along the orientation sets
 * its share of space, and a divider drag redistributes the combined weight of its two neighbours.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdom.Element;

/**
 * A pane capable of splitting and arranging different components according to a specified
 * orientation.
 */
public class ViewSplitPane extends JPanel implements PersistentComponent
{
	private static final long serialVersionUID = 1L;

	/** Name of the element that represents a ViewSplitPane in the perspective XML file: {@value}. */
	public static final String XML_ELEMENT_NAME = "split";

	/**
	 * @deprecated Use {@link Theme#getViewPadding()} instead.
	 */
	@Deprecated
	public static final int VIEW_SPACING = Theme.getViewPadding();

	/**
	 * VERTICAL stacks children along gridy and HORIZONTAL places them along gridx. It decides
	 * which constraint each helper reads or writes.
	 */
	private final int orientation;
	/**
	 * Smallest extent in pixels a drag may leave either neighbour of a divider, capped at half
	 * their combined size.
	 */
	private static final double MINIMUM_SIZE = 30.0;

	public ViewSplitPane(int orientation)
	{
		super(new GridBagLayout());

		setOpaque(false);
		// With a zero preferred size, a parent GridBagLayout allots this pane space through its
		// weight alone.
		setPreferredSize(new Dimension(0, 0));
		this.orientation = orientation;
	}

	public ViewSplitPane(Perspective perspective, Element element)
	{
		super(new GridBagLayout());

		setOpaque(false);
		setPreferredSize(new Dimension(0, 0));

		// An element with any other name yields an empty horizontal pane.
		if (XML_ELEMENT_NAME.equals(element.getName())) {
			final boolean isVertical =
				"vertical".equals(element.getAttributeValue("orientation", "vertical"));
			orientation = isVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;

			@SuppressWarnings("unchecked")
			Iterator<Element> iter = element.getChildren().iterator();
			while (iter.hasNext()) {
				Element child = iter.next();
				JComponent childComponent = null;
				if (XML_ELEMENT_NAME.equals(child.getName())) {
					childComponent = new ViewSplitPane(perspective, child);
				} else if ("view".equals(child.getName())) {
					String viewId = child.getAttributeValue("uniqueId", "undefined");
					// Views the perspective cannot find by id are dropped, as are child elements
					// with unknown names.
					IView view = perspective.getView(viewId);
					if (view != null) {
						childComponent = new ViewPane(view, false, true);
					}
				}

				// Children with no components are skipped, which drops nested splits whose views
				// all failed to resolve.
				if ((childComponent != null) && (childComponent.getComponentCount() > 0)) {
					String weightString = child.getAttributeValue("weight", "1.0");
					double w = 1.0;
					if ((weightString != null) && (weightString.length() > 0)) {
						try {
							// The sign is discarded, so "-2.5" becomes 2.5; unparsable text logs a
							// message and keeps 1.0.
							w = Math.abs(Double.parseDouble(weightString));
						} catch (NumberFormatException e) {
							System.err.println("Invalid weight in layout");
						}
					}

					// A weight of 0.01 or less drops the child entirely rather than giving it a
					// sliver of space.
					if (w > 0.01) {
						add(childComponent, w);
					}
				}
			}
		} else {
			orientation = SwingConstants.HORIZONTAL;
		}
	}

	/**
	 * Scans for the component whose grid cell index matches, not its position in the container;
	 * returns null when no component has that index.
	 */
	private Component getComponentByIndex(int index)
	{
		Component result = null;
		Component[] components = this.getComponents();
		for (int i = 0; (i < components.length) && (result == null); i++) {
			if (getIndex(components[i]) == index) {
				result = components[i];
			}
		}
		return result;
	}

	/**
	 * Returns -1 when the orientation is neither VERTICAL nor HORIZONTAL.
	 */
	private int getIndex(Component component)
	{
		GridBagLayout layout = (GridBagLayout)getLayout();
		GridBagConstraints constraint = layout.getConstraints(component);
		int index = -1;
		if (this.orientation == SwingConstants.VERTICAL) {
			index = constraint.gridy;
		} else if (this.orientation == SwingConstants.HORIZONTAL) {
			index = constraint.gridx;
		}
		return index;
	}

	private double getWeight(Component component)
	{
		GridBagLayout layout = (GridBagLayout)getLayout();
		GridBagConstraints constraint = layout.getConstraints(component);
		double weight = 1.0;
		if (this.orientation == SwingConstants.VERTICAL) {
			weight = constraint.weighty;
		} else if (this.orientation == SwingConstants.HORIZONTAL) {
			weight = constraint.weightx;
		}
		return weight;
	}

	/**
	 * Shifts each component at or beyond index by increment. add and insert pass 2 to open room
	 * for a child and a divider; remove passes -1 to close each gap.
	 */
	private void incrementIndexes(int index, int increment)
	{
		GridBagLayout layout = (GridBagLayout)getLayout();
		Component[] components = this.getComponents();
		for (int i = 0; i < components.length; i++) {
			GridBagConstraints constraint = layout.getConstraints(components[i]);
			if (this.orientation == SwingConstants.VERTICAL) {
				if (constraint.gridy >= index) {
					constraint.gridy += increment;
					layout.setConstraints(components[i], constraint);
				}
			} else if (this.orientation == SwingConstants.HORIZONTAL) {
				if (constraint.gridx >= index) {
					constraint.gridx += increment;
					layout.setConstraints(components[i], constraint);
				}
			}
		}
	}

	private GridBagConstraints createConstraint(int index, double weight)
	{
		GridBagConstraints constraint = new GridBagConstraints();
		// Components fill their whole cell, and the cross axis gets weight 1.0 so children stretch
		// across the pane.
		constraint.fill = GridBagConstraints.BOTH;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		if (this.orientation == SwingConstants.VERTICAL) {
			constraint.gridx = 0;
			constraint.gridy = index;
			constraint.weightx = 1.0;
			constraint.weighty = weight;
		} else if (this.orientation == SwingConstants.HORIZONTAL) {
			constraint.gridx = index;
			constraint.gridy = 0;
			constraint.weighty = 1.0;
			constraint.weightx = weight;
		}
		return constraint;
	}

	@Override
	public Component add(Component component)
	{
		add(component, 1.0);
		return component;
	}

	/**
	 * Appends at the end. With a child, a divider and a child at 0 to 2, the new divider goes to
	 * index 3 and the component to 4; the first child gets no divider.
	 */
	public void add(Component component, double weight)
	{
		int componentCount = this.getComponentCount();
		if (componentCount > 0) {
			add(new Divider(), createConstraint(componentCount++, 0.0));
		}

		add(component, createConstraint(componentCount++, weight));
	}

	public void add(Component component, int index, double weight)
	{
		Component oldComponent = getComponentByIndex(index);
		if (oldComponent == null) {
			add(component, weight);
		} else {
			// Places a divider and then the component right after the occupant of index. For index
			// 2, the divider goes to 3 and the component to 4, and anything already at 3 or above
			// moves up by 2. An empty index falls back to appending.
			GridBagConstraints divCons = createConstraint(index + 1, 0.0);
			GridBagConstraints compCons = createConstraint(index + 2, weight);
			// The constraints are built before the shift and the new parts are added after it, so
			// only existing components move.
			incrementIndexes(index + 1, 2);
			add(new Divider(), divCons);
			add(component, compCons);
		}
		revalidate();
	}

	public void insert(Component component, int index, double weight)
	{
		Component oldComponent = getComponentByIndex(index);
		if (oldComponent == null) {
			add(component, weight);
		} else {
			// Places the component at index and the new divider at index + 1, pushing the old
			// occupant and everything after it up by 2.
			GridBagConstraints compCons = createConstraint(index, weight);
			GridBagConstraints divCons = createConstraint(index + 1, 0.0);
			incrementIndexes(index, 2);
			add(component, compCons);
			add(new Divider(), divCons);
		}
		revalidate();
	}

	@Override
	public void remove(Component component)
	{
		if (component instanceof Divider) {
			super.remove(component);
		} else {
			// For the last child, the divider before it is removed; otherwise the one after it.
			// With children at 0 and 2 and a divider at 1, removing the child at 0 shifts the
			// divider to 0 and the child to 1, and then the divider at 0 goes and the child ends
			// at 0.
			int index = getIndex(component);
			boolean isLast = (index == (getComponentCount() - 1));
			super.remove(component);
			incrementIndexes(index, -1);
			if (isLast) {
				index--;
			}
			Component divider = getComponentByIndex(index);
			if (divider instanceof Divider) {
				super.remove(divider);
				incrementIndexes(index, -1);
			}
			revalidate();

			JComponent parent = (JComponent)this.getParent();
			// A split left empty removes itself from its parent, so the tree collapses upward as
			// views leave.
			if ((getComponentCount() == 0) && (parent != null)) {
				parent.remove(this);
				parent.revalidate();
				parent.repaint();
			} else if ((getComponentCount() == 1) && (parent instanceof ViewSplitPane)) {
				ViewSplitPane parentSplit = (ViewSplitPane)parent;
				parentSplit.getIndex(this);
			}
		}
	}

	public void split(Component component, Component newComponent, int location)
	{
		// The target's current weight is reused for the inserted component or for the new nested
		// split.
		double weight = getWeight(component);

		// newComponent is detached first; if it comes from this same pane, that shifts indexes
		// before the target's index is read below.
		Container oldParent = newComponent.getParent();
		if (oldParent != null) {
			oldParent.remove(newComponent);
		}

		int index = getIndex(component);
		// Along the pane's own axis the new component goes before or after the target. Across it,
		// a nested split of the other orientation is inserted at the target's index and both
		// components are added to it, the new one first for NORTH or WEST. Any other location does
		// nothing.
		if (this.orientation == SwingConstants.VERTICAL) {
			switch (location) {
				case SwingConstants.NORTH: {
					// Insert as-is
					insert(newComponent, index, weight);
					break;
				}
				case SwingConstants.SOUTH: {
					add(newComponent, index, weight);
					break;
				}
				case SwingConstants.EAST: {
					ViewSplitPane eastSplit = new ViewSplitPane(SwingConstants.HORIZONTAL);
					insert(eastSplit, index, weight);
					eastSplit.add(component);
					eastSplit.add(newComponent);
					break;
				}
				case SwingConstants.WEST: {
					ViewSplitPane westSplit = new ViewSplitPane(SwingConstants.HORIZONTAL);
					insert(westSplit, index, weight);
					westSplit.add(newComponent);
					westSplit.add(component);
					break;
				}
				default:
					break;
			}
		} else if (orientation == SwingConstants.HORIZONTAL) {
			switch (location) {
				case SwingConstants.NORTH: {
					ViewSplitPane northSplit = new ViewSplitPane(SwingConstants.VERTICAL);
					insert(northSplit, index, weight);
					northSplit.add(newComponent);
					northSplit.add(component);
					break;
				}
				case SwingConstants.SOUTH: {
					ViewSplitPane southSplit = new ViewSplitPane(SwingConstants.VERTICAL);
					insert(southSplit, index, weight);
					southSplit.add(component);
					southSplit.add(newComponent);
					break;
				}
				case SwingConstants.EAST: {
					add(newComponent, index, weight);
					break;
				}
				case SwingConstants.WEST: {
					insert(newComponent, index, weight);
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public Element getElement()
	{
		// Children are written in index order, each with the weight attribute the XML constructor
		// reads back. Dividers are skipped because they are not PersistentComponents.
		Element element = new Element(XML_ELEMENT_NAME);
		element.setAttribute("orientation", (orientation == SwingConstants.VERTICAL) ? "vertical" : "horizontal");

		Component[] components = this.getComponents();
		Arrays.sort(components, new ComponentSorter());
		for (int i = 0; i < components.length; i++) {
			Component c = components[i];
			if (c instanceof PersistentComponent) {
				Element childElement = ((PersistentComponent)c).getElement();
				if (childElement != null) {
					childElement.setAttribute("weight", Double.toString(getWeight(c)));
					element.addContent(childElement);
				}
			}
		}
		return element;
	}

	private class ComponentSorter implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			// Orders components by grid index.
			return getIndex((Component)o1) - getIndex((Component)o2);
		}
	}

	private class Divider extends JPanel implements MouseMotionListener, MouseListener
	{
		private static final long serialVersionUID = 1L;
		private boolean isDragged = false;

		private Divider()
		{
			// Setting the minimum equal to the preferred size keeps the gap from collapsing when
			// space is short.
			setPreferredSize(new Dimension(Theme.getViewPadding(), Theme.getViewPadding()));
			setMinimumSize(new Dimension(Theme.getViewPadding(), Theme.getViewPadding()));
			setOpaque(false);
			addMouseMotionListener(this);
			addMouseListener(this);
			// The resize cursor follows the axis: north-south for a vertical stack, west-east for
			// a horizontal row.
			if (orientation == SwingConstants.VERTICAL) {
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			} else if (orientation == SwingConstants.HORIZONTAL) {
				setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			}
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			isDragged = true;
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Only a release that ends a drag resizes, and its coordinates are relative to the
			// divider itself.
			if (isDragged) {
				dragged(e.getX(), e.getY(), this);
			}
			isDragged = false;
		}
	}

	/**
	 * Turns the release point into a new split of the two neighbours' combined weight; a divider
	 * missing a neighbour on either side does nothing.
	 */
	private void dragged(int x, int y, Divider divider)
	{
		int index = getIndex(divider);
		Component component1 = getComponentByIndex(index - 1);
		Component component2 = getComponentByIndex(index + 1);
		if ((component1 != null) && (component2 != null)) {
			double ratio, minRatio, ratioSum, max, current;
			GridBagLayout layout = (GridBagLayout)this.getLayout();
			GridBagConstraints gbc1 = layout.getConstraints(component1);
			GridBagConstraints gbc2 = layout.getConstraints(component2);
			if (orientation == SwingConstants.VERTICAL) {
				// Example: vertical, heights 200 and 100, a 6-pixel divider, released at y = 56.
				// Then max is 300, minRatio is 0.1, current is 200 + 56 - 6 = 250, and ratio is
				// about 0.833, so weights of 1.0 and 1.0 become about 1.667 and 0.333.
				max = component1.getHeight() + component2.getHeight();
				minRatio = Math.min(0.5, Math.max(0, MINIMUM_SIZE / max));
				current = component1.getHeight() + y;
				// Only a positive offset subtracts the divider's own extent.
				if (y > 0) {
					current -= divider.getHeight();
				}
				ratio = current / max;
				// Clamped to [minRatio, 1 - minRatio] so neither neighbour drops below
				// MINIMUM_SIZE pixels. When the pair spans under 60 pixels, minRatio caps at 0.5
				// and both get equal weight.
				ratio = Math.min(1.0 - minRatio, ratio);
				ratio = Math.max(minRatio, ratio);
				ratioSum = gbc1.weighty + gbc2.weighty;
				gbc1.weighty = ratio * ratioSum;
				// The second weight takes the remainder, so the pair's total, and with it every
				// other child's share, stays the same.
				gbc2.weighty = ratioSum - gbc1.weighty;
			} else if (orientation == SwingConstants.HORIZONTAL) {
				max = component1.getWidth() + component2.getWidth();
				minRatio = Math.min(0.5, Math.max(0, MINIMUM_SIZE / max));
				current = component1.getWidth() + x;
				if (x > 0) {
					current -= divider.getWidth();
				}
				ratio = current / max;
				ratio = Math.min(1.0 - minRatio, ratio);
				ratio = Math.max(minRatio, ratio);
				ratioSum = gbc1.weightx + gbc2.weightx;
				gbc1.weightx = ratio * ratioSum;
				gbc2.weightx = ratioSum - gbc1.weightx;
			}
			// GridBagLayout.getConstraints returns copies, so the changed values take effect only
			// once they are set back.
			layout.setConstraints(component1, gbc1);
			layout.setConstraints(component2, gbc2);
			revalidate();
		}
	}
}
