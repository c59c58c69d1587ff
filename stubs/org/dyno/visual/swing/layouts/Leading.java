package org.dyno.visual.swing.layouts;

/**
 * Stand-in for the visual designer's layout library: a position along one axis, with a fixed
 * size or, when none is given, the component's preferred size. The two gaps are not used.
 */
public class Leading {

	public Leading(final int position, final int size, final int gap, final int otherGap) {
		this.position = position;
		this.size = size;
	}

	public Leading(final int position, final int gap, final int otherGap) {
		this(position, -1, gap, otherGap);
	}

	final int size(final int preferred) {
		return size < 0 ? preferred : size;
	}

	final int position;
	private final int size;
}
