/*
 * Runs SearchFilter over four fixed items, seen through an ItemSource on two tables, and checks
 * which items each query keeps and in what order. It also checks how buildLabels and
 * describeCriteria put a query into words. An item is kept if any criterion fits it, and a
 * criterion fits only if all of its conditions hold.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SearchFilterTest {
	static final String[][] ITEMS = { // name, label, description, extension
		{ "Blue Song", "rock", "live", "a.MP3" },
		{ "alpha song", "pop", null, "b.wav" },
		{ "Gamma", null, "studio", "c.mid" },
		{ null, "jazz", "", "d.amr" },
	};
	static final int[] NUMBERS = { 5, 3, 9, 1 };

	static final ItemSource SOURCE = new ItemSource() {
		public int count() { return ITEMS.length; }
		public String name(int i) { return ITEMS[i][0]; }
		public String label(int i) { return ITEMS[i][1]; }
		public String description(int i) { return ITEMS[i][2]; }
		public int number(int i) { return NUMBERS[i]; }
		public String extension(int i) { return ITEMS[i][3]; }
	};

	/**
	 * The int array holds field then operator for each value. Fields are 0 name, 1 label, 2
	 * description, 3 number and 4 extension. Operator 0 means contains, greater than, or one of
	 * for extension; 1 means is; 2 means is not.
	 */
	static Criterion criterion(int[] fieldsAndOperators, String[] values) {
		Criterion c = new Criterion();
		for (int i = 0; i < values.length; i++) {
			c.fields.addElement(new Byte((byte) fieldsAndOperators[2 * i]));
			c.operators.addElement(new Byte((byte) fieldsAndOperators[2 * i + 1]));
			c.values.addElement(values[i]);
		}
		return c;
	}

	static SearchQuery query() {
		SearchQuery q = new SearchQuery();
		// name contains "SONG" and number greater than 2; or extension one of .mid/.amr
		q.criteria.addElement(criterion(new int[] { 0, 0, 3, 0 }, new String[] { "SONG", "2" }));
		q.criteria.addElement(criterion(new int[] { 4, 0 }, new String[] { ".mid .amr" }));
		return q;
	}

	static String results(SearchQuery q) {
		return q.results.indexes.toString();
	}

	@Test
	public void filtersAndSorts() {
		SearchFilter f = new SearchFilter();
		SearchQuery q = query();
		f.filter(SOURCE, q);
		// With no sort column, items keep source order. Items 0 and 1 contain "song" in any case
		// and have numbers 5 and 3, while items 2 and 3 match .mid and .amr.
		assertEquals("[0, 1, 2, 3]", results(q));
		q.sortColumn = 0;
		f.filter(SOURCE, q);
		// The name sort puts item 3, whose name is null, first, then ignores case: alpha, Blue,
		// Gamma.
		assertEquals("[3, 1, 0, 2]", results(q));
		q.sortColumn = 3;
		f.filter(SOURCE, q);
		// The number sort 1, 3, 5, 9 happens to give the same order.
		assertEquals("[3, 1, 0, 2]", results(q));
		q.sortColumn = 1;
		q.criteria.removeElementAt(1);
		f.filter(SOURCE, q);
		assertEquals("[1, 0]", results(q));
		// item 0 meets this criterion too, and is still listed once
		q.criteria.addElement(criterion(new int[] { 1, 1 }, new String[] { "ROCK" }));
		f.filter(SOURCE, q);
		assertEquals("[1, 0]", results(q));
	}

	@Test
	public void comparesStringsAndNumbersByOperator() {
		SearchFilter f = new SearchFilter();
		SearchQuery q = new SearchQuery();
		q.criteria.addElement(criterion(new int[] { 1, 1, 2, 2, 3, 2 }, new String[] { "ROCK", "x", "6" }));
		f.filter(SOURCE, q);
		// Only item 0 has label "rock" in any case, and its other two conditions keep it.
		assertEquals("[0]", results(q));
		q.criteria.setElementAt(criterion(new int[] { 3, 1, 2, 0 }, new String[] { "9", "STU" }), 0);
		f.filter(SOURCE, q);
		// Only item 2 has number 9 and a description containing "stu".
		assertEquals("[2]", results(q));
	}

	@Test
	public void describesCriteria() {
		SearchQuery q = query();
		q.criteria.addElement(new Criterion());
		q.criteria.addElement(criterion(new int[] { 1, 2, 2, 1 }, new String[] { "", "" }));
		q.sortColumn = 3;
		SearchFilter f = new SearchFilter();
		f.buildLabels(q);
		assertArrayEquals(new String[] { "Criteria", "Criterion 1:", "Criterion 2:", "Criterion 3:", "Criterion 4:",
				"Sorting" }, f.labels);
		// An empty criterion reads "None". A null or empty label or name value shows as "empty",
		// yet an empty description value shows as "".
		assertArrayEquals(new String[] { null, "1. Name contains \"SONG\"\n2. Number greater than \"2\"\n",
				"1. Extension: \".mid .amr\"\n", "None", "1. Label is not \"empty\"\n2. Description is \"\"\n",
				"Sort by number" }, f.descriptions);
		// The argument is the criterion's index in the query, and each condition comes back as one
		// unnumbered line.
		assertArrayEquals(new String[] { "Label is not \"empty\"", "Description is \"\"" },
				SearchFilter.describeCriteria(q, 3));
		q.criteria.addElement(criterion(new int[] { 0, 1 }, new String[] { null }));
		assertArrayEquals(new String[] { "Name is \"empty\"" }, SearchFilter.describeCriteria(q, 4));
		f.buildLabels(new SearchQuery());
		assertArrayEquals(new String[] { "Criteria", "Sorting" }, f.labels);
		assertArrayEquals(new String[] { "None", "None" }, f.descriptions);
	}
}
