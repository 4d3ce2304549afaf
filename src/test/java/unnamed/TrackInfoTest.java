/*
 * Tests TrackInfo's load on a real WAV and on missing files, its artist and title parsing from
 * file names, and readMetadata fed by proxy Players. M gives the device a MIDlet to run. The
 * proxies answer by method name or first argument and set the shared closed flag on close.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;

import org.junit.*;

public class TrackInfoTest {
	/** A MIDlet that does nothing, so the device runs for tests. */
	public static class M extends javax.microedition.midlet.MIDlet {
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean u) {}
	}

	@BeforeClass
	public static void phone() { support.Phone.start(M.class.getName()); }

	@Test
	public void loadsRealWavAndFailsOnMissingFile() throws Exception {
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/ti");
		dir.mkdirs();
		DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(dir, "Band - Song.wav")));
		int n = 800; // 0.1 s of 8 kHz 8-bit mono silence
		// The RIFF size is 36 + n: 4 bytes for "WAVE", 8 for the "fmt " header, 16 for its body
		// and 8 for the "data" header. All fields are little-endian, hence reverseBytes.
		d.writeBytes("RIFF"); d.writeInt(Integer.reverseBytes(36 + n)); d.writeBytes("WAVEfmt ");
		int[] fmt = { 16, 1 | 1 << 16, 8000, 8000, 1 | 8 << 16 }; // PCM, mono, 1 byte a sample
		for (int i = 0; i < fmt.length; i++) d.writeInt(Integer.reverseBytes(fmt[i]));
		d.writeBytes("data"); d.writeInt(Integer.reverseBytes(n)); d.write(new byte[n]); d.close();
		TrackInfo t = new TrackInfo();
		t.load("/c/ti/Band - Song.wav", true);
		// MicroEmulator's player never reaches PREFETCHED (and throws without a sound line), so
		// no metadata is read: no duration, type or names from the file name.
		assertEquals("/c/ti/Band - Song.wav", t.path);
		assertNull(t.contentType); assertNull(t.title); assertEquals(0, t.durationSeconds);
		t.load("/c/ti/Band - Song.mp3", false);
		// A missing file sets failed and clears the names the previous load left.
		t.load("/c/ti/missing.mp3", true);
		assertTrue(t.failed);
		assertNull(t.title); assertNull(t.artist);
	}

	@Test
	public void parsesFileNames() {
		TrackInfo t = new TrackInfo();
		// Leading track numbers and underscores go, so "03. Band_Name - Song_One" gives "Band
		// Name" and "Song One", while "50 Cent" keeps its number.
		t.load("/e/m/03. Band_Name - Song_One.mp3", false);
		assertEquals("Band Name", t.artist); assertEquals("Song One", t.title);
		t.load("/e/m/07_Band_-_Song.AMR", false);
		assertEquals("Band", t.artist); assertEquals("Song", t.title); assertEquals(1, t.kind);
		t.load("/e/m/50 Cent - Hit.mp3", false);
		assertEquals("50 Cent", t.artist);
		t.load("/e/m/NoSeparator.mp3", false);
		assertNull(t.title); assertNull(t.artist);
		assertEquals("audio/x-wav", TrackInfo.mimeTypeOf("/a/B.WAV"));
		assertNull(TrackInfo.mimeTypeOf("/a/b.txt"));
		assertEquals(0, TrackInfo.kindOf("/a/b.mp3")); assertEquals(2, TrackInfo.kindOf(null));
	}

	static final boolean[] closed = new boolean[1];

	static Object proxy(Class c, final Object[] answers) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("close")) closed[0] = true;
				for (int i = 0; i < answers.length; i += 2)
					if (m.getName().equals(answers[i]) || (a != null && a[0].equals(answers[i]))) return answers[i + 1];
				return null;
			}
		});
	}

	@Test
	public void readsTagsAndFillsGapsFromFileName() {
		// The blank author leaves artist and title to the file name. The album comes back trimmed,
		// with '_' as a space and its two-character UTF-8 é read back as one.
		Object meta = proxy(MetaDataControl.class, new Object[] { "author", " ", "album", " Caf\u00c3\u00a9_Live " });
		Player p = (Player) proxy(Player.class, new Object[] { "getState", new Integer(Player.PREFETCHED),
				"getDuration", new Long(185000000L), "getContentType", "audio/mpeg", "getControl", meta });
		TrackInfo t = new TrackInfo();
		t.readMetadata(p, true, "/c/01 Band - Song.mp3");
		// getDuration is in microseconds, so 185000000 gives 185 seconds.
		assertEquals(185, t.durationSeconds); assertEquals("audio/mpeg", t.contentType);
		assertEquals("Caf\u00e9 Live", t.album);
		assertEquals("Band", t.artist); assertEquals("Song", t.title);
		assertTrue(closed[0]);
		closed[0] = false;
		// A player below PREFETCHED is left alone: nothing is read, nothing is closed, and the
		// earlier title stays.
		Player idle = (Player) proxy(Player.class, new Object[] { "getState", new Integer(Player.REALIZED) });
		t.readMetadata(idle, true, "/c/x.mp3");
		assertEquals("Song", t.title); assertFalse(closed[0]);
	}
}
