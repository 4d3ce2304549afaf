/*
 * Three parallel Vectors describe one criterion. An entry is read at the same position in all
 * three, so the three must stay the same length.
 */
package unnamed;

import java.util.Vector;

/**
 * One search criterion: parallel lists of conditions, all of which an item must meet.
 * Entry i compares field i (Byte: 0 name, 1 label, 2 description, 3 number, 4 extension) by
 * operator i (Byte: 0 contains / greater than, 1 is, 2 is not / less than) with value i (String).
 */
public final class Criterion {
	public Vector operators = new Vector();
	public Vector fields = new Vector();
	public Vector values = new Vector();
}
