/*
 * A read-only view of indexed items. Search filtering and ResultSorter query every field by index.
 */
package unnamed;

/**
 * Items that SearchFilter filters, read by index from 0 to count() - 1.
 */
public interface ItemSource {
	int count();
	String name(int index);
	String label(int index);
	String description(int index);
	int number(int index);
	/** A file name or extension; its last four characters, such as ".mp3", are matched. */
	String extension(int index);
}
