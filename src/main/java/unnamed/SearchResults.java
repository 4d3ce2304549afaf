/*
 * A container whose index list starts empty and is reordered in place by ResultSorter.
 */
package unnamed;

import java.util.Vector;

/**
 * Results of a search: the indexes (Integer) of the matching items in their source.
 */
public final class SearchResults {
	public Vector indexes = new Vector();
}
