/*
 * A mutable pair of integer coordinates. The no-argument constructor gives (0, 0).
 */
package unnamed;

import multime.MultiME;

public final class Point {
	public int x, y;

	static {
		MultiME.classLoaded("cy");
	}
	
	public Point() { this(0, 0); }
	
	public Point(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cy");
	}

	public static void staticSuperCleaningRoutine() {}
}
