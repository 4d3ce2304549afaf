/*
 * Holds one search's inputs and its output. The results start empty, and sortColumn starts at -1,
 * meaning unsorted.
 */
package unnamed;

import java.util.Vector;

/**
 * A search: its criteria (Criterion; an item meeting any one of them is a result), the column
 * to sort by (-1 for none) and the results.
 */
public final class SearchQuery {
	public Vector criteria = new Vector();
	public int sortColumn = -1;
	public SearchResults results = new SearchResults();
}
