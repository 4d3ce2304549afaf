/*
 * Sorts a search's result indexes in place by one item field. Numbers are compared as numbers, and
 * text is compared after StringUtil.normalize, with missing text treated as empty.
 */
package unnamed;

import java.util.Vector;

/**
 * Sorts search results by a column of their items: 0 name, 1 label, 2 description (ignoring
 * case), 3 number, 4 extension.
 */
public final class ResultSorter {

	/** Sorts results.indexes by the column; order 0 is ascending, any other descending. */
	public final void sort(ItemSource items, SearchResults results, int column, int order) {
		Vector v = results.indexes;
		int n = v.size();
		// Insertion sort keeps items with equal values in their found order.
		for (int i = 1; i < n; i++) {
			Object x = v.elementAt(i);
			int j = i - 1;
			while (j >= 0) {
				int c = compare(items, ((Integer) v.elementAt(j)).intValue(), ((Integer) x).intValue(), column);
				// Descending order negates the comparison, so equal items still keep the order
				// they were found in.
				if (order != 0) c = -c;
				// Example: ascending numbers 5, 3, 5 give 3, 5, 5. The 3 moves in front, and the
				// two 5s stay in their original order, because a comparison of 0 stops the shift.
				if (c <= 0) break;
				v.setElementAt(v.elementAt(j), j + 1);
				j--;
			}
			v.setElementAt(x, j + 1);
		}
	}

	private static int compare(ItemSource items, int a, int b, int column) {
		if (column == 3) {
			int x = items.number(a), y = items.number(b);
			return x < y ? -1 : x > y ? 1 : 0;
		}
		return text(items, a, column).compareTo(text(items, b, column));
	}

	private static String text(ItemSource items, int i, int column) {
		String s = column == 0 ? items.name(i) : column == 1 ? items.label(i)
				: column == 2 ? items.description(i) : items.extension(i);
		return s == null ? "" : StringUtil.normalize(s);
	}
}
