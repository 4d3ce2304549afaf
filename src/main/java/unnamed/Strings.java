/*
 * A fixed table of interface texts, looked up by index.
 */
package unnamed;

/**
 * Interface texts by number. Only the entries the search filter shows are filled.
 */
public final class Strings {

	/**
	 * Valid indexes run from 0 to 117. Any index not filled below holds null.
	 */
	public static final String[] table = new String[118];

	static {
		table[16] = "empty";
		table[52] = "Name";
		table[53] = "Description";
		table[54] = "Label";
		// Sort columns, 68 + the query's sortColumn.
		table[68] = "Sort by name";
		table[69] = "Sort by label";
		table[70] = "Sort by description";
		table[71] = "Sort by number";
		table[72] = "Sort by extension";
		table[94] = "Criteria";
		table[95] = "Sorting";
		table[96] = "Criterion";
		table[99] = "None";
		table[101] = "contains";
		table[102] = "is";
		table[103] = "is not";
		table[105] = "greater than";
		table[106] = "less than";
		table[116] = "Number";
		table[117] = "Extension";
	}
}
