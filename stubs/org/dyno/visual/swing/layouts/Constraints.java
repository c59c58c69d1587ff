package org.dyno.visual.swing.layouts;

/**
 * Stand-in for the visual designer's layout library: where a component goes in a GroupLayout.
 */
public class Constraints {

	public Constraints(final Leading horizontal, final Leading vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	final Leading horizontal;
	final Leading vertical;
}
