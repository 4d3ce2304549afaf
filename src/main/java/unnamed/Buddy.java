package unnamed;

import java.util.Vector;

/**
 * A group of the buddy list: its name and the IDs of its buddies.
 */
public final class Buddy {
	public final String name;
	public final Vector members = new Vector();

	public Buddy(String name) {
		this.name = name;
	}
}
