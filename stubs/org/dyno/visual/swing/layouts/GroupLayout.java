/*
 * Places each child at the position its Constraints give, with their fixed size or else the
 * child's preferred size, and reports the extent of all placed children as its preferred and
 * minimum size.
 */
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the visual designer's layout library: an absolute layout that places each
 * component where its Constraints say.
 */
public class GroupLayout implements LayoutManager2 {

	public void addLayoutComponent(final Component component, final Object constraints) {
		this.constraints.put(component, (Constraints) constraints);
	}

	public void addLayoutComponent(final String name, final Component component) {
	}

	public void removeLayoutComponent(final Component component) {
		constraints.remove(component);
	}

	public void layoutContainer(final Container parent) {
		for (final Component component : parent.getComponents()) {
			component.setBounds(bounds(component));
		}
	}

	/**
	 * The smallest size that holds every component where it is placed.
	 */
	public Dimension preferredLayoutSize(final Container parent) {
		final Rectangle all = new Rectangle();
		for (final Component component : parent.getComponents()) {
			all.add(bounds(component));
		}
		return new Dimension(all.x + all.width, all.y + all.height);
	}

	public Dimension minimumLayoutSize(final Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(final Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(final Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(final Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(final Container parent) {
	}

	private Rectangle bounds(final Component component) {
		final Constraints place = constraints.get(component);
		final Dimension preferred = component.getPreferredSize();
		return new Rectangle(place.horizontal.position, place.vertical.position,
				place.horizontal.size(preferred.width), place.vertical.size(preferred.height));
	}

	private final Map<Component, Constraints> constraints = new HashMap<>();
}
