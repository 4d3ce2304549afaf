/*
 * name is fixed at construction, and BuddyList fills and empties the mutable members Vector
 * directly.
 */
package unnamed;

import java.util.Vector;

/**
 * A group of the buddy list: its name and the IDs of its buddies.
 */
public final class BuddyGroup {
	public final String name;
	public final Vector members = new Vector();

	public BuddyGroup(String name) {
		this.name = name;
	}
}
