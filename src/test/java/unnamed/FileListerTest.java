/*
 * Tests FileLister on one fixed tree built under the emulator's drive-c folder. The tests cover
 * single-folder listings with folder and extension filters, recursive collection, and the
 * three-valued existence check. The device starts first, and the tree is then made once for all
 * tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.*;

public class FileListerTest {
	static File root;

	/**
	 * A path ending in '/' becomes a folder and any other path an empty file. Parent folders are
	 * made first, so "adir/in/f.mp3" needs no separate "adir/in/" entry.
	 */
	static void make(String path) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		if (!path.endsWith("/")) f.createNewFile(); else f.mkdirs();
	}

	@BeforeClass
	public static void phone() throws Exception {
		support.Phone.start(TrackInfoTest.M.class.getName());
		root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/fl");
		String[] files = { "b.mp3", "A.mp3", "c.MP3", "x.txt", "Zdir/d.wav", "adir/e.mp3", "adir/in/f.mp3", "none/" };
		for (int i = 0; i < files.length; i++) make(files[i]);
	}

	@Test
	public void listsDirectoriesThenMatchingFilesSorted() {
		// Folders come first with a trailing slash, then files, and both sort ignoring case:
		// "A.mp3" before "b.mp3", "none/" before "Zdir/". The ".mp3" filter also takes "c.MP3" and
		// leaves out "x.txt".
		assertArrayEquals(new String[] { "adir/", "none/", "Zdir/", "A.mp3", "b.mp3", "c.MP3" },
				FileLister.listFiles("/c/fl/", true, new String[] { ".mp3" }, false, true));
		assertArrayEquals(new String[] { "/c/fl/adir/e.mp3" },
				FileLister.listFiles("/c/fl/adir/", false, new String[] { ".mp3" }, true, false));
		assertTrue(java.util.Arrays.asList(FileLister.listFiles("/", true, null, false, false)).contains("c/"));
		assertNull(FileLister.listFiles("/c/fl/", false, null, false, true));
		// An empty folder and a missing one both give null, not an empty array.
		assertNull(FileLister.listFiles("/c/fl/none/", true, new String[] { ".mp3" }, false, true));
		assertNull(FileLister.listFiles("/c/missing/", true, new String[] { ".mp3" }, false, true));
	}

	@Test
	public void collectsFilesRecursively() {
		String[] all = new FileLister().collectFiles("/c/fl/", new String[] { ".mp3", ".wav" });
		java.util.Arrays.sort(all);
		assertArrayEquals(new String[] { "/c/fl/A.mp3", "/c/fl/Zdir/d.wav", "/c/fl/adir/e.mp3",
				"/c/fl/adir/in/f.mp3", "/c/fl/b.mp3", "/c/fl/c.MP3" }, all);
		assertEquals(7, new FileLister().collectFiles("/c/fl/", null).length);
		assertNull(new FileLister().collectFiles("/c/fl/none/", null));
	}

	@Test
	public void checksExistence() {
		assertEquals(1, FileLister.checkExists("/c/fl/x.txt"));
		assertEquals(0, FileLister.checkExists("/c/fl/y.txt"));
		assertEquals(2, FileLister.checkExists(null));
	}
}
