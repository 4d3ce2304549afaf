/*
 * Text helpers. cleanName reduces a path to its bare file name. decodeText re-reads text whose
 * characters each hold one UTF-8 byte, and gives back the input unchanged if the bytes are not
 * valid one-, two- or three-byte UTF-8. normalize lower-cases text so that comparisons ignore
 * case.
 */
package unnamed;

/**
 * Text helpers for file names, tag text and search comparisons.
 */
public final class StringUtil {

	/** The file name of a path without its folder and extension; "" for null. */
	public static String cleanName(String path) {
		if (path == null) return "";
		String name = path;
		// The trailing slash goes first, so "dir/sub/" gives "sub".
		if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The test is dot > 0, so a name like ".hidden" stays whole, and "a/b.mp3" gives "b".
		if (dot > 0) name = name.substring(0, dot);
		return name;
	}

	/**
	 * Tag text that is UTF-8 read as one character per byte is decoded; any other text is
	 * returned unchanged. Null stays null.
	 */
	public static String decodeText(String s) {
		if (s == null) return null;
		int n = s.length();
		StringBuffer out = new StringBuffer(n);
		boolean multi = false;
		for (int i = 0; i < n; i++) {
			int c = s.charAt(i);
			if (c > 0xFF) return s;
			if (c < 0x80) { out.append((char) c); continue; }
			// C2 to DF start two-byte sequences and E0 to EF start three-byte ones. C0, C1, F0 and
			// up are rejected, and the input is returned unchanged.
			int more = c >= 0xF0 ? -1 : c >= 0xE0 ? 2 : c >= 0xC2 ? 1 : -1;
			// A lead byte too near the end to hold its continuation bytes leaves the input
			// unchanged.
			if (more < 0 || i + more >= n) return s;
			int v = c & (more == 1 ? 0x1F : 0x0F);
			for (int k = 0; k < more; k++) {
				int b = s.charAt(++i);
				if ((b & 0xC0) != 0x80 || b > 0xFF) return s;
				// For example, "Ã©" (C3 A9) gives (0x03 << 6) | 0x29 = 0xE9, which is "é".
				v = (v << 6) | (b & 0x3F);
			}
			// Three-byte forms that encode a value below 0x800 are rejected.
			if (more == 2 && v < 0x800) return s;
			out.append((char) v);
			multi = true;
		}
		// Pure ASCII text gives back the same instance.
		return multi ? out.toString() : s;
	}

	/** Lower-cased text, so searches ignore case. */
	public static String normalize(String s) {
		return s == null ? null : s.toLowerCase();
	}
}
