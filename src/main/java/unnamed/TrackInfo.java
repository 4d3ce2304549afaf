/*
 * Holds one audio track's path, kind and tag metadata, filled by load and readMetadata. With
 * fullLoad, load opens a Player from a file stream or a URI, realizes and prefetches it, then
 * readMetadata reads duration, content type and MetaDataControl tags, falling back to
 * parseFileName for missing names; without fullLoad only the file name is parsed. Errors do not
 * propagate: they set accessDenied or failed. The extensions and mimeTypes arrays are parallel and
 * looked up by shared index.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

import multime.MultiME;
import multime.io.FakeConnector;

/**
 * A loaded/parsed audio track. {@code kind} is 0 = audio, 1 = AMR,
 * 2 = no path.
 */
public final class TrackInfo {
 
	public String path;
	/**
	 * Set by kindOf; readMetadata reads tags only when this is 0.
	 */
	public byte   kind;
	public int    durationSeconds;
	public String title;
	public String artist;
	public String album;
	public String contentType;
	/**
	 * Set on a SecurityException in load or readMetadata; failed is set only by load on other
	 * exceptions, which also clears the metadata.
	 */
	public boolean accessDenied;
	public boolean failed;
 
	static {
		MultiME.classLoaded("el");
	}
 
	/**
	 * The first suffix that matches wins, and its index selects the MIME type, e.g. "Song.MP3"
	 * lowercases to match index 0 and gives "audio/mpeg".
	 */
	public static String[] extensions = new String[] {
		".mp3", ".aac", ".wma", ".wav", ".amr", ".m4a", ".mid", ".midi", ".awb", ".au", ".mp4", ".m3u",
	};
	public static String[] mimeTypes = new String[] {
		"audio/mpeg", "audio/aac", "audio/wma", "audio/x-wav", "audio/amr", "audio/x-m4a",
		"audio/midi", "audio/midi", "audio/amr-wb", "audio/basic", "audio/mpeg4", "playlist/m3u",
	};
 
	public TrackInfo() {}
 
	private void resetMetadata() {
		durationSeconds = 0;
		title = artist = album = contentType = null;
	}
 
	private void reset() {
		path = null;
		kind = 0;
		resetMetadata();
		accessDenied = failed = false;
	}
 
	/**
	 * Returns null for a null path or an extension not in the table.
	 */
	public static String mimeTypeOf(String filePath) {
		String mime = null;
		if (filePath != null) {
			String lc = filePath.toLowerCase();
			for (int i = 0; i < extensions.length; i++) {
				if (lc.endsWith(extensions[i])) { mime = mimeTypes[i]; break; }
			}
		}
		return mime;
	}
 
	/**
	 * A non-null path gives 0 unless it ends in ".amr" in any case, so "a.AMR" gives 1 and "a.txt"
	 * gives 0.
	 */
	public static byte kindOf(String filePath) {
		byte kind = 2; // no path
		if (filePath != null) {
			String lc = filePath.toLowerCase();
			kind = 0;
			if (lc.endsWith(".amr")) kind = 1;
		}
		return kind;
	}
 
