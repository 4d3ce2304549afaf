package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;
import multime.io.FakeConnector;

/**
 * Static utilities for listing directory files, and a small recursive
 * collector driven by an internal {@code files} vector.
 */
public final class FileLister {

	/** Set when a SecurityException stops the recursive scan. */
	private boolean aborted;
	/** Accumulates results during a collectFiles call; null between calls. */
	public java.util.Vector files;
	/** Current extension filters; null between calls. */
	public String[] filters;

	static {
		MultiME.classLoaded("ek");
	}

	/**
	 * Returns 0 if the path does not exist, 1 if it exists, 2 on error.
	 */
	public static byte checkExists(String path) {
		// A null path reports 2, the same code as an open or query failure.
		if (path == null) return 2;
		boolean exists = false;
		try {
			FileConnection fc = (FileConnection) FakeConnector.open("file://" + path, Connector.READ);
			exists = fc.exists();
			fc.close();
		} catch (Exception e) {
			return 2;
		}
		return (byte) (exists ? 1 : 0);
	}

	/**
	 * Lists the files and sub-directories of {@code rootPath}, directories first.
	 *
	 * @param rootPath       path to list; shorter than two characters lists the file system roots
	 * @param includeDirs    whether to include directories
	 * @param extFilters     lower-case extension filters; files are listed only if they match one
	 * @param fullPath       whether to return full paths
	 * @param sortAlpha      whether to sort the results
	 * @return array of matched files/dirs, or null if nothing was found
	 */
	public static String[] listFiles(String rootPath, boolean includeDirs,
			String[] extFilters, boolean fullPath, boolean sortAlpha) {

		java.util.Vector dirs  = new java.util.Vector();
		java.util.Vector files = new java.util.Vector();

		if (rootPath != null) {
			try {
				FileConnection fc   = null;
				java.util.Enumeration entries = null;

				// Paths shorter than two characters, such as "" or "/", list the file system roots
				// instead of opening a connection.
				if (rootPath.length() < 2) {
					entries = FileSystemRegistry.listRoots();
				} else {
					fc = (FileConnection) FakeConnector.open("file://" + rootPath, Connector.READ);
					try { entries = fc.list(); } finally { fc.close(); }
					fc = null;
				}
				if (entries != null) {
					while (entries.hasMoreElements()) {
						String fname = (String) entries.nextElement();
						if (fname != null) {
							String lc = fname.toLowerCase();
							// Only entries ending in "/" count as directories, and only when
							// includeDirs is set.
							boolean ok = false, dir = lc.endsWith("/") & includeDirs;
							// With null filters no plain file is listed, so only directories can
							// be returned.
							if (!dir && extFilters != null) {
								for (int i = 0; i < extFilters.length; i++) {
									// Filters must be lower case because the name was lower-cased
									// before the test.
									if (lc.endsWith(extFilters[i])) { ok = true; break; }
								}
							}
							if (ok) {
								files.addElement(fullPath ? (rootPath + fname) : fname);
							} else if (dir) {
								dirs.addElement(fullPath ? (rootPath + fname) : fname);
							}
						}
					}
				}
			} catch (Exception e) {}
		}

		String[] dirList  = null;
		String[] fileList = null;

		// When includeDirs is set, an empty dirList is still allocated; its length of 0 adds
		// nothing to total.
		if (includeDirs) {
			dirList = new String[dirs.size()];
			java.util.Enumeration e = dirs.elements();
			for (int i = 0; e.hasMoreElements(); i++) dirList[i] = (String) e.nextElement();
			if (sortAlpha) new ArraySorter().sort(dirList);
		}
		if (files.size() > 0) {
			fileList = new String[files.size()];
			java.util.Enumeration e = files.elements();
			for (int i = 0; e.hasMoreElements(); i++) fileList[i] = (String) e.nextElement();
			if (sortAlpha) new ArraySorter().sort(fileList);
		}

		int total = 0;
		if (dirList  != null) total += dirList.length;
		if (fileList != null) total += fileList.length;

		if (total > 0) {
			String[] result = new String[total];
			if (dirList != null) {
				for (int i = 0; i < dirList.length; i++) result[i] = dirList[i];
			}
			if (fileList != null) {
				// Files follow directories: with 2 directories and 3 files, total is 5 and files
				// fill result[2] to result[4].
				int offset = (dirList != null) ? dirList.length : 0;
				for (int i = offset; i < total; i++) result[i] = fileList[i - offset];
			}
			return result;
		}
		// Returns null rather than an empty array when nothing matched or listing threw.
		return null;
	}

	/**
	 * Recursively collects all files under {@code rootPath} matching {@code filters}.
	 *
	 * <p>Results are accumulated in {@link #files} during the scan and returned
	 * as a {@code String[]}.</p>
	 *
	 * @param rootPath path to scan
	 * @param filters  optional lower-case extension filters (null = collect all files)
	 * @return matched file paths, or null if none found
	 */
	public final String[] collectFiles(String rootPath, String[] filters) {
		if (rootPath == null) return null;
		// Per-call state is reset so nothing carries over from an earlier scan.
		files = null;
		files = new java.util.Vector();
		this.filters = filters;
		aborted = false;
		scanDirectory(rootPath);
		this.filters = null;
		String[] result = new String[files.size()];
		if (result.length < 1) {
			result = null;
		} else {
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) files.elementAt(i);
			}
		}
		files = null;
		return result;
	}

	/** Recursive helper for collectFiles — adds matching entries to {@link #files}. */
	private void scanDirectory(String rootPath) {
		try {
			FileConnection fc   = null;
			java.util.Enumeration entries = null;

			if (rootPath.length() < 2) {
				entries = FileSystemRegistry.listRoots();
			} else {
				fc = (FileConnection) FakeConnector.open("file://" + rootPath, Connector.READ);
				try { entries = fc.list(); } finally { fc.close(); }
				fc = null;
			}
			if (entries != null) {
				while (entries.hasMoreElements()) {
					// Checked before every entry, so a SecurityException at any depth also stops
					// the loops of all enclosing directories.
					if (aborted) return;
					String fname = (String) entries.nextElement();
					if (fname != null) {
						if (fname.endsWith("/")) {
							// Pauses 30 ms before each descent into a subdirectory.
							try { Thread.sleep(30L); } catch (Exception e) {}
							// Names from list() end in "/" for directories, so rootPath + fname
							// stays a valid directory path.
							scanDirectory(rootPath + fname);
						} else {
							boolean match = true;
							if (filters != null) {
								match = false;
								for (int i = 0; i < filters.length; i++) {
									if (fname.toLowerCase().endsWith(filters[i])) { match = true; break; }
								}
							}
							// Paths are built by plain concatenation, so rootPath must already end
							// with "/".
							if (match) files.addElement(rootPath + fname);
						}
					}
				}
			}
		} catch (SecurityException e) {
			// A SecurityException ends the whole scan; any other exception skips only this
			// directory.
			aborted = true;
		} catch (Exception e) {}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ek");
	}

	public static void staticSuperCleaningRoutine() {}
}
