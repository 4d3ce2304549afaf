/*
 * Sorts in place by lowercase key with an insertion sort, computing the keys once and moving them
 * in step with the strings.
 */
package unnamed;

/**
 * Sorts strings alphabetically, ignoring case (names equal but for case keep a fixed order).
 */
public final class ArraySorter {

	public final void sort(String[] a) {
		if (a == null) return;
		String[] keys = new String[a.length];
		// A null entry gets an empty key and compare returns 0 between nulls, so nulls sort before
		// every non-empty name and keep their order among themselves.
		for (int i = 0; i < a.length; i++) keys[i] = a[i] == null ? "" : a[i].toLowerCase();
		// Insertion sort: lists are short, and it keeps equal keys in order.
		for (int i = 1; i < a.length; i++) {
			String s = a[i], k = keys[i];
			int j = i - 1;
			while (j >= 0 && compare(keys[j], a[j], k, s) > 0) {
				a[j + 1] = a[j];
				keys[j + 1] = keys[j];
				j--;
			}
			a[j + 1] = s;
			keys[j + 1] = k;
		}
	}

	/**
	 * Ties on the lowercase key fall back to case-sensitive order, so "Apple" sorts before "apple"
	 * because 'A' precedes 'a'.
	 */
	private static int compare(String k1, String s1, String k2, String s2) {
		int c = k1.compareTo(k2);
		if (c == 0 && s1 != null && s2 != null) c = s1.compareTo(s2);
		return c;
	}
}