	private static boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) { return false; }
	}
 
	/**
	 * Drops a leading number cut off by ". ", then the first space, then the first underscore,
	 * e.g. "07. Artist" gives "Artist" and "12 Name" gives "Name"; names starting "50 cent" or
	 * "50_cent" keep their number.
	 */
	private String stripTrackNumber(String s) {
		String result = s;
		if (s != null && s.length() > 1) {
			int sep = s.indexOf(". ");
			if (sep != -1) {
				// Moves sep onto the space so that sep + 1 skips both separator characters.
				if (isNumeric(s.substring(0, sep))) sep += 1;
				else sep = -1;
			}
			if (sep == -1) {
				sep = s.indexOf(" ");
				if (s.toLowerCase().startsWith("50 cent")) sep = -1;
				if (sep != -1 && !isNumeric(s.substring(0, sep))) sep = -1;
			}
			if (sep == -1) {
				sep = s.indexOf("_");
				if (s.toLowerCase().startsWith("50_cent")) sep = -1;
				if (sep != -1 && !isNumeric(s.substring(0, sep))) sep = -1;
			}
			if (sep != -1) {
				try { result = s.substring(sep + 1, s.length()); } catch (Exception e) {}
			}
		}
		return result;
	}
 
	/**
	 * Does nothing unless AppFlags.parseFileNames is set. Both separators are three characters,
	 * hence sep + 3: "Artist - Song" gives artist "Artist" and title "Song".
	 */
	private void parseFileName(String filePath) {
		if (AppFlags.parseFileNames) {
			String noExt = StringUtil.cleanName(filePath);
			if (title != null && title.length() < 1)   title = null;
			if (artist != null && artist.length() < 1) artist = null;
			if ((title == null) & (artist == null)) {
				int sep = noExt.indexOf("_-_");
				if (sep == -1) sep = noExt.indexOf(" - ");
				if (sep != -1) {
					artist = noExt.substring(0, sep);
					title  = noExt.substring(sep + 3, noExt.length());
				}
			}
			// A known artist or album with no title falls back to the whole cleaned name.
			if ((title == null) & (artist != null)) title = noExt;
			if ((title == null) & (album != null))  title = noExt;
			artist = stripTrackNumber(artist);
			if (artist != null) artist = artist.replace('_', ' ');
			if (title != null) title = title.replace('_', ' ');
			if (album != null) album = album.replace('_', ' ');
		}
	}
 
	public final void load(String filePath, boolean fullLoad) {
		// Clears the previous track's fields so that none carry over.
		reset();
		path = filePath;
		kind = kindOf(filePath);
		if (fullLoad) {
			Player player = null;
			try {
				if (!AppFlags.createFromUri) {
					FileConnection fc = (FileConnection) FakeConnector.open("file://" + path, Connector.READ);
					// The connection is closed in finally once the player has its stream.
					try { if (fc != null) player = Manager.createPlayer(fc.openInputStream(), mimeTypeOf(path)); }
					finally { fc.close(); }
				} else {
					player = Manager.createPlayer("file://" + path);
				}
				if (player != null) {
					player.realize();
					player.prefetch();
					try { Thread.sleep(30L); } catch (Exception e) {}
					readMetadata(player, true, filePath);
				}
			} catch (SecurityException e) { accessDenied = true;
			} catch (Exception e)          { failed = true; resetMetadata(); return;
			} finally { if (player != null) player.close(); }
		} else {
			parseFileName(filePath);
		}
	}
 
	/**
	 * Acts only on a PREFETCHED player; in any other state, fields are left unchanged.
	 */
	public final void readMetadata(Player player, boolean closePlayer, String filePath) {
		if (player != null && player.getState() == Player.PREFETCHED) {
			resetMetadata();
			try {
				// Duration is in microseconds: 215,400,000 gives 215 s, and an unknown duration of
				// -1 gives 0.
				durationSeconds = (int) (player.getDuration() / 1000000L);
				contentType = player.getContentType();
				// AMR tracks (kind 1) get no tags and no file-name parsing.
				if (kind == 0) {
					MetaDataControl meta = (MetaDataControl)
						player.getControl("MetaDataControl");
					if (meta != null) {
						// Each key has its own try, so one failing key does not drop the others.
						try {
							String val = meta.getKeyValue("title");
							if (val != null) title  = StringUtil.decodeText(val.trim());
						} catch (Exception e) {}
						try {
							String val = meta.getKeyValue("author");
							if (val != null) artist = StringUtil.decodeText(val.trim());
						} catch (Exception e) {}
						try {
							String val = meta.getKeyValue("album");
							if (val != null) album  = StringUtil.decodeText(val.trim());
						} catch (Exception e) {}
						if (title  != null && title.length()  < 1) title  = null;
						if (artist != null && artist.length() < 1) artist = null;
						if (album  != null && album.length()  < 1) album  = null;
					}
					parseFileName(filePath);
				}
			} catch (SecurityException e) { accessDenied = true;
			} catch (Exception e) {}
			if (closePlayer) { try { player.close(); } catch (Exception e) {} }
		}
	}
 
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("el");
		// Rebuilds both arrays with the same contents as the static initializer.
		extensions = new String[] {
			".mp3", ".aac", ".wma", ".wav", ".amr", ".m4a", ".mid", ".midi", ".awb", ".au", ".mp4", ".m3u",
		};
		mimeTypes = new String[] {
			"audio/mpeg", "audio/aac", "audio/wma", "audio/x-wav", "audio/amr", "audio/x-m4a",
			"audio/midi", "audio/midi", "audio/amr-wb", "audio/basic", "audio/mpeg4", "playlist/m3u",
		};
	}
 
	public static void staticSuperCleaningRoutine() {}
}
