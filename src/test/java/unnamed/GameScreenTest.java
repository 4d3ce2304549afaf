/*
 * Drives GameScreen with a stub GameView that logs each key call and paints a red 4x2 block at the
 * origin. It checks painting straight onto the target and through the rotated buffer that the
 * static AppFlags switch on, then key delivery. The screen is shown once, and setup waits for its
 * first paint so both tests find it live.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.*;

import org.junit.*;

import support.Phone;

public class GameScreenTest {
	static final StringBuffer log = new StringBuffer();
	static int renders;
	static AppFlags game = new AppFlags();
	static GameScreen screen;

	@BeforeClass
	public static void phone() throws Exception {
		javax.microedition.midlet.MIDlet m = Phone.start(TrackInfoTest.M.class.getName());
		game.screen = new GameView() {
			public void render(Graphics g) { renders++; g.setColor(0xFF0000); g.fillRect(0, 0, 4, 2); }
			public void keyPressed(int k, int a) { log.append("p" + k + "/" + a + " "); }
			public void keyRepeated(int k, int a) { log.append("r" + k + "/" + a + " "); }
			public void keyReleased(int k, int a) { log.append("u" + k + "/" + a + " "); }
		};
		screen = new GameScreen(game);
		Display.getDisplay(m).setCurrent(screen);
		Phone.await("first paint", 5000, new Phone.Condition() {
			public boolean holds() { return renders > 0; }
		});
	}

	/**
	 * Reads one pixel with getRGB and masks off the alpha byte, so a colour compares as plain
	 * 0xRRGGBB.
	 */
	static int red(Image i, int x, int y) {
		int[] p = new int[1];
		i.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	@Test
	public void paintsDirectlyOrThroughRotatedBuffer() {
		Image img = Image.createImage(30, 30);
		screen.paint(img.getGraphics());
		// Direct paint: the block covers x 0 to 3, so x 4 keeps the new mutable image's white.
		assertEquals(0xFF0000, red(img, 3, 1));
		assertEquals(0xFFFFFF, red(img, 4, 1));
		AppFlags.useBuffer = true;
		AppFlags.bufferWidth = 20;
		AppFlags.bufferHeight = 10;
		img = Image.createImage(30, 30);
		screen.paint(img.getGraphics());
		// The static flags go back off at once so later paints and the other test draw directly.
		AppFlags.useBuffer = false;
		// The 20x10 buffer turns a quarter clockwise into 10x20: its top-left 4x2 block lands
		// at the top right, 2 wide and 4 tall.
		assertEquals(0xFF0000, red(img, 9, 3));
		assertEquals(0xFF0000, red(img, 8, 0));
		assertEquals(0xFFFFFF, red(img, 0, 0));
		assertEquals(0xFFFFFF, red(img, 9, 4));
	}

	@Test
	public void handsKeysOnWithGameActions() throws Exception {
		log.setLength(0);
		Phone.display().keyPressed(Canvas.KEY_NUM5);
		Phone.display().keyRepeated(Canvas.KEY_NUM5);
		Phone.display().keyReleased(Canvas.KEY_NUM5);
		int up = screen.getKeyCode(Canvas.UP);
		Phone.key(up);
		Phone.display().keyRepeated(up); // after release: ignored
		// 53 is KEY_NUM5's code. The number after '/' is what GameScreen passes as the action: 0
		// for key 5 and 1 for UP's code.
		final String want = "p53/0 r53/0 u53/0 p" + up + "/1 u" + up + "/1 ";
		Phone.await(log.toString(), 5000, new Phone.Condition() {
			public boolean holds() { return log.toString().length() >= want.length(); }
		});
		// The pause lets any late, unwanted event reach the log before the exact comparison.
		Thread.sleep(100);
		assertEquals(want, log.toString());
	}
}
